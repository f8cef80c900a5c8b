/*
 * Builds one settings row. The constructor reads the SettingItemView styled attributes once into
 * final fields, inflates a shared layout into this view, looks up its children and applies the
 * texts, colors, sizes, icon and arrow. The mode attribute decides whether the trailing slot shows
 * a switch or a description. When loading is enabled, setLoadingState can replace either one with
 * a progress bar. setItemEnable and the overridden setOnClickListener share itemEnable,
 * clickListener and disabledClickListener, so the caller's listener survives a disable and enable
 * cycle, and savedChecked lets reset restore the last value given to setChecked.
 */
package com.ai.a4xstandarddesign;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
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

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.SwitchCompat;

import com.belvovia.common.utils.DrawableTintUtils;
import com.ai.addxbase.R;
import com.ai.addxbase.AppConfigHolder;
import com.ai.addxbase.util.ToastUtils;

public class SettingItemView extends LinearLayout {
    private final int contentTextColor;
    private final float contentTextSize;
    private final String subContentText;
    private final int subContentTextColor;
    private final float subContentTextSize;
    private final String descText;
    private final int descColor;
    private final float descTextSize;
    private final Drawable iconDrawable;
    private final String contentText;
    private final boolean showArrow;
    /**
     * Read from sSettingMode with default 0. The value 1 shows the switch and hides the arrow and
     * description; any other value shows the description instead.
     */
    private final int settingMode;
    /**
     * Child that is made visible only while the item is disabled, with the disabled listener
     * attached to it.
     */
    View clickView;
    ImageView titleIcon;
    FrameLayout containerLayout;
    TextView contentTextView;
    TextView subContentTextView;
    ImageView redPointer;
    public ImageView arrowIcon;
    public TextView descTextView;
    private boolean loadingEnable;
    /**
     * Only the value 1 counts as loading; any other value shows the normal trailing view for the
     * mode.
     */
    private int loadingState = 0;
    private android.widget.ProgressBar loadingBar;
    private SwitchCompat switchItem;
    /**
     * Last value passed to setChecked. Toggles of the switch by the user or by toggle() don't
     * update it, so reset reverts them.
     */
    private boolean savedChecked;
    private boolean itemEnable = true;
    /**
     * Listener for clicks while enabled. It is kept while the item is disabled so that
     * setItemEnable(true) can install it again.
     */
    private View.OnClickListener clickListener;
    /**
     * Starts as the constructor's toast listener, but every setItemEnable call replaces it with
     * the listener it is given, including null.
     */
    private View.OnClickListener disabledClickListener;
    private int arrowTint;

    public SettingItemView(Context context) {
        this(context, null);
    }

