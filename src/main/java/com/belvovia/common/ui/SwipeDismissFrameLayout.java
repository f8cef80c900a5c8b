/*
 * Takes over a touch stream once it becomes a mostly rightward drag beyond touch slop, then moves
 * the frame with translationX. On release, finishSwipe either animates the frame back to 0 or
 * slides it out by its full width and then notifies every callback. downX and downY are shared
 * between the intercept and touch handlers. The velocity tracker lives from the first handled
 * touch event until finishSwipe recycles it.
 */
package com.belvovia.common.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Frame that follows a rightward swipe and, past a third of its width or on a fast fling,
 * slides out and tells its callbacks; a shorter swipe springs back.
 */
public class SwipeDismissFrameLayout extends FrameLayout {
    private static final int ANIMATION_MS = 200;

    private final List<Callback> callbacks = new ArrayList<>();
    private final int touchSlop;
    private final int minFlingVelocity;
    private boolean swipeable = true;
    private boolean swiping;
    private float downX;
    private float downY;
    private VelocityTracker velocityTracker;

    public SwipeDismissFrameLayout(Context context) {
        super(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // Eight times the system minimum, so only a quick flick dismisses a short drag.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 8;
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeable) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                // Re-evaluated on every move. dx is signed, so only a rightward drag that is more
                // horizontal than vertical qualifies. Returning true steals the rest of the
                // gesture from the children.
                swiping = dx > touchSlop && dx > Math.abs(dy);
                break;
            default:
                break;
        }
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeable) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        // Clamped at 0 so a leftward drag never moves the frame left of its start. downX comes
        // from the intercept, or from ACTION_DOWN below when no child took the touch.
        float dx = Math.max(0, event.getRawX() - downX);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                setTranslationX(dx);
                return true;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000);
                // Example: width 900 gives a 300-pixel threshold. A 320-pixel drag dismisses,
                // while a 200-pixel drag dismisses only if the x velocity in pixels per second
                // exceeds minFlingVelocity.
                boolean dismiss = dx > getWidth() / 3f || velocityTracker.getXVelocity() > minFlingVelocity;
                finishSwipe(dismiss);
                return true;
            case MotionEvent.ACTION_CANCEL:
                finishSwipe(false);
                return true;
            default:
                return true;
        }
    }

    private void finishSwipe(boolean dismiss) {
        swiping = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        if (!dismiss) {
            animate().translationX(0).setDuration(ANIMATION_MS).setListener(null);
            return;
        }
        animate().translationX(getWidth()).setDuration(ANIMATION_MS).withEndAction(() -> {
            // Iterating a copy lets a callback add callbacks during dispatch without a
            // ConcurrentModificationException.
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.onDismissed(this);
            }
        });
    }

    public interface Callback {
        void onDismissed(SwipeDismissFrameLayout layout);
    }
}
