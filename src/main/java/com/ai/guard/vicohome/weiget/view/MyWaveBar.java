/*
 * The height is split into equal cells, one per entry, and each entry is drawn centred in its
 * cell. A touch maps its Y to a cell, and the listener hears about a cell only when it differs
 * from the last one reported in the same gesture.
 */
package com.ai.guard.vicohome.weiget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** The letter index at the side of a list: touching a letter tells the listener which one. */
public class MyWaveBar extends View {
    private final List<String> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSelectIndexItemListener listener;
    private String selected;

    public MyWaveBar(Context context) {
        this(context, null);
    }

    public MyWaveBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        paint.setColor(Color.parseColor("#666666"));
    }

    public void setIndexItems(List<String> indexItems) {
        items.clear();
        // The entries are copied, so later changes to the caller's list are not seen until this is
        // called again.
        items.addAll(indexItems);
        invalidate();
    }

    public void setOnSelectIndexItemListener(OnSelectIndexItemListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items.isEmpty()) {
            return;
        }
        float cell = (float) getHeight() / items.size();
        for (int i = 0; i < items.size(); i++) {
            // ascent is negative, so subtracting the mean of ascent and descent moves the baseline
            // down by half the text's height, which puts the glyph's middle on the cell's centre.
            canvas.drawText(items.get(i), getWidth() / 2f, cell * i + cell / 2 - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty() || getHeight() == 0) {
            return false;
        }
        // For example, y 125 on a 260px bar with 26 entries gives 12.5, truncated to 12. The clamp
        // keeps a drag above or below the bar on the first or last entry.
        int index = (int) (event.getY() / getHeight() * items.size());
        index = Math.max(0, Math.min(items.size() - 1, index));
        String item = items.get(index);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            selected = null;
        } else if (!item.equals(selected)) {
            selected = item;
            if (listener != null) {
                listener.onSelectIndexItem(item);
            }
        }
        return true;
    }

    public interface OnSelectIndexItemListener {
        void onSelectIndexItem(String index);
    }
}
