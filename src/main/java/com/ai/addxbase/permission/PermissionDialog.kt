package com.ai.addxbase.permission

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ai.addxbase.R

/**
 * Asks the user to allow something the page needs (a permission, a system service): title, why,
 * a picture of the setting (an icon with its description, or a whole guide picture), and Confirm /
 * Cancel. Confirm closes the dialog unless setDismissAfterConfirm(false), so the page can close it
 * once the user is back with it allowed.
 */
class PermissionDialog(context: Context) : Dialog(context) {
    val ivCancel: ImageView
    val tvConfirm: TextView
    val tvCancel: TextView
    private val tvTitle: TextView
    private val tvMessage: TextView
    private val ivGuide: ImageView
    private val tvGuideDesc: TextView
    private val ivGuideBg: ImageView
    private var dismissAfterConfirm = true
    private var onConfirm: (() -> Unit)? = null
    private var onCancel: (() -> Unit)? = null

    init {
        setContentView(R.layout.dialog_permission_guide)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        ivCancel = findViewById(R.id.iv_cancel)
        tvConfirm = findViewById(R.id.tv_confirm)
        tvCancel = findViewById(R.id.tv_cancel)
        tvTitle = findViewById(R.id.tv_title)
        tvMessage = findViewById(R.id.tv_message)
        ivGuide = findViewById(R.id.iv_guide_icon)
        tvGuideDesc = findViewById(R.id.tv_guide_desc)
        ivGuideBg = findViewById(R.id.iv_guide_bg)
        ivCancel.setOnClickListener { dismiss() }
        tvConfirm.setOnClickListener {
            if (dismissAfterConfirm) dismiss()
            onConfirm?.invoke()
        }
        tvCancel.setOnClickListener {
            dismiss()
            onCancel?.invoke()
        }
    }

    override fun setTitle(titleId: Int) {
        tvTitle.setText(titleId)
    }

    fun setMessageText(resId: Int) {
        tvMessage.setText(resId)
    }

    fun setGuideIcon(resId: Int) {
        ivGuide.setImageResource(resId)
    }

    fun setGuideDesc(resId: Int) {
        tvGuideDesc.setText(resId)
    }

    /** The icon with its description under the title. */
    fun setGuideDescGroupVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        ivGuide.visibility = visibility
        tvGuideDesc.visibility = visibility
    }

    /** A whole picture of the setting, in place of the icon. */
    fun setGuideImageBg(resId: Int) {
        ivGuideBg.setImageResource(resId)
    }

    fun setGuideImageBgVisible(visible: Boolean) {
        ivGuideBg.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setConfirmListener(listener: () -> Unit) {
        onConfirm = listener
    }

    fun setCancelListener(listener: () -> Unit) {
        onCancel = listener
    }

    fun setDismissAfterConfirm(dismiss: Boolean) {
        dismissAfterConfirm = dismiss
    }
}
