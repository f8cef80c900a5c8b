package com.ai.addxbase.view.refreshview;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/** The app's pull-to-refresh scroll view: pulled down from the top to refresh. */
public class AddxPullToRefreshScollView extends PullToRefreshScrollView {
    public AddxPullToRefreshScollView(Context context) {
        super(context);
        setMode(Mode.PULL_FROM_START);
    }

    public AddxPullToRefreshScollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMode(Mode.PULL_FROM_START);
    }
}
