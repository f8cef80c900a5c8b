/*
 * Builds the title bar in code as a RelativeLayout with three parts: a left group pinned to the
 * start, a right group pinned to the end and a vertical title group placed between them. The
 * chaining setters hide a text view when given null or empty text and an image when given no
 * drawable; the right icon also needs rightShowDrawable. The click setters put one listener on a
 * group and its children, so a tap anywhere in that part reaches it.
 */
package com.base.resmodule.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * The screens' title bar: a back button (arrow and/or text) on the left, a title with an optional
 * sub-line, and a text or icon action on the right. Setters return the bar for chaining.
 */
public class MyToolBar extends RelativeLayout {
    private final ImageView leftImageView;
    private final TextView leftTextView;
    private final LinearLayout titleGroup;
    private final TextView titleTextView;
    private final TextView subTextView;
    private final TextView rightTextView;
    private final ImageView rightImageView;
    /**
     * False at start, so the right icon stays hidden, even with a drawable, until
     * setRightShowDrawable(true).
     */
    private boolean rightShowDrawable;

    public MyToolBar(Context context) {
        this(context, null);
    }

    public MyToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // On a density of 2, the padding is 24 px and the minimum height 96 px.
        int pad = dp(12);
        setMinimumHeight(dp(48));

        LinearLayout left = new LinearLayout(context);
        // Generated ids let the title's END_OF and START_OF rules below refer to the two side
        // groups.
        left.setId(View.generateViewId());
        left.setGravity(Gravity.CENTER_VERTICAL);
        left.setPadding(pad, 0, pad, 0);
        leftImageView = new ImageView(context);
        // The back arrow is visible by default; setLeftDrawable or setLeftShowDrawable(false)
        // hides it.
        leftImageView.setImageDrawable(ContextCompat.getDrawable(context, com.ai.guard.vicohome.R.drawable.toolbar_back));
        left.addView(leftImageView, new LinearLayout.LayoutParams(dp(24), dp(24)));
        leftTextView = new TextView(context);
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        leftTextView.setTextColor(Color.parseColor("#333333"));
        leftTextView.setVisibility(GONE);
        left.addView(leftTextView);
        LayoutParams leftLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftLp.addRule(ALIGN_PARENT_START);
        addView(left, leftLp);

        LinearLayout right = new LinearLayout(context);
        right.setId(View.generateViewId());
        right.setGravity(Gravity.CENTER_VERTICAL);
        right.setPadding(pad, 0, pad, 0);
        rightTextView = new TextView(context);
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        rightTextView.setVisibility(GONE);
        right.addView(rightTextView);
        rightImageView = new ImageView(context);
        // A fixed resource id lets other code find the right icon with findViewById.
        rightImageView.setId(com.ai.guard.vicohome.R.id.ic_toolbar_right);
        rightImageView.setVisibility(GONE);
        right.addView(rightImageView, new LinearLayout.LayoutParams(dp(28), dp(28)));
        LayoutParams rightLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightLp.addRule(ALIGN_PARENT_END);
        addView(right, rightLp);

        titleGroup = new LinearLayout(context);
        titleGroup.setOrientation(LinearLayout.VERTICAL);
        titleGroup.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        titleTextView = new TextView(context);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleTextView.setTextColor(Color.parseColor("#333333"));
        titleTextView.setSingleLine(true);
        titleGroup.addView(titleTextView);
        subTextView = new TextView(context);
        subTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        subTextView.setVisibility(GONE);
        titleGroup.addView(subTextView);
        LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // The title takes the space between the side groups, so a long single-line title stops at
        // the right group.
        titleLp.addRule(END_OF, left.getId());
        titleLp.addRule(START_OF, right.getId());
        addView(titleGroup, titleLp);

