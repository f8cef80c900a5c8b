/*
 * A settings row inflated from item_common_setting with an icon, a title, an arrow, a red dot, a
 * loading spinner, an extra container and a right-hand control. The settingMode attribute decides
 * whether that control is a description text or a switch. XML attributes read once in the
 * constructor fix the mode, the texts, the colours and the arrow tint, and initView then applies
 * them to the views. setLoadingState decides which of the spinner, switch and description is
 * shown. setItemEnable swaps between the row's own click listener and a disabled-click listener.
 * The overriding setOnClickListener keeps these two listeners apart, so enabling the row restores
 * its own listener.
 */
package com.ai.addxbase.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.belvovia.common.utils.TintUtils;
import com.ai.addxbase.R;
import com.ai.addxbase.util.ToastUtils;

public class CommonSettingItemView extends LinearLayout {

    /**
     * These final fields are read from XML in the constructor; later changes go through setters
     * that act on the views directly.
     */
    private final Drawable mIcon;
    private final String mContentText;
    private final int mTextColor;
    private final String mDescText;
    private final int mDescColor;
    private final float mDescTextSize;
    private final boolean mShowArrow;
    ImageView mTitleIcon;
    FrameLayout mfl_container;
    TextView mContentTextView;
    ImageView mRedPointer;
    public ImageView mArrow;
    public TextView mSettingDesc;
    private SwitchCompat mSwitchItem;
    View mClickView;

    private OnClickListener mClickListener;
    private ProgressBar pbLoading;
    public static final int STATE_NORMAL = 0;
    public static final int STATE_LOADING = 1;
    /**
     * The last value given to setLoadingState; it starts as STATE_NORMAL and is applied during
     * initView.
     */
    private int loadingState = STATE_NORMAL;
    /**
     * Decides which of the two stored listeners the overriding setOnClickListener installs.
     */
    private boolean mCurrentItemEnable = true;

    /**
     * The default disabled-click handler. Any setItemEnable call replaces it, and
     * setItemEnable(true) sets it to null.
     */
    private OnClickListener mDisableListener = v -> ToastUtils.showShort(R.string.no_network_cannot_set);

    /**
     * 显示描述文案
     */
    private static final int MODE_NORMAL = 0;
    /**
     * 显示开关
     */
    private static final int MODE_SWITCH = 1;

    private final int mSettingMode;
    private boolean loadingEnable;
    private int mArrowTint;
    /**
     * Checked on its own because the -1 fallback of mArrowTint is itself a valid colour int. This
     * way the tint is applied only when arrowTint is given.
     */
    private boolean mHasArrowTint;

    public CommonSettingItemView(Context context) {
        this(context, null);
    }

