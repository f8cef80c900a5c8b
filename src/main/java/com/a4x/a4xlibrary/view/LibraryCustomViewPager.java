/*
 * A ViewPager whose page swiping can be switched off at runtime through a flag that both
 * constructors set to true. When the flag is false, both touch overrides report the event as
 * unhandled, so swipe gestures never turn the page. Only touch handling reads the flag; no method
 * that changes pages from code is overridden here.
 */
package com.a4x.a4xlibrary.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class LibraryCustomViewPager extends ViewPager {
    private boolean pagingEnabled;

    public LibraryCustomViewPager(@NonNull Context paramContext) {
        super(paramContext);
        this.pagingEnabled = true;
    }

    public LibraryCustomViewPager(@NonNull Context paramContext, @NonNull AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        this.pagingEnabled = true;
    }

    public boolean getPagingEnable() {
        return this.pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent) {
        boolean bool1 = false;
        boolean bool2 = bool1;
        // An IllegalArgumentException from the superclass intercept is logged and treated as not
        // intercepted, so the gesture goes on to child views.
        try {
            if (this.pagingEnabled) {
                bool2 = bool1;
                if (super.onInterceptTouchEvent(paramMotionEvent))
                    bool2 = true;
            }
            return bool2;
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
            bool2 = bool1;
        }
        return bool2;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent paramMotionEvent) {
        boolean bool;
        // The && short-circuits, so while disabled the superclass never receives the event and
        // keeps no drag state from it.
        if (this.pagingEnabled && super.onTouchEvent(paramMotionEvent)) {
            bool = true;
        } else {
            bool = false;
        }
        return bool;
    }

    /**
     * Takes effect from the next touch event delivered to the pager.
     */
    public void setPagingEnabled(boolean paramBoolean) {
        this.pagingEnabled = paramBoolean;
    }
}
