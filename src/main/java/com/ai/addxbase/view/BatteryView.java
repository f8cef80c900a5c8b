/*
 * Draws a battery sized to the view: every length is a share of its width or height. One shared
 * Paint is restyled step by step for the outline, the terminal cap, the level fill and the
 * charging bar. setCharging and setColorWhite only store state and invalidate, so the next onDraw
 * shows it.
 */
package com.ai.addxbase.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A battery drawn as an outline filled to the battery level: green above 20 %, red at or below,
 * with a lightning bar across while charging.
 */
public class BatteryView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int outlineColor = Color.DKGRAY;
    private int level;
    private boolean charging;

    public BatteryView(Context context) {
        this(context, null);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** charging: the device's isCharging value (0 on battery); level 0..100. */
    public void setCharging(int charging, int level) {
        this.charging = charging != 0;
        // Clamped so the fill stays inside the body: 150 draws full, -5 draws empty.
        this.level = Math.max(0, Math.min(100, level));
        invalidate();
    }

    /** Draws the outline white, for dark backgrounds. */
    public void setColorWhite() {
        outlineColor = Color.WHITE;
        invalidate();
    }

    public int getLevel() {
        return level;
    }

    public boolean isCharging() {
        return charging;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // Before layout the size is zero, and nothing is drawn.
        if (w <= 0 || h <= 0) {
            return;
        }
        // For a 100 x 40 view: stroke 4, cap 10 wide, body from (2,2) to (88,38), inner width 78;
        // at level 50 the fill runs from x 6 to 45. The stroke is never below 1 px.
        float stroke = Math.max(1f, h / 10f);
        float capWidth = w / 10f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(outlineColor);
        RectF body = new RectF(stroke / 2, stroke / 2, w - capWidth - stroke / 2, h - stroke / 2);
        canvas.drawRect(body, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(w - capWidth, h / 3, w, h * 2 / 3, paint);
        // While charging, the fill stays green even at a low level.
        paint.setColor(level <= 20 && !charging ? Color.RED : Color.rgb(0x2e, 0xb8, 0x5c));
        float inner = body.width() - 2 * stroke;
        canvas.drawRect(body.left + stroke, body.top + stroke, body.left + stroke + inner * level / 100f,
                body.bottom - stroke, paint);
        // Drawn after the fill, so the bar lies over it.
        if (charging) {
            paint.setColor(outlineColor);
            canvas.drawRect(body.centerX() - stroke, body.top + stroke, body.centerX() + stroke, body.bottom - stroke, paint);
        }
    }
}
