package com.ai.addxvideo.addxvideoplay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame whose content can be pinched to zoom (1x to 4x, around the pinch centre) while zooming
 * is enabled. mIsTouch is true while a finger is down on it; isZoomed while the content is
 * scaled. A single tap or drag on unscaled content is left to the children.
 */
public class ZoomView extends FrameLayout {
    private static final float MAX_SCALE = 4f;

    public boolean mIsTouch;
    private boolean zoomEnable;
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;

    public ZoomView(Context context) {
        this(context, null);
    }

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScale(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setZoomEnable(boolean zoomEnable) {
        this.zoomEnable = zoomEnable;
        if (!zoomEnable) {
            setScale(1f, getWidth() / 2f, getHeight() / 2f);
        }
    }

    public boolean isZoomed() {
        return scale > 1f;
    }

    private void setScale(float newScale, float focusX, float focusY) {
        scale = Math.max(1f, Math.min(MAX_SCALE, newScale));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setPivotX(focusX);
            child.setPivotY(focusY);
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mIsTouch = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mIsTouch = false;
        }
        if (zoomEnable) {
            scaleDetector.onTouchEvent(event);
            if (event.getPointerCount() >= 2) {
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
