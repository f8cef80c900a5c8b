package com.ai.guard.vicohome.weiget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;

/**
 * A row of choices (the plan products): tapping a child checks it and unchecks the others; the
 * checked child is shown selected. checkedIndex is -1 while none is checked.
 */
public class CheckLinearLayoutContainer extends LinearLayoutCompat {
    private int checkedIndex = -1;
    private OnCheckChangeListener listener;

    public interface OnCheckChangeListener {
        void onChange(int index, View checkView);
    }

    public CheckLinearLayoutContainer(Context context) {
        super(context);
    }

    public CheckLinearLayoutContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckChangeListener listener) {
        this.listener = listener;
    }

    public int getCheckedIndex() {
        return checkedIndex;
    }

    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        child.setOnClickListener(v -> check(indexOfChild(v)));
    }

    /** Checks the child at index (out-of-range indexes are ignored) and tells the listener. */
    public void check(int index) {
        if (index < 0 || index >= getChildCount() || index == checkedIndex) {
            return;
        }
        checkedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
        if (listener != null) {
            listener.onChange(index, getChildAt(index));
        }
    }

    /** Unchecks every child; the listener is not told. */
    public void clearCheck() {
        checkedIndex = -1;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(false);
        }
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        checkedIndex = -1;
    }
}