        // theme_color is the default for the right text; setRightText(resId, colorRes) replaces
        // it.
        rightTextView.setTextColor(ContextCompat.getColor(context, com.ai.guard.vicohome.R.color.theme_color));
    }

    private int dp(int value) {
        // applyDimension returns a float and the cast truncates: 12 dp at density 2.625 is 31.5,
        // which becomes 31 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public MyToolBar setTitle(int resId) {
        return setTitle(getContext().getString(resId));
    }

    public MyToolBar setTitle(CharSequence title) {
        titleTextView.setText(title);
        return this;
    }

    public MyToolBar setSubText(CharSequence text) {
        subTextView.setText(text);
        // With the sub-line hidden, the title alone is centred vertically in its group.
        subTextView.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
        return this;
    }

    /** Centres the title between the left and right parts. */
    public MyToolBar titleToMiddle() {
        // New layout params drop the END_OF and START_OF rules, so the title is centred on the
        // whole bar rather than on the space between the side parts.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(CENTER_IN_PARENT);
        titleGroup.setLayoutParams(lp);
        titleGroup.setGravity(Gravity.CENTER);
        return this;
    }

    public MyToolBar setBgColor(int color) {
        setBackgroundColor(color);
        return this;
    }

    public MyToolBar setBgResource(int resId) {
        setBackgroundResource(resId);
        return this;
    }

    public MyToolBar setLeftShowDrawable(boolean show) {
        leftImageView.setVisibility(show ? VISIBLE : GONE);
        return this;
    }

    public MyToolBar setLeftDrawable(int resId) {
        // Resource id 0 is taken as no drawable, which hides the arrow.
        return setLeftDrawable(resId == 0 ? null : ContextCompat.getDrawable(getContext(), resId));
    }

    public MyToolBar setLeftDrawable(Drawable drawable) {
        leftImageView.setImageDrawable(drawable);
        leftImageView.setVisibility(drawable == null ? GONE : VISIBLE);
        return this;
    }

    public MyToolBar setLeftText(int resId) {
        return setLeftText(getContext().getString(resId));
    }

    public MyToolBar setLeftText(CharSequence text) {
        leftTextView.setText(text);
        leftTextView.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
        return this;
    }

    public MyToolBar setOnLeftClickListener(OnClickListener listener) {
        ((View) leftImageView.getParent()).setOnClickListener(listener);
        leftImageView.setOnClickListener(listener);
        leftTextView.setOnClickListener(listener);
        return this;
    }

    public MyToolBar setRightText(int resId) {
        return setRightText(getContext().getString(resId));
    }

    public MyToolBar setRightText(CharSequence text) {
        rightTextView.setText(text);
        rightTextView.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
        return this;
    }

    /** The right text in a colour (a colour resource). */
    public MyToolBar setRightText(int resId, int colorRes) {
        // The colour is set first and stays for later setRightText calls too.
        rightTextView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), colorRes));
        return setRightText(resId);
    }

    /** Whether the right icon shows (a drawable set later shows only when this is on). */
    public MyToolBar setRightShowDrawable(boolean show) {
        rightShowDrawable = show;
        // Checks the current drawable, so the order does not matter: setRightDrawable then
        // setRightShowDrawable(true) shows the icon as well.
        rightImageView.setVisibility(show && rightImageView.getDrawable() != null ? VISIBLE : GONE);
        return this;
    }

    public MyToolBar setRightDrawable(int resId) {
        return setRightDrawable(resId == 0 ? null : ContextCompat.getDrawable(getContext(), resId));
    }

    public MyToolBar setRightDrawable(Drawable drawable) {
        rightImageView.setImageDrawable(drawable);
        // With rightShowDrawable false, a new drawable is stored but stays GONE until
        // setRightShowDrawable(true).
        rightImageView.setVisibility(drawable != null && rightShowDrawable ? VISIBLE : GONE);
        return this;
    }

    public MyToolBar setOnRightClickListener(OnClickListener listener) {
        ((View) rightImageView.getParent()).setOnClickListener(listener);
        rightImageView.setOnClickListener(listener);
        rightTextView.setOnClickListener(listener);
        return this;
    }

    public ImageView getLeftImageView() {
        return leftImageView;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public TextView getLeftTextView() {
        return leftTextView;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public ImageView getRightImageView() {
        return rightImageView;
    }

    public MyToolBar setTitleColor(int color) {
        titleTextView.setTextColor(color);
        return this;
    }

    /** The bar also fills the status bar, over which the screen then draws (dark icons with lightBar). */
    public MyToolBar setStatusBarColorWhenFullScreen(android.app.Activity activity) {
        return setStatusBarColorWhenFullScreen(activity, false);
    }

    public MyToolBar setStatusBarColorWhenFullScreen(android.app.Activity activity, boolean lightBar) {
        com.belvovia.common.utils.StatusBarUtils.setTranslucentStatus(activity);
        int statusBar = com.belvovia.common.utils.StatusBarUtils.getStatusBarHeight(getContext());
        // The top padding becomes the status bar height, replacing any earlier top padding, so the
        // bar's contents sit below the status bar while its background fills it.
        setPadding(getPaddingLeft(), statusBar, getPaddingRight(), getPaddingBottom());
        android.view.ViewGroup.LayoutParams lp = getLayoutParams();
        // Only a fixed positive height grows, for example 48 dp becomes 48 dp plus the status bar;
        // wrap_content and match_parent are negative constants and are skipped.
        if (lp != null && lp.height > 0) {
            lp.height += statusBar;
            setLayoutParams(lp);
        }
        if (lightBar) {
            View decor = activity.getWindow().getDecorView();
            // OR keeps the flags already set; the light status bar flag asks for dark status bar
            // icons.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        return this;
    }

    // ---- bind area ----

    /** Only the right icon answers taps (the right text does not). */
    public MyToolBar setRightDrawableClick(OnClickListener listener) {
        // Replaces any listener that setOnRightClickListener put on the icon; those on the right
        // group and the text stay as they were.
        rightImageView.setOnClickListener(listener);
        return this;
    }
}