    public CommonSettingItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonSettingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonSettingItemView);
        mIcon = typedArray.getDrawable(R.styleable.CommonSettingItemView_iconSrc);
        mContentText = typedArray.getString(R.styleable.CommonSettingItemView_contextText);
        mTextColor = typedArray.getColor(R.styleable.CommonSettingItemView_contentTextColor, 0xff2f3742);
        mDescText = typedArray.getString(R.styleable.CommonSettingItemView_descText);
        mDescColor = typedArray.getColor(R.styleable.CommonSettingItemView_descColor, 0xff2f3742);
        // -1 means the attribute was not set; initView applies the size, in pixels, only when it
        // is above 0.
        mDescTextSize = typedArray.getDimension(R.styleable.CommonSettingItemView_descTextSize, -1);
        mShowArrow = typedArray.getBoolean(R.styleable.CommonSettingItemView_showArrow, true);
        mSettingMode = typedArray.getInt(R.styleable.CommonSettingItemView_settingMode, MODE_NORMAL);
        loadingEnable = typedArray.getBoolean(R.styleable.CommonSettingItemView_loadingEnable, false);
        mHasArrowTint = typedArray.hasValue(R.styleable.CommonSettingItemView_arrowTint);
        mArrowTint = typedArray.getColor(R.styleable.CommonSettingItemView_arrowTint, -1);
        typedArray.recycle();
        // Runs after all attributes are read, because initView uses the final fields.
        initView();
    }


    private void assignViews() {
        mClickView = findViewById(R.id.v_clickview);
        mTitleIcon = (ImageView) findViewById(R.id.title_icon);
        mfl_container = (FrameLayout) findViewById(R.id.fl_container);
        mContentTextView = (TextView) findViewById(R.id.content_text);
        mRedPointer = (ImageView) findViewById(R.id.red_pointer);
        mArrow = findViewById(R.id.iv_arrow);
        mSettingDesc = (TextView) findViewById(R.id.setting_desc);
        mSwitchItem = (SwitchCompat) findViewById(R.id.switch_item);
        pbLoading = findViewById(R.id.pb_loading);
        // Tints the spinner with theme_color.
        pbLoading.setIndeterminateDrawable(
                TintUtils.tintDrawable(pbLoading.getIndeterminateDrawable(), getResources().getColor(R.color.theme_color)));

        ConstraintSet constraintSet = new ConstraintSet();
        // The layout must give pbLoading a ConstraintLayout parent, or this cast throws.
        ConstraintLayout constraintLayout = (ConstraintLayout) pbLoading.getParent();
        constraintSet.clone(constraintLayout);
        // Pins the spinner's start and end to those of the switch in switch mode, or of the
        // description otherwise, so the spinner takes that control's place while loading.
        if(mSettingMode == MODE_SWITCH){
            constraintSet.connect(pbLoading.getId(), ConstraintSet.START, mSwitchItem.getId(), ConstraintSet.START);
            constraintSet.connect(pbLoading.getId(), ConstraintSet.END, mSwitchItem.getId(), ConstraintSet.END);

        }else{
            constraintSet.connect(pbLoading.getId(), ConstraintSet.START, mSettingDesc.getId(), ConstraintSet.START);
            constraintSet.connect(pbLoading.getId(), ConstraintSet.END, mSettingDesc.getId(), ConstraintSet.END);
        }


        if(mHasArrowTint) {
            mArrow.setImageTintList(ColorStateList.valueOf(mArrowTint));
            mArrow.setBackgroundTintList(ColorStateList.valueOf(mArrowTint));
        }
        constraintSet.applyTo(constraintLayout);
        // setLoadingState, called next in initView, overrides this visibility at once.
        pbLoading.setVisibility(VISIBLE);
    }

    private void initView() {
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.item_common_setting, this);
        assignViews();

        // Must come after assignViews, because it uses pbLoading, mSwitchItem and mSettingDesc.
        setLoadingState(loadingState);

        // The arrow shows only outside switch mode and when showArrow is true, which is its
        // default.
        boolean showArrow = true;
        if (mSettingMode == MODE_SWITCH) {
            showArrow = false;
        }

        if (!mShowArrow) {
            showArrow = false;
        }

        mArrow.setVisibility(showArrow ? VISIBLE : GONE);

        mContentTextView.setText(mContentText);
        mContentTextView.setTextColor(mTextColor);

        mSettingDesc.setTextColor(mDescColor);
        if (mDescTextSize > 0) {
            mSettingDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDescTextSize);
        }
        mSettingDesc.setText(mDescText);

        // Without an iconSrc attribute the title icon takes no space.
        if (mIcon == null) {
            mTitleIcon.setVisibility(GONE);
        } else {
            mTitleIcon.setImageDrawable(mIcon);
        }
        // The red dot starts hidden until setRedPointVisible shows it.
        mRedPointer.setVisibility(GONE);
    }

    public SwitchCompat getSwitchItem() {
        return mSwitchItem;
    }

    public boolean isLoadingEnable() {
        return loadingEnable;
    }

    /**
     * Views are not updated here; the flag takes effect on the next setLoadingState call.
     */
    public void setLoadingEnable(boolean loadingEnable) {
        this.loadingEnable = loadingEnable;
    }

    public void setRedPointVisible(int visible) {
        mRedPointer.setVisibility(visible);
    }

    public void setDescContent(int string, int colorId) {
        mSettingDesc.setTextColor(getResources().getColor(colorId));
        mSettingDesc.setText(string);
    }

    public void setDescContent(String string, int colorId) {
        mSettingDesc.setTextColor(getResources().getColor(colorId));
        mSettingDesc.setText(string);
    }

    public void setArrowVisible(int visible) {
        mArrow.setVisibility(visible);
    }

    public void setDescText(final String text) {
        mSettingDesc.setText(text);
    }
    public void setDescText(final int text) {
        mSettingDesc.setText(text);
    }

    public void setContentText(final String text) {
        mContentTextView.setText(text);
    }

    public void setContentText(final SpannableString spannableString) {
        mContentTextView.setText(spannableString);
    }

    public String getDescText() {
        return mSettingDesc.getText().toString();
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mSwitchItem.setOnCheckedChangeListener(listener);
    }

    /**
     * Only replaces the switch listener, like setOnCheckedChangeListener, and leaves the checked
     * state as it is.
     */
    public void setCheckNoEvent(CompoundButton.OnCheckedChangeListener listener) {
        mSwitchItem.setOnCheckedChangeListener(listener);
    }

    public boolean isSwitchCheck() {
        return isChecked();
    }

    public boolean isChecked() {
        return mSwitchItem.isChecked();
    }

    public void toggle() {
        mSwitchItem.toggle();
    }

    public void setSwitchCheck(boolean isSwitch) {
        setChecked(isSwitch);
    }

    public void setChecked(boolean isChecked) {
        // CompoundButton calls the installed OnCheckedChangeListener when this changes the state.
        mSwitchItem.setChecked(isChecked);
    }

    public SwitchCompat getSwitch() {
        return mSwitchItem;
    }

    /**
     * Dims the row and the arrow and disables only the switch. The row's click listeners stay as
     * they are.
     */
    public void setSwitchEnable(boolean isEnable) {
        if (isEnable) {
            mSwitchItem.setEnabled(true);
            mContentTextView.setAlpha(1f);
            mSettingDesc.setAlpha(1f);
            mTitleIcon.setAlpha(1f);
            mArrow.setAlpha(1f);
        } else {
            mTitleIcon.setAlpha(0.3f);
            mArrow.setAlpha(0.3f);
            mContentTextView.setAlpha(0.3f);
            mSettingDesc.setAlpha(0.3f);
            mSwitchItem.setEnabled(false);
        }
    }

    public boolean getItemEnable() {
        return mCurrentItemEnable;
    }

    public void setItemEnable(boolean isEnable) {
        setItemEnable(isEnable, null);
    }

    /**
     * Example: the row has listener A and setItemEnable(false, D) runs. mDisableListener becomes
     * D, and the override keeps A because D equals mDisableListener, so D gets installed. Later
     * setItemEnable(true) sets mDisableListener to null and installs A again.
     */
    public void setItemEnable(boolean isEnable, OnClickListener disableClick) {
        mDisableListener = disableClick;
        mCurrentItemEnable = isEnable;
        if (isEnable) {
            setOnClickListener(mClickListener);
            mContentTextView.setAlpha(1f);
            mSettingDesc.setAlpha(1f);
            mTitleIcon.setAlpha(1f);
            mClickView.setVisibility(INVISIBLE);
        } else {
            setOnClickListener(disableClick);
            mContentTextView.setAlpha(0.3f);
            mSettingDesc.setAlpha(0.3f);
            mTitleIcon.setAlpha(0.3f);
            // The overlay gets the same handler, so taps on it reach disableClick. When the row is
            // enabled the overlay is INVISIBLE, and invisible views receive no touch events.
            mClickView.setVisibility(VISIBLE);
            mClickView.setOnClickListener(disableClick);
        }
    }

    public ImageView getTitleIcon() {
        return mTitleIcon;
    }

    public FrameLayout getMll_container() {
        // Shows the container on access, so content the caller adds to it is visible.
        if (mfl_container.getVisibility() == GONE) {
            mfl_container.setVisibility(VISIBLE);
        }
        return mfl_container;
    }

    /**
     * Changes only the title and description alpha; the icon, arrow, switch and listeners stay as
     * they are.
     */
    public void setItemColorGray(boolean isGray) {
        if (isGray) {
            mContentTextView.setAlpha(0.3f);
            mSettingDesc.setAlpha(0.3f);
        } else {
            mContentTextView.setAlpha(1f);
            mSettingDesc.setAlpha(1f);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Any listener other than the current disabled one is remembered as the row's own
        // listener, even while the row is disabled. It is then installed once the row is enabled.
        if (listener != mDisableListener) {
            mClickListener = listener;
        }
        if (mCurrentItemEnable) {
            super.setOnClickListener(mClickListener);
        } else {
            super.setOnClickListener(mDisableListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The stored listener is kept so that setItemEnable(true) can install it again after the
        // view is reattached.
        super.onDetachedFromWindow();
    }

    public void setSwitchItemVisibility(int visibility) {
        mSwitchItem.setVisibility(visibility);
    }

    public int getLoadingState() {
        return loadingState;
    }

    public void setLoadingState(int loadingState) {
        this.loadingState = loadingState;
        // The spinner appears only when loadingEnable is true; without it, STATE_LOADING looks the
        // same as STATE_NORMAL. Hidden controls use INVISIBLE, so they keep their space in the
        // layout.
        if(loadingEnable && loadingState == STATE_LOADING){
            pbLoading.setVisibility(VISIBLE);
            mSwitchItem.setVisibility(INVISIBLE);
            mSettingDesc.setVisibility(INVISIBLE);
        }else{
            if(mSettingMode == MODE_SWITCH){
                mSwitchItem.setVisibility(VISIBLE);
                mSettingDesc.setVisibility(INVISIBLE);
                pbLoading.setVisibility(GONE);
            }else{
                mSwitchItem.setVisibility(INVISIBLE);
                mSettingDesc.setVisibility(VISIBLE);
                pbLoading.setVisibility(GONE);
            }
        }
    }
}
