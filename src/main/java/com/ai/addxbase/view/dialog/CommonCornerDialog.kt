/*
 * Builds a rounded message dialog with an optional title, a message, a swappable content area and
 * two bottom buttons, all configured through chained setters that return the dialog. The setters
 * look views up with findViewById, so they rely on the layout from getLayoutRes already being in
 * place when they run. A button click reaches onClick, which runs the stored left or right
 * listener first and then dismisses; the right button dismisses only while dismissAfterRightClick
 * is true. A null title or message hides that view and other text shows it, but a Spanned message
 * leaves the message's visibility unchanged.
 */
package com.ai.addxbase.view.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.belvovia.common.ui.BaseDialog
import com.belvovia.common.utils.ScreenUtils
import com.belvovia.common.utils.SizeUtils
import com.ai.addxbase.R

open class CommonCornerDialog : BaseDialog, View.OnClickListener {
    private var cancelListener: DialogInterface.OnCancelListener? = null
    private var leftClickListener: View.OnClickListener? = null
    private var rightClickListener: View.OnClickListener? = null
    /**
     * Default true; set it to false to keep the dialog open after the right listener runs, leaving
     * dismissal to the caller.
     */
    var dismissAfterRightClick = true

    override fun getLayoutRes(): Int {
        return R.layout.dialog_common_corner_message;
    }

    override fun initView() {
        // The title starts hidden and appears only once setTitleText or setTitle supplies text.
        findViewById<TextView>(R.id.tv_title).visibility = View.GONE
    }

    override fun initListener() {
        window.let {
            // Caps the right button at half the screen width minus the decor view's end padding
            // and 34dp. For example, a 1080px screen with no padding and a density of 3 gives 540
            // - 0 - 102 = 438px.
            findViewById<TextView>(R.id.right).maxWidth = ScreenUtils.getScreenWidth(context) / 2 - it!!.decorView.paddingEnd - SizeUtils.dp2px(34f)
        }

        findViewById<TextView>(R.id.left).setOnClickListener(this)
        findViewById<TextView>(R.id.right).setOnClickListener(this)
    }

    fun setLeftTextColor(color: Int): CommonCornerDialog {
        findViewById<TextView>(R.id.left).setTextColor(color)
        return this
    }

    constructor(context: Context) : super(context)


