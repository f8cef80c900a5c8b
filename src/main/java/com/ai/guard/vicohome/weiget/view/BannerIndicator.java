/*
 * Dots are sized from the view's height and centred horizontally. setUpWidthViewPager takes a
 * snapshot of the page count and position, and after that only the pager's selection callback
 * moves the highlight.
 */
package com.ai.guard.vicohome.weiget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** Dots under a ViewPager, one per page; the current page's dot is drawn in the accent colour. */
public class BannerIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int current;

    public BannerIndicator(Context context) {
        super(context);
    }

    public BannerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Follows the pager: as many dots as it has pages, the selected one highlighted. */
    public void setUpWidthViewPager(ViewPager viewPager) {
        // The count is read only here, so a null adapter gives 0 and onDraw draws nothing.
        count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        current = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count == 0) {
            return;
        }
        // Each dot's diameter is the view's height, and the gap equals one diameter. For example,
        // a height of 10, 3 pages and a width of 100 give a 50px row starting at 25, so the
        // centres fall at 30, 50 and 70.
        float radius = getHeight() / 2f;
        float gap = radius * 2;
        float width = count * radius * 2 + (count - 1) * gap;
        float x = (getWidth() - width) / 2f + radius;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? 0xFF2F80ED : 0xFFCBCBCB);
            canvas.drawCircle(x, radius, radius, paint);
            x += radius * 2 + gap;
        }
    }
}
