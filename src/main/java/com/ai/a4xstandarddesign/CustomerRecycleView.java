/*
 * Plugs a RecyclerView into PullToRefreshBase as its scrollable content and answers the base
 * class's edge checks for it. The two overridden boolean methods read the current layout manager
 * and adapter. One decides whether the list shows its first item flush with the start edge; the
 * other decides whether the last adapter item is laid out within the end edge. Both use top and
 * bottom for vertical scrolling, and left and right otherwise. createLoadingLayout picks the
 * indicator class from the ordinal of an inherited field.
 */
package com.ai.a4xstandarddesign;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ai.addxbase.view.refreshview.CustomerRotateLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.FlipLoadingLayout;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.handmark.pulltorefresh.library.internal.RotateLoadingLayout;

/**
 * 封装PullToRefreshBase
 */
public class CustomerRecycleView extends PullToRefreshBase<RecyclerView> {

    public CustomerRecycleView(Context context) {
        super(context);
    }

    public CustomerRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomerRecycleView(Context context, Mode mode) {
        super(context, mode);
    }

    public CustomerRecycleView(Context context, Mode mode, AnimationStyle animStyle) {
        super(context, mode, animStyle);
    }

    /**
     * Delegates unchanged, so both edge checks and every loading layout follow the base class's
     * orientation.
     */
    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return super.getPullToRefreshScrollDirection();
    }

    /**
     * attrs go to the inner RecyclerView so XML attributes set on this widget apply to it; the
     * fixed id comes from the addxbase resources.
     */
    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        RecyclerView recyclerView = new RecyclerView(context, attrs);
        recyclerView.setId(com.ai.addxbase.R.id.pull_to_refresh_recycle_view);

        return recyclerView;
    }

    @Override
    protected boolean uniarchlife_1698667228312_o00Oo0Oo() {
        // Returns true when there is no layout manager, no adapter or no items, so an empty or
        // unset list can still be pulled. Otherwise the first visible position must be below 1,
        // and child 0 must start at or after the RecyclerView's own top (its left when
        // horizontal). For example, a vertical list of 5 items with first position 0 and child 0
        // at top 0, against a RecyclerView top of 0, returns true; once child 0 scrolls to top -30
        // it returns false.
        RecyclerView.LayoutManager layoutManager = getRefreshableView().getLayoutManager();
        RecyclerView.Adapter adapter = getRefreshableView().getAdapter();
        int firstVisibleItemPosition = 0;
        View firstView = null;
        if (null == layoutManager || null == adapter) {
            return true;
        }

        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            firstView = linearLayoutManager.getChildAt(0);
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            int[] first = new int[staggeredGridLayoutManager.getSpanCount()];
            staggeredGridLayoutManager.findFirstVisibleItemPositions(first);
            // Only the first span's position is used; for any other layout manager type the
            // position stays 0 and firstView stays null, which leads to false whenever items
            // exist.
            firstVisibleItemPosition = first[0];
            firstView = staggeredGridLayoutManager.getChildAt(0);
        }

        if (adapter.getItemCount() == 0) {
            // 没有item的时候也可以下拉刷新
            return true;
        } else if (firstVisibleItemPosition < 1 && null != firstView) {
            if (getPullToRefreshScrollDirection() == Orientation.VERTICAL) {
                return firstView.getTop() >= getRefreshableView().getTop();
            } else {
                return firstView.getLeft() >= getRefreshableView().getLeft();
            }

        } else {
            return false;
        }
    }

    @Override
    protected boolean uniarchlife_1698667228312_0o00Oo0OO() {
        // Looks up the view for the last adapter position, such as position 19 for 20 items; if
        // that item is not laid out, or there is no layout manager or adapter, the result is
        // false.
        RecyclerView.LayoutManager layoutManager = getRefreshableView().getLayoutManager();
        View lastView = null;
        if (null != layoutManager) {
            RecyclerView.Adapter adapter = getRefreshableView().getAdapter();
            if (adapter != null) {
                int lastItemPosition = adapter.getItemCount() - 1;
                lastView = layoutManager.findViewByPosition(lastItemPosition);
            }
        }

        if (null != lastView) {
            if (getPullToRefreshScrollDirection() == Orientation.VERTICAL) {
                // True when the RecyclerView's bottom (its right when horizontal) is at or beyond
                // the last item's bottom (or right).
                return getRefreshableView().getBottom() >= lastView.getBottom();
            } else {
                return getRefreshableView().getRight() >= lastView.getRight();
            }
        } else {
            return false;
        }
    }

    @Override
    protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
        LoadingLayout layout;
        // Ordinal 0 gives CustomerRotateLayout, 2 gives FlipLoadingLayout, and 1 or any other
        // value gives RotateLoadingLayout; each receives the mode, this view's scroll orientation
        // and the styled attributes.
        switch (uniarchlife_1698667228312_o00OoOo.ordinal()) {
            case 0:
                layout = new CustomerRotateLayout(
                        context,
                        mode,
                        getPullToRefreshScrollDirection(),
                        attrs);
                break;

            case 2:
                layout = new FlipLoadingLayout(
                        context,
                        mode,
                        getPullToRefreshScrollDirection(),
                        attrs);
                break;

            case 1:
            default:
                layout = new RotateLoadingLayout(
                        context,
                        mode,
                        getPullToRefreshScrollDirection(),
                        attrs);
                break;
        }

        return layout;
    }
}
