/*
 * RxBus callback that asks the fragment for the next page of event records in the selected day
 * range, and does nothing while loadingMore is true.
 */
package com.a4x.a4xlibrary.ui;

import com.belvovia.common.utils.Logger;
import com.blankj.rxbus.RxBus;

class LibraryFragment$9 extends RxBus.Callback<Object> {
    final LibraryFragment fragment;

    LibraryFragment$9(LibraryFragment LibraryFragment) {
        fragment = LibraryFragment;
    }

    @Override
    public void onEvent(Object o) {
        if (!fragment.loadingMore) {
            Logger.d(fragment.logTag, "PLAY_LOAD_MORE----------");
            // The bounds cover the page after the current index, so pageIndex 2 with pageSize 20
            // gives 60 and 80.
            fragment.requestEventRecords((fragment.pageIndex + 1) * fragment.pageSize, (fragment.pageIndex + 2) * fragment.pageSize,
                    fragment.getSelectedDayRange());
        }
    }
}
