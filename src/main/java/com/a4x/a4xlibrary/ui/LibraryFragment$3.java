/*
 * RxBus callback tied to one LibraryFragment that passes each non-null DeviceBean event to
 * showFilterResultFromHome and drops null events.
 */
package com.a4x.a4xlibrary.ui;

import com.ai.addx.model.DeviceBean;
import com.blankj.rxbus.RxBus;

class LibraryFragment$3 extends RxBus.Callback<DeviceBean> {
    final LibraryFragment fragment;

    LibraryFragment$3(LibraryFragment LibraryFragment) {
        fragment = LibraryFragment;
    }

    @Override
    public void onEvent(DeviceBean deviceBean) {
        if (deviceBean != null) {
            fragment.showFilterResultFromHome(deviceBean);
        }
    }
}
