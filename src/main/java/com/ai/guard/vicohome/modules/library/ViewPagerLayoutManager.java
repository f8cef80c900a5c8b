/*
 * The PagerSnapHelper is attached when the manager joins its RecyclerView. The field selected
 * holds the page last reported and starts at NO_POSITION, so onLayoutCompleted reports the first
 * page only once. After that, onScrollStateChanged reports a page only when scrolling stops on a
 * different snap view. The two scroll overrides store the sign of the latest scroll step in drift,
 * which the detach listener passes to onPageRelease as its direction flag.
 */
package com.ai.guard.vicohome.modules.library;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.guard.vicohome.weiget.view.OnViewPagerListener;

/**
 * A list that shows one page at a time: a swipe settles on the nearest page (PagerSnapHelper).
 * The listener hears onInitComplete after the first layout, onPageSelected for the page shown
 * first and for each page a swipe settles on (isBottom on the last page), and onPageRelease for
 * a page that leaves the screen.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private OnViewPagerListener onViewPagerListener;
    /**
     * Set once by the first useful layout and never reset to NO_POSITION in this class, so
     * onInitComplete fires at most once per instance.
     */
    private int selected = RecyclerView.NO_POSITION;
    /**
     * The latest dx or dy asked for; zero or positive means moving toward later items. For
     * example, a swipe up in a vertical list gives dy > 0, so the page leaving at the top is
     * released with true.
     */
    private int drift;
    private RecyclerView.OnChildAttachStateChangeListener childListener;

    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public void setOnViewPagerListener(OnViewPagerListener listener) {
        this.onViewPagerListener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        snapHelper.attachToRecyclerView(view);
        childListener = new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View child) {
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View child) {
                if (onViewPagerListener != null) {
                    onViewPagerListener.onPageRelease(drift >= 0, getPosition(child));
                }
            }
        };
        view.addOnChildAttachStateChangeListener(childListener);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        // Removing the listener on detach means that after the list is attached again, only the
        // new listener made in onAttachedToWindow is registered, not two.
        if (childListener != null) {
            view.removeOnChildAttachStateChangeListener(childListener);
            childListener = null;
        }
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // Before any item is laid out, the find methods would return NO_POSITION, so the first
        // report waits for a layout that has both items and children.
        if (selected == RecyclerView.NO_POSITION && getItemCount() > 0 && getChildCount() > 0) {
            int first = findFirstCompletelyVisibleItemPosition();
            // If no page is fully visible, for example when a page is taller than the list, the
            // first partly visible page is used instead.
            selected = first == RecyclerView.NO_POSITION ? findFirstVisibleItemPosition() : first;
            if (onViewPagerListener != null) {
                onViewPagerListener.onInitComplete();
                // isBottom is true only for the last index; with 5 items, page 4 gives true.
                onViewPagerListener.onPageSelected(selected, selected == getItemCount() - 1);
            }
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Only the moment scrolling comes to rest counts; dragging and settling states are
        // ignored.
        if (state != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        View snapView = snapHelper.findSnapView(this);
        if (snapView == null) {
            return;
        }
        int position = getPosition(snapView);
        // A swipe that snaps back to the same page reports nothing.
        if (position != selected) {
            selected = position;
            if (onViewPagerListener != null) {
                onViewPagerListener.onPageSelected(position, position == getItemCount() - 1);
            }
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The requested delta is stored before super runs, so it keeps the sign even when super
        // consumes less than asked at an edge.
        drift = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        drift = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }
}
