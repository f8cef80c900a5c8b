/*
 * A ConstraintLayout that inflates a shared empty/error layout and shows an icon, a description
 * and a retry label. XML attributes are read once in init. The uiType attribute picks a preset of
 * icon, description and retry text. Any iconSrc, descText or cilckText attribute then overwrites
 * the preset, because it is applied after setUIType. Every text setter passes its string through
 * StringUtils.upperAllWords before display.
 */
package com.base.resmodule.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvovia.common.utils.StringUtils
import com.base.resmodule.R
import kotlinx.android.synthetic.main.layout_design_empty_error_base.view.*

class CommonEmptyErrorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val iconDrawable: Drawable?
    private val descriptionText: String?
    private val clickText: String?
    private val uiType: UIType?

    init {
        val obtainStyledAttributes =
            context.obtainStyledAttributes(attrs, R.styleable.CommonEmptyErrorView)
        iconDrawable =
            obtainStyledAttributes.getDrawable(R.styleable.CommonEmptyErrorView_iconSrc)
        descriptionText =
            obtainStyledAttributes.getString(R.styleable.CommonEmptyErrorView_descText)
        clickText = obtainStyledAttributes.getString(R.styleable.CommonEmptyErrorView_cilckText)
        val typeString = obtainStyledAttributes.getString(R.styleable.CommonEmptyErrorView_uiType)

        // The uiType attribute holds "0", "1" or "2"; anything else means NORMAL
        uiType = if (typeString == null) UIType.NORMAL else
            when (typeString) {
                "0" -> UIType.ERROR_NO_NETWORK
                "1" -> UIType.EMPTY
                "2" -> UIType.ERROR_LOAD_DATA
                else -> UIType.NORMAL
            }
        // The typed array is recycled here, so every attribute must be read above this point.
        obtainStyledAttributes.recycle()

        // Inflation must happen before setUIType and the other setters, because the synthetic
        // child references point at views added by this call.
        LayoutInflater.from(getContext())
            .inflate(R.layout.layout_design_empty_error_base, this)
        setUIType(uiType ?: UIType.NORMAL)

        // For NORMAL with no descText, the description is set to an empty string. For preset types
        // with no descText, the preset description from setUIType stays.
        if (descriptionText != null || uiType == UIType.NORMAL) setDesciptionText(descriptionText ?: "")
        iconDrawable?.let { setIconDrawable(it) }
        clickText?.let { setRetryText(it) }

    }

    fun setDesciptionText(text: String) {
        empty_error_desc.text = StringUtils.upperAllWords(text)
    }

    fun setDesciptionText(@StringRes resId: Int) {
        empty_error_desc.text = StringUtils.upperAllWords(getContext().getString(resId))
    }


    fun setIconDrawable(drawable: Drawable?) {
        empty_error_icon.setImageDrawable(drawable)
    }

    fun setIconResource(@DrawableRes resId: Int) {
        empty_error_icon.setImageResource(resId)
    }

    // The icon, retry label and description share one listener, so a tap on any of them triggers
    // the same action.
    fun setItemOnClickListener(clickListener: View.OnClickListener) {
        empty_error_icon.setOnClickListener(clickListener)
        empty_error_click.setOnClickListener(clickListener)
        empty_error_desc.setOnClickListener(clickListener)
    }

    fun setRetryText(text: String?) {
        // A null or empty value clears the label and skips upperAllWords.
        if (text == null || text.isEmpty()) empty_error_click.text = ""
        else
            empty_error_click.text = StringUtils.upperAllWords(text)
    }

    fun setRetryText(@StringRes resId: Int) {
        empty_error_click.text = StringUtils.upperAllWords(getContext().getString(resId))
    }

    // NORMAL falls into the empty branch, which leaves the current icon and texts unchanged.
    fun setUIType(uiType: UIType) {
        when (uiType) {
            UIType.ERROR_NO_NETWORK -> {
                setIconResource(R.mipmap.common_error_nonetwork)
                setDesciptionText(R.string.error_no_net)
                setRetryText(R.string.please_retry)
            }
            UIType.EMPTY -> {
                setIconResource(R.mipmap.common_error_no_data)
                setDesciptionText(R.string.nodata_tip)
                setRetryText(R.string.please_retry)
            }
            UIType.ERROR_LOAD_DATA -> {
                setIconResource(R.mipmap.common_error_load)
                setDesciptionText(R.string.error_load_data_failed)
                setRetryText(R.string.please_retry)
            }
            else -> {
            }
        }
    }

}
