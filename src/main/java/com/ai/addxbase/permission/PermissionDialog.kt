package com.ai.addxbase.permission

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import android.widget.TextView
import com.ai.addxbase.R

/**
 * Asks the user to allow something the page needs (a permission, a system service): title, why,
 * a picture of the setting, and Confirm / Cancel. Confirm closes the dialog unless
 * setDismissAfterConfirm(false), so the page can close it once the user is back with it allowed.
 */
class PermissionDialog(context: Context) : Dialog(context) {
    val ivCancel: ImageView
    val tvConfirm: TextView
    val tvCancel: TextView
    private val tvTitle: TextView
    private val tvMessage: TextView
    private val ivGuide: ImageView
    private val tvGuideDesc: TextView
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
