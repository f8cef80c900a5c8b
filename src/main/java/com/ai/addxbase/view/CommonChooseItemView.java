/*
 * A row whose check mark depends on two pieces of state, checked and state. showCheck reads both,
 * so setChecked, check, toggle and setState all end by calling it. The layout is inflated into the
 * row itself, and its title comes from the chooseText attribute.
 */
package com.ai.addxbase.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ai.addxbase.R;

/**
 * A choice row: a title and a check mark. setState(1) shows a spinner instead of the mark while
 * a choice is being sent; any other state shows the mark again. A disabled row is drawn faded.
 */
public class CommonChooseItemView extends LinearLayout {
    public static final int STATE_LOADING = 1;

    private final TextView contentText;
    private final ImageView checkView;
    private final ProgressBar loading;
    private boolean checked;
    private boolean itemEnable = true;
    private int state;

    public CommonChooseItemView(Context context) {
        this(context, null);
    }

    public CommonChooseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.item_common_choose, this);
        contentText = findViewById(R.id.choose_content_text);
        checkView = findViewById(R.id.choose_check);
        loading = findViewById(R.id.choose_loading);
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.CommonChooseItemView);
        contentText.setText(t.getString(R.styleable.CommonChooseItemView_chooseText));
        // The TypedArray must be recycled once it has been read.
        t.recycle();
        // Hides the spinner at first; because checked is still false, the mark stays hidden too.
        setState(0);
        showCheck();
    }

    public void setContentText(String text) {
        contentText.setText(text);
    }

    public void setContentText(int resId) {
        contentText.setText(resId);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        showCheck();
    }

    public void check(boolean checked) {
        setChecked(checked);
    }

    public void toggle() {
        setChecked(!checked);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        // Only STATE_LOADING shows the spinner; any other value removes it with GONE.
        loading.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        showCheck();
    }

    public boolean getItemEnable() {
        return itemEnable;
    }

    public void setItemEnable(boolean enable) {
        itemEnable = enable;
        // setEnabled covers the row itself; the 0.3 alpha fades its children as well.
        setEnabled(enable);
        setAlpha(enable ? 1f : 0.3f);
    }

    private void showCheck() {
        // INVISIBLE keeps the mark's space, so the row does not shift when the mark hides. For
        // example, checked with state 1 shows only the spinner, and setState(0) brings the mark
        // back.
        checkView.setVisibility(state != STATE_LOADING && checked ? VISIBLE : View.INVISIBLE);
    }
}