    public fun enableClose(): CommonCornerDialog {
        findViewById<ImageView>(R.id.close).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.close).setOnClickListener {
            dismiss()
        };
        val rootContainer: LinearLayout = findViewById<LinearLayout>(R.id.root_container);
        // The cast requires root_container's parent to be a RelativeLayout; any other parent
        // throws ClassCastException.
        val lp = (rootContainer.getLayoutParams() as RelativeLayout.LayoutParams);
        // Adds 10dp of space above the content, which enableClose does alongside showing the close
        // icon.
        lp.topMargin = SizeUtils.dp2px(10f);
        rootContainer.setLayoutParams(lp);
        return this
    }

    constructor (context: Context, themeResId: Int) : super(context, themeResId)

    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?) : super(context, cancelable, cancelListener)

    fun setLeftText(text: String): CommonCornerDialog {
        findViewById<TextView>(R.id.left).text = text
        return this
    }

    fun setLeftText(resid: Int): CommonCornerDialog {
        return setLeftText(context.getString(resid))
    }

    fun setRightText(text: String): CommonCornerDialog {
        findViewById<TextView>(R.id.right).text = text
        return this
    }

    fun setRightTextColor(color: Int): CommonCornerDialog {
        findViewById<TextView>(R.id.right).setTextColor(color)
        return this
    }

    fun setRightText(resid: Int): CommonCornerDialog {
        return setRightText(context.getString(resid))
    }

    fun setMessage(text: String?): CommonCornerDialog {
        findViewById<TextView>(R.id.tv_message).text = text
        // Only null hides the message, so an empty string still leaves an empty, visible view.
        findViewById<TextView>(R.id.tv_message).isVisible = text != null
        return this
    }

    fun setMessageTextColor(color: Int): CommonCornerDialog {
        findViewById<TextView>(R.id.tv_message).setTextColor(color)
        return this
    }

    fun setMessage(resid: Int): CommonCornerDialog {
        return setMessage(context.getString(resid))
    }

    /**
     * Unlike the String overload, this never touches visibility, so a message hidden earlier by
     * setMessage(null) stays hidden.
     */
    fun setMessage(spd: Spanned): CommonCornerDialog {
        findViewById<TextView>(R.id.tv_message).text = spd
        return this
    }

    fun setTitleText(text: String?): CommonCornerDialog {
        findViewById<TextView>(R.id.tv_title).text = text
        findViewById<TextView>(R.id.tv_title).isVisible = text != null
        return this
    }

    fun setTitleText(spd: Spanned): CommonCornerDialog {
        findViewById<TextView>(R.id.tv_title).text = spd
        findViewById<TextView>(R.id.tv_title).isVisible = true
        return this
    }

    fun setTitleText(resid: Int): CommonCornerDialog {
        return setTitleText(context.getString(resid))
    }

    fun setLayout(i: Int): CommonCornerDialog {
        // The old children are removed first, so each call replaces the content rather than
        // appending to it.
        findViewById<LinearLayout>(R.id.container).removeAllViews()
        // Because the inflate call has a null root, layout_ attributes on the inflated XML root
        // are ignored and the container's defaults apply.
        findViewById<LinearLayout>(R.id.container).addView(LayoutInflater.from(context).inflate(i, null, false))
        return this
    }

    fun setLayout(layout: View): CommonCornerDialog {
        findViewById<LinearLayout>(R.id.container).removeAllViews()
        findViewById<LinearLayout>(R.id.container).addView(layout)
        return this
    }

    fun setLeftClickListener(leftClickListener: View.OnClickListener) : CommonCornerDialog{
        this.leftClickListener = leftClickListener
        return this
    }

    fun setRightClickListener(rightClickListener: View.OnClickListener): CommonCornerDialog {
        this.rightClickListener = rightClickListener
        return this
    }

    override fun isFullDialog(): Boolean {
        return false
    }

    override fun setTitle(titleId: Int) {
        // Routes the platform setTitle into the custom title view and makes it visible, instead of
        // the window title.
        findViewById<TextView>(R.id.tv_title).setText(titleId)
        findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.left -> {
                leftClickListener?.onClick(v)
                // The left button always dismisses, even if no listener was set.
                dismiss()
            }
            R.id.right -> {
                rightClickListener?.onClick(v);
                if (dismissAfterRightClick) {
                    dismiss()
                }
            }
        }
    }

    fun setTitleLeftIcon(icon: Int): CommonCornerDialog {
        // Uses a default 12dp gap between the icon and the title text.
        setTitleLeftIcon(icon, SizeUtils.dp2px(12f))
        return this
    }

    fun setCancelOutside(cancel: Boolean): CommonCornerDialog {
        setCanceledOnTouchOutside(cancel)
        return this
    }
    fun setCancelListener(cancel: DialogInterface.OnCancelListener): CommonCornerDialog {
        setOnCancelListener(cancel)
        return this
    }

    fun setTitleLeftIcon(icon: Int, leftmargin: Int): CommonCornerDialog {
        val drawable = findViewById<TextView>(R.id.tv_title).resources.getDrawable(icon)
        // setCompoundDrawablesRelative draws with the drawable's existing bounds, so they are set
        // here to its minimum size; without them the icon would not show.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)

        findViewById<TextView>(R.id.tv_title).setCompoundDrawablesRelative(drawable, null, null, null);
        // The margin passed in is applied as the padding between the icon and the text.
        findViewById<TextView>(R.id.tv_title).compoundDrawablePadding = leftmargin
        return this
    }

    fun setTitleNoBolder(): CommonCornerDialog {
        // Switches the title to the default typeface in normal style, dropping any bold style.
        findViewById<TextView>(R.id.tv_title).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        return this
    }
}
