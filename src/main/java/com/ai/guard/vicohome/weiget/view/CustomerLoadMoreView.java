package com.ai.guard.vicohome.weiget.view;

import com.ai.guard.vicohome.R;
import com.chad.library.adapter.base.loadmore.LoadMoreView;

/** The library lists' "loading more" row: a spinner, a retry text, and no end row. */
public class CustomerLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.view_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return 0;
    }
}
