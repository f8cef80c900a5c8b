/*
 * RxBus callback that sets the fragment's pendingBackCloud flag on any event and ignores the
 * payload; LibraryFragment$5 clears the flag.
 */
package com.a4x.a4xlibrary.ui;

import com.blankj.rxbus.RxBus;

class LibraryFragment$4 extends RxBus.Callback<Object> {
    final LibraryFragment fragment;

    LibraryFragment$4(LibraryFragment LibraryFragment) {
        fragment = LibraryFragment;
    }

    @Override
    public void onEvent(Object o) {
        fragment.pendingBackCloud = true;
    }
}