    /**
     * Null or empty text makes the view GONE so it takes no space; the caller sets the text itself
     * beforehand.
     */
    private void updateTextVisibility(TextView textView, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(GONE);
        } else {
            textView.setVisibility(VISIBLE);
        }
    }

    public String getDescText() {
        return descTextView.getText().toString();
    }

    public boolean getItemEnable() {
        return itemEnable;
    }

    public int getLoadingState() {
        return loadingState;
    }

    /**
     * Makes the container visible if it was GONE before returning it, so fetching it to add
     * content also reveals it.
     */
    public FrameLayout getMll_container() {
        if (containerLayout.getVisibility() == GONE) {
            containerLayout.setVisibility(View.VISIBLE);
        }
        return containerLayout;
    }

    public SwitchCompat getSwitch() {
        return switchItem;
    }

    public SwitchCompat getSwitchItem() {
        return switchItem;
    }

    public ImageView getTitleIcon() {
        return titleIcon;
    }

    /**
     * Reads the switch itself, so the result includes user toggles that savedChecked does not
     * record.
     */
    public boolean isChecked() {
        return switchItem.isChecked();
    }

    public boolean isLoadingEnable() {
        return loadingEnable;
    }

    public boolean isSwitchCheck() {
        return isChecked();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The stored listener is kept so that setItemEnable(true) can install it again after the
        // view is reattached.
        super.onDetachedFromWindow();
    }

    /**
     * Goes through setChecked, so a value that differs from the current one fires the switch's
     * checked-change listener like any other programmatic change.
     */
    public void reset() {
        setSwitchCheck(savedChecked);
    }

    public void setArrowVisible(int visible) {
        arrowIcon.setVisibility(visible);
    }

    /**
     * Installs the listener on the switch in exactly the same way as setOnCheckedChangeListener.
     */
    public void setCheckNoEvent(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        switchItem.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * Records the value before changing the switch, so a later reset returns to it.
     */
    public void setChecked(boolean checked) {
        savedChecked = checked;
        switchItem.setChecked(checked);
    }

    public void setContentText(String value) {
        contentTextView.setText(value);
        updateTextVisibility(contentTextView, value);

    }

    public void setContentText(SpannableString value) {
        contentTextView.setText(value);
        updateTextVisibility(contentTextView, value);
    }

    public void setDescContent(String value, @ColorRes int colorRes) {
        descTextView.setTextColor(getResources().getColor(colorRes));
        descTextView.setText(value);
    }

    public void setDescContent(@StringRes int resId, @ColorRes int colorRes) {
        descTextView.setTextColor(getResources().getColor(colorRes));
        descTextView.setText(resId);
    }

    public void setDescText(String desc) {
        descTextView.setText(desc);
    }

    public void setDescText(@StringRes int resId) {
        descTextView.setText(resId);
    }

    /**
     * Dims only the content and description texts; click handling, the icon and the switch stay as
     * they are.
     */
    public void setItemColorGray(boolean grey) {
        if (grey) {
            contentTextView.setAlpha(0.3f);
            descTextView.setAlpha(0.3f);
        } else {
            contentTextView.setAlpha(1f);
            descTextView.setAlpha(1f);

        }
    }

    /**
     * Passes null, so disabledClickListener becomes null. While the item is disabled, clicks on
     * the row and on the click view then run nothing instead of the constructor's toast.
     */
    public void setItemEnable(boolean isEnable) {
        setItemEnable(isEnable,null);


    }

    /**
     * The disabled listener is stored before setOnClickListener runs, so that call sees l equal to
     * disabledClickListener and leaves clickListener intact. Example: after setOnClickListener(a)
     * and then setItemEnable(false, b), the row fires b; setItemEnable(true) then installs a
     * again.
     */
    public void setItemEnable(boolean isEnable, View.OnClickListener disabledClickListener) {
        this.disabledClickListener = disabledClickListener;
        this.itemEnable = isEnable;
        if (isEnable) {
            setOnClickListener(clickListener);
            contentTextView.setAlpha(1f);
            descTextView.setAlpha(1f);
            titleIcon.setAlpha(1f);
            // INVISIBLE rather than GONE, so the view keeps its space in the layout.
            clickView.setVisibility(View.INVISIBLE);
        } else {
            setOnClickListener(disabledClickListener);
            contentTextView.setAlpha(0.3f);
            descTextView.setAlpha(0.3f);
            titleIcon.setAlpha(0.3f);
            // The click view gets the disabled listener too, so clicks that land on it behave the
            // same as clicks on the row.
            clickView.setVisibility(View.VISIBLE);
            clickView.setOnClickListener(disabledClickListener);
        }
    }

    /**
     * Only stores the flag; what is shown changes on the next setLoadingState call.
     */
    public void setLoadingEnable(boolean isEnable) {
        loadingEnable = isEnable;
    }

    /**
     * Example: with loading enabled, setLoadingState(1) shows the bar and hides the switch and the
     * description. setLoadingState(0) brings back the switch in mode 1 and the description in any
     * other mode. With loading disabled, the state is stored but the bar stays hidden. Every
     * non-loading call also resets the visibility of the switch and the description, overriding
     * earlier setSwitchItemVisibility calls.
     */
    public void setLoadingState(int state) {
        loadingState = state;
        if (loadingEnable && state == 1) {
            loadingBar.setVisibility(View.VISIBLE);
            switchItem.setVisibility(View.INVISIBLE);
            descTextView.setVisibility(View.INVISIBLE);
        } else {
            if (settingMode == 1) {
                switchItem.setVisibility(View.VISIBLE);
                descTextView.setVisibility(View.INVISIBLE);
                loadingBar.setVisibility(View.GONE);
            } else {
                switchItem.setVisibility(View.INVISIBLE);
                descTextView.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);
            }

        }


    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        switchItem.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        // Remember the caller's listener; the disabled listener is only applied while the item is disabled
        if (l != disabledClickListener) {
            // Because the current disabled listener is never stored here, passing null while
            // disabledClickListener is null doesn't clear clickListener.
            this.clickListener = l;
        }
        // Installs whichever listener matches the current state, so a listener set while disabled
        // waits in clickListener until setItemEnable(true).
        if (itemEnable) {
            super.setOnClickListener(clickListener);
        } else {
            super.setOnClickListener(disabledClickListener);
        }
    }

    public void setRedPointVisible(int visible) {
        redPointer.setVisibility(visible);
    }

    public void setSubContentText(String value) {
        subContentTextView.setText(value);
        updateTextVisibility(subContentTextView, value);
    }

    public void setSubContentText(SpannableString value) {
        subContentTextView.setText(value);
        updateTextVisibility(subContentTextView, value);
    }


    public void setSwitchCheck(boolean check) {
        setChecked(check);
    }

    /**
     * Unlike setItemEnable, this leaves the row's click listeners alone; it only enables or
     * disables the switch and sets the alpha of the icon, the arrow and the texts.
     */
    public void setSwitchEnable(boolean enable) {
        if (enable) {
            switchItem.setEnabled(true);
            contentTextView.setAlpha(1f);
            descTextView.setAlpha(1f);
            titleIcon.setAlpha(1f);
            arrowIcon.setAlpha(1f);
        } else {
            titleIcon.setAlpha(0.3f);
            arrowIcon.setAlpha(0.3f);
            contentTextView.setAlpha(0.3f);
            descTextView.setAlpha(0.3f);
            switchItem.setEnabled(false);

        }

    }

    public void setSwitchItemVisibility(int visibility) {
        switchItem.setVisibility(visibility);
    }

    /**
     * Flips the switch without touching savedChecked, so reset undoes the flip.
     */
    public void toggle() {
        switchItem.toggle();
    }

    public SettingItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here.
     */
    public SettingItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Default listener for a disabled item: shows the "no network" toast
        disabledClickListener = view -> ToastUtils.showShort(AppConfigHolder.INSTANCE.resConfig(R.string.no_network_cannot_set)
                .configDevice());

        // Attributes missing from the XML fall back to the default each getter below passes.
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);
        iconDrawable = t.getDrawable(R.styleable.SettingItemView_sIconSrc);


        contentText = t.getString(R.styleable.SettingItemView_sContextText);
        contentTextColor = t.getColor(R.styleable.SettingItemView_sContextTextColor, 0xff2f3742);
        // Dimension getters return pixels, which matches the COMPLEX_UNIT_PX used when these sizes
        // are applied.
        contentTextSize = t.getDimension(R.styleable.SettingItemView_sContextSize, -1);

        subContentText = t.getString(R.styleable.SettingItemView_sSubContextText);
        subContentTextColor = t.getColor(R.styleable.SettingItemView_sSubContextTextColor, 0xff2f3742);
        subContentTextSize = t.getDimension(R.styleable.SettingItemView_sSubContextTextSize, -1);

        descText = t.getString(R.styleable.SettingItemView_sDescText);
        descColor = t.getColor(R.styleable.SettingItemView_sDescColor, 0xff2f3742);
        descTextSize = t.getDimension(R.styleable.SettingItemView_sDescTextSize, -1);

        showArrow = t.getBoolean(R.styleable.SettingItemView_sShowArrow, true);
        settingMode = t.getInt(R.styleable.SettingItemView_sSettingMode, 0);
        loadingEnable = t.getBoolean(R.styleable.SettingItemView_sLoadingEnable, false);
        // Without the attribute the arrow keeps the tint from the layout.
        boolean hasArrowTint = t.hasValue(R.styleable.SettingItemView_sArrowTint);
        // The -1 fallback never reaches the views, because the tint is applied only when
        // hasArrowTint is true.
        arrowTint = t.getColor(R.styleable.SettingItemView_sArrowTint, -1);


        // Recycled only after every attribute has been read; the TypedArray must not be used after
        // this.
        t.recycle();
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(getContext())
                .inflate(R.layout.a4x_standard_item_common_setting, this);
        clickView = findViewById(R.id.v_clickview);
        titleIcon = (ImageView) findViewById(R.id.title_icon);
        containerLayout = findViewById(R.id.fl_container);
        contentTextView = findViewById(R.id.content_text);
        subContentTextView = findViewById(R.id.sub_content_text);
        redPointer = findViewById(R.id.red_pointer);
        arrowIcon = findViewById(R.id.iv_arrow);
        descTextView = findViewById(R.id.setting_desc);
        switchItem = findViewById(R.id.switch_item);
        loadingBar = findViewById(R.id.pb_loading);
        // Recolors the spinner's indeterminate drawable with the theme color before it is ever
        // shown.
        loadingBar.setIndeterminateDrawable(DrawableTintUtils.tintDrawable(loadingBar.getIndeterminateDrawable(), getResources().getColor(R.color.theme_color)));
        if (hasArrowTint) {
            // The image and the background get the same tint.
            arrowIcon.setImageTintList(ColorStateList.valueOf(arrowTint));
            arrowIcon.setBackgroundTintList(ColorStateList.valueOf(arrowTint));
        }
        loadingBar.setVisibility(View.VISIBLE);

        // loadingState is still 0 here, so this call always takes the non-loading branch. The bar
        // made visible just above ends GONE, and the mode decides between switch and description.
        setLoadingState(loadingState);
        // Example: mode 1 hides the arrow even when sShowArrow is true, while mode 0 without the
        // attribute shows it, since sShowArrow defaults to true.
        boolean isShowArrow = settingMode != 1 && showArrow;
        arrowIcon.setVisibility(isShowArrow ? View.VISIBLE : View.GONE);

        contentTextView.setText(contentText);
        contentTextView.setTextColor(contentTextColor);
        contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);
        updateTextVisibility(contentTextView, contentText);
        if (!TextUtils.isEmpty(subContentText)){
            subContentTextView.setVisibility(VISIBLE);
        }
        subContentTextView.setText(subContentText);
        subContentTextView.setTextColor(subContentTextColor);
        subContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subContentTextSize);
        updateTextVisibility(subContentTextView, subContentText);
        descTextView.setTextColor(descColor);
        // Only a size above zero is applied, so without sDescTextSize the description keeps the
        // layout's own size.
        if (descTextSize > 0) {
            descTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, descTextSize);
        }
        descTextView.setText(descText);
        // Without sIconSrc the icon is removed from the layout instead of being left empty.
        if (iconDrawable == null) {
            titleIcon.setVisibility(GONE);
        } else {
            titleIcon.setImageDrawable(iconDrawable);
        }
        // The red dot always starts hidden; setRedPointVisible is the way to show it.
        redPointer.setVisibility(GONE);


    }
}
