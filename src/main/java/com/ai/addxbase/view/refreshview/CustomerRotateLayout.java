package com.ai.addxbase.view.refreshview;

import android.content.Context;
import android.content.res.TypedArray;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.RotateLoadingLayout;

/** The app's pull-to-refresh header: the library's rotating indicator. */
public class CustomerRotateLayout extends RotateLoadingLayout {
    public CustomerRotateLayout(Context context, PullToRefreshBase.Mode mode,
                                PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);
    }
}
