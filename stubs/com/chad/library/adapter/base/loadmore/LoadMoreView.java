/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.9.x (com.chad.library), not served by any registry:
 * the load-more row of a BaseQuickAdapter. A subclass names its layout and the three child views
 * (loading, failed, no more data); the adapter shows the one that fits the current status.
 */
package com.chad.library.adapter.base.loadmore;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseViewHolder;

public abstract class LoadMoreView {

    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;

    private int mLoadMoreStatus = STATUS_DEFAULT;
    private boolean mLoadMoreEndGone = false;

    public void setLoadMoreStatus(int loadMoreStatus) {
        this.mLoadMoreStatus = loadMoreStatus;
    }

    public int getLoadMoreStatus() {
        return mLoadMoreStatus;
    }

    /** Shows the child view of the current status and hides the others. */
    public void convert(BaseViewHolder holder) {
        showChild(holder, getLoadingViewId(), mLoadMoreStatus == STATUS_LOADING);
        showChild(holder, getLoadFailViewId(), mLoadMoreStatus == STATUS_FAIL);
        if (getLoadEndViewId() != 0) {
            showChild(holder, getLoadEndViewId(), mLoadMoreStatus == STATUS_END && !mLoadMoreEndGone);
        }
    }

    private static void showChild(BaseViewHolder holder, int viewId, boolean show) {
        View view = holder.getView(viewId);
        if (view != null) {
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** When true, the row disappears once there is no more data instead of showing the end view. */
    public final void setLoadMoreEndGone(boolean loadMoreEndGone) {
        this.mLoadMoreEndGone = loadMoreEndGone;
    }

    public final boolean isLoadEndMoreGone() {
        return getLoadEndViewId() == 0 || mLoadMoreEndGone;
    }

    public abstract @LayoutRes int getLayoutId();

    protected abstract @IdRes int getLoadingViewId();

    protected abstract @IdRes int getLoadFailViewId();

    /** 0 when the layout has no end view: the row then disappears at the end. */
    protected abstract @IdRes int getLoadEndViewId();
}
