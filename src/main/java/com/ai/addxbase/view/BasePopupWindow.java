package com.ai.addxbase.view;

import android.view.View;
import android.widget.PopupWindow;

/** The app's popup windows: a PopupWindow of the given size, with or without content yet. */
public class BasePopupWindow extends PopupWindow {

    public BasePopupWindow(int width, int height) {
        super(width, height);
    }

    public BasePopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }
}
