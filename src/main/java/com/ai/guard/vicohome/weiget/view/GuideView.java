package com.ai.guard.vicohome.weiget.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * A first-run hint over the whole screen: the screen is dimmed except for a hole around the
 * target view, and the hint text and a button sit below the target. A tap anywhere goes to the
 * click listener; hide() takes it off the screen.
 */
public class GuideView extends RelativeLayout {
    private View targetView;
    private View textGuideView;
    private View customGuideView;
    private int offsetX;
    private int offsetY;
    private MyShape shape = MyShape.RECTANGULAR;
    private Direction direction = Direction.BOTTOM;
    private int radius;
    private int padding;
    private int stepWidth;
    private boolean contain;
    private int bgColor = 0xb2000000;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF hole = new RectF();
    private final int[] location = new int[2];
    private boolean showing;

    public enum MyShape {
        RECTANGULAR
    }

    public enum Direction {
        BOTTOM
    }

    private GuideView(Context context) {
        super(context);
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void show() {
        if (showing || !(getContext() instanceof Activity)) {
            return;
        }
        ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        LinearLayout hint = new LinearLayout(getContext());
        hint.setOrientation(LinearLayout.VERTICAL);
        if (textGuideView != null) {
            hint.addView(textGuideView);
        }
        if (customGuideView != null) {
            hint.addView(customGuideView);
        }
        targetView.getLocationInWindow(location);
        int holeBottom = location[1] + targetView.getHeight() + (contain ? padding : 0);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = Math.max(0, location[0] + offsetX);
        params.topMargin = holeBottom + stepWidth + offsetY;
        addView(hint, params);
        decor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showing = true;
    }

    public void hide() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        removeAllViews();
        showing = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(bgColor);
        if (targetView == null) {
            return;
        }
        targetView.getLocationInWindow(location);
        int[] own = new int[2];
        getLocationInWindow(own);
        int pad = contain ? padding : 0;
        hole.set(location[0] - own[0] - pad, location[1] - own[1] - pad,
                location[0] - own[0] + targetView.getWidth() + pad, location[1] - own[1] + targetView.getHeight() + pad);
        canvas.drawRoundRect(hole, radius, radius, clearPaint);
    }

    /** Builds a guide: the target to leave visible, the hint views and how they are laid out. */
    public static class Builder {
        private final GuideView guideView;

        private Builder(Context context) {
            guideView = new GuideView(context);
        }

        public static Builder newInstance(Context context) {
            return new Builder(context);
        }

        public Builder setTargetView(View target) {
            guideView.targetView = target;
            return this;
        }

        public Builder setTextGuideView(View view) {
            guideView.textGuideView = view;
            return this;
        }

        public Builder setCustomGuideView(View view) {
            guideView.customGuideView = view;
            return this;
        }

        /** Moves the hint by x, y pixels from its place below the target. */
        public Builder setOffset(int x, int y) {
            guideView.offsetX = x;
            guideView.offsetY = y;
            return this;
        }

        public Builder setDirction(Direction direction) {
            guideView.direction = direction;
            return this;
        }

        public Builder setShape(MyShape shape) {
            guideView.shape = shape;
            return this;
        }

        /** Corner radius of the hole. */
        public Builder setRadius(int radius) {
            guideView.radius = radius;
            return this;
        }

        /** Room around the target inside the hole (used when contain is set). */
        public Builder setRadius1(int padding) {
            guideView.padding = padding;
            return this;
        }

        /** Gap between the hole and the hint. */
        public Builder setStepWidth(int stepWidth) {
            guideView.stepWidth = stepWidth;
            return this;
        }

        /** The hole contains the target with room around it (setRadius1). */
        public Builder setContain(boolean contain) {
            guideView.contain = contain;
            return this;
        }

        public Builder setBgColor(int color) {
            guideView.bgColor = color;
            return this;
        }

        public GuideView build() {
            return guideView;
        }
    }
}
