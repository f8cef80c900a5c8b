/*
 * Wraps an AppCompatEditText, inflated from a layout into this LinearLayout, with an end delete
 * icon and, in password mode only, an eye icon. The init block reads the styled attributes,
 * inflates the layout, configures the field and wires up the icon clicks. Password display is
 * switched by setting the input type and the transformation method together, and mEyeVisable
 * carries the current state between toggleEyeVisible and setEyeVisable. The public methods pass
 * text, hint, listeners, length and input type on to the inner field.
 */
package com.base.resmodule.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatEditText

import com.belvovia.common.utils.Logger
import com.belvovia.common.utils.disableEmoji
import com.ai.a4xstandarddesign.PasswordTransformationMethod
import com.ai.addxbase.R

@SuppressLint("CustomViewStyleable")
class CommonEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Assigned in init, and every public method relies on that.
     */
    lateinit var mEditText: AppCompatEditText

    val TAG = "CommonEditText"
    /**
     * Starts false to match the password display that init sets up; toggleEyeVisible flips it, and
     * setEyeVisable sets it directly.
     */
    private var mEyeVisable = false
    /**
     * The default Int.MAX_VALUE means there is no practical limit when the attribute is missing;
     * setMaxEditLength changes the filter but not this field.
     */
    private var maxLength = Int.MAX_VALUE
    lateinit var mEndDeleteIcon: ImageView
    /**
     * Assigned only when editMode is 1, so setEyeVisable and toggleEyeVisible require that mode;
     * setEnabled checks isInitialized for this reason.
     */
    lateinit var mEndEyeIcon: ImageView
    
    /**
     * Whether the delete icon is shown; read from the endDeleteIconVisiable attribute.
     */
    internal var deleteIconVisible = true;
    /**
     * Edit mode from the editMode attribute; 1 means password input.
     */
    private var editMode = 0
    /**
     * Hint from the hintText attribute.
     */
    private var hintText:String? = null

    init {
        // read the custom attributes
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.CommonEditText
        )

        with(typedArray) {
            editMode = getInt(R.styleable.CommonEditText_editMode, 0)
            hintText = getString(R.styleable.CommonEditText_hintText)
            maxLength = getInt(R.styleable.CommonEditText_maxLength, Int.MAX_VALUE)
            deleteIconVisible = getBoolean(R.styleable.CommonEditText_endDeleteIconVisiable,true)
            // The values are copied into fields first, because the TypedArray must not be read
            // after recycle.
            recycle()
        }

        // Inflating with this as root attaches the layout's children to this view, and the
        // returned view is this view, so findViewById searches those children.
        val rootView =
            LayoutInflater.from(context).inflate(
                R.layout.a4x_edit_text_common,
                this
            )

        // input field
        mEditText = rootView.findViewById(R.id.edit_text)
        mEditText.textSize = 16f
        mEditText.hint = hintText
        // Replaces all existing filters with one LengthFilter; with maxLength 20, pasting 25
        // characters keeps only the first 20.
        mEditText.filters = arrayOf(
            InputFilter.LengthFilter(
                maxLength
            )
        )
        // block emoji input
        mEditText.disableEmoji()
        mEditText.addTextChangedListener(DeleteIconWatcher(this@CommonEditText))

        // delete icon clears the input
        mEndDeleteIcon =  rootView.findViewById(R.id.image_delete)
        mEndDeleteIcon.setOnClickListener { clearText(it) }
        if (!deleteIconVisible) {
            // GONE rather than INVISIBLE, so the hidden icon takes no space in the row.
            mEndDeleteIcon.visibility = View.GONE
        }
        // password mode: hidden text and an eye icon to toggle it
        if(editMode==1){
            mEditText.inputType =
                InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
            // Set after inputType so this transformation is the one that stays in effect; a
            // password inputType can apply its own.
            mEditText.transformationMethod = PasswordTransformationMethod()
            mEndEyeIcon = rootView.findViewById(R.id.image_eye)
            mEndEyeIcon.visibility = View.VISIBLE
            mEndEyeIcon.setOnClickListener { toggleEyeVisible(it) }
        }
    }

    private fun clearText(view: View) {
        mEditText.setText(null)
    }

    private fun toggleEyeVisible(view: View) {
        mEyeVisable = !mEyeVisable
        Logger.d(TAG, "mEyeVisable:$mEyeVisable")
        if (mEyeVisable) { // show the text
            mEditText.inputType =
                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_CLASS_TEXT
            mEditText.transformationMethod = HideReturnsTransformationMethod.getInstance()
            mEndEyeIcon.setImageResource(R.mipmap.eye_open)
        } else // hide the text
        {
            mEditText.inputType =
                InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
            mEditText.transformationMethod = PasswordTransformationMethod()
            mEndEyeIcon.setImageResource(R.mipmap.eye_close)
        }
        // Changing the input type and transformation can move the cursor, so for non-empty text it
        // goes back to the end and the field takes focus.
        val text = mEditText.text
        if (text != null) {
            if (text.isNotEmpty()) { // keep the cursor at the end of the text
                // The non-null assertion holds because text was checked for null just above.
                mEditText.setSelection(mEditText.text!!.length)
                mEditText.requestFocus()
            }
        }
    }

    fun addTextChangedListener(textWatcher: TextWatcher) {
        mEditText.addTextChangedListener(textWatcher)
    }

    fun getEditableText(): Editable? {
        return mEditText.text
    }

    /**
     * If the field's text is null, Kotlin's toString on a nullable value gives the string "null";
     * getEditableText returns the null itself.
     */
    fun getText(): String {
        return mEditText.text.toString()
    }

    fun setDeleteIconVisiable(visable:Boolean){
        deleteIconVisible = visable
        // Updates the flag and the view together, so they stay in step.
        mEndDeleteIcon.visibility = if(visable){ View.VISIBLE } else { View.GONE }
    }

    fun setEmailNormalType() {
        mEditText.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_CLASS_TEXT
        mEditText.transformationMethod = HideReturnsTransformationMethod.getInstance()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        mEditText.isEnabled = enabled
        // the eye icon only exists in password mode
        if (::mEndEyeIcon.isInitialized) {
            mEndEyeIcon.isEnabled = enabled
        }
        // No check is needed here, because init always assigns the delete icon.
        mEndDeleteIcon.isEnabled = enabled
    }

    /**
     * Sets the state directly instead of flipping it, and unlike toggleEyeVisible it does not move
     * the cursor.
     */
    fun setEyeVisable(visiable: Boolean) {
        mEyeVisable = visiable
        if (!visiable) { // hide the text
            mEditText.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
            mEditText.transformationMethod = PasswordTransformationMethod()
            mEndEyeIcon.setImageResource(R.mipmap.eye_close)
        } else // show the text
        {
            mEditText.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_CLASS_TEXT
            mEditText.transformationMethod = HideReturnsTransformationMethod.getInstance()
            mEndEyeIcon.setImageResource(R.mipmap.eye_open)
        }
    }

    fun setHint(text: String) {
        mEditText.hint = text
    }

    fun setInputType(type: Int){
        mEditText.inputType = type
        // Kotlin's infix or binds tighter than ==, so the second test compares type with the OR of
        // both flags. A number-class password type matches neither case and gets the visible
        // transformation.
        if(type == InputType.TYPE_TEXT_VARIATION_PASSWORD
            || type == InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT){
            mEditText.transformationMethod = PasswordTransformationMethod()
        } else {
            mEditText.transformationMethod = HideReturnsTransformationMethod.getInstance()
        }
    }

	fun setMaxEditLength(len:Int){
        // Replaces every filter on the field and does not update maxLength.
        mEditText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(len))
    }

    fun setNumberNormalType() {
        // Like the other preset setters, this leaves mEyeVisable and the eye icon unchanged.
        mEditText.inputType = InputType.TYPE_CLASS_NUMBER
        mEditText.transformationMethod = HideReturnsTransformationMethod.getInstance()
    }

    fun setPasswordNormalType() {
        mEditText.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
        mEditText.transformationMethod = PasswordTransformationMethod()
    }

    fun setText(text: String) {
        mEditText.setText(text)
    }

    /**
     * All three callbacks are empty, so adding this watcher has no effect on the text.
     */
    class SimpleWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(editable: Editable?) {
        }

    }
}
