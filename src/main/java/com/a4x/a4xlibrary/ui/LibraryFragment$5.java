/*
 * RxBus callback that clears the fragment's pendingBackCloud flag on each DeviceBean event. It
 * then sets the toolbar to month style and to the SD review mode from ThemeManager, and passes the
 * device to the title bar listener's onSDCardReviewDone. All three toolbar calls use the same
 * listener from the toolbar helper.
 */
package com.a4x.a4xlibrary.ui;

import com.ai.addx.model.DeviceBean;
import com.ai.addxbase.theme.ThemeManager;
import com.blankj.rxbus.RxBus;

class LibraryFragment$5 extends RxBus.Callback<DeviceBean> {
    final LibraryFragment fragment;

    LibraryFragment$5(LibraryFragment LibraryFragment) {
        fragment = LibraryFragment;
    }

    @Override
    public void onEvent(DeviceBean deviceBean) {
        fragment.pendingBackCloud = false;
        fragment.toolbarHelper.setLibraryMonthStyle(true, fragment.toolbarHelper.getTitleBarListener());
        fragment.toolbarHelper.setLibraryMode(ThemeManager.instance.getLIBRARY_SD_REVIEW(), fragment.toolbarHelper.getTitleBarListener());
        fragment.toolbarHelper.getTitleBarListener().onSDCardReviewDone(deviceBean);
    }
}
