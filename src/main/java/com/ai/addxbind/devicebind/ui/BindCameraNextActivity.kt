/*
 * Shows a preparation screen with power-button and reset-button instructions, each with its key
 * phrase shown in the theme color. The next button is enabled only while the user has ticked that
 * they heard the sound. The intent this screen received is passed on unchanged to the Wi-Fi choice
 * screen, or to the error screen with a failure code of -2 when the user reports a problem.
 */
package com.ai.addxbind.devicebind.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan

import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbind.R
import com.ai.addxbind.devicebind.utils.BindJumpUtils
import kotlinx.android.synthetic.main.activity_add_device_3.*

/**
 * 添加设备前的准备步骤：提示电源键/复位键操作，确认听到声音后才可进入下一步
 */
class BindCameraNextActivity : BaseToolBarActivity() {

    companion object {
        /**
         * Reuses the caller's intent, so every extra already on it travels to this screen; the
         * from extra is added only when it is non-null.
         */
        fun start(context: Context, intent: Intent, from: String? = null) {
            intent.setClass(context, BindCameraNextActivity::class.java)
            from?.let { intent.putExtra("PAGE_ACTION_FROM", it) }
            context.startActivity(intent)
        }
    }

    override fun getLayoutId() = R.layout.activity_add_device_3

    override fun getToolBarTitle(): String {
        return ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BindJumpUtils.setChatInfoIfNeed(myToolBar, "scan_sound_way")
        // LinkMovementMethod lets clickable spans in this text react to taps, and the transparent
        // highlight color keeps a tap from tinting the text.
        power_desc.movementMethod = LinkMovementMethod.getInstance()
        power_desc.highlightColor = Color.TRANSPARENT
        power_desc.text =
            initSpan(
                R.string.double_click_power_button,
                R.string.change_net_device_power_des_key_point
            )
        plug_desc.movementMethod = LinkMovementMethod.getInstance()
        plug_desc.highlightColor = Color.TRANSPARENT
        plug_desc.text = initSpan(
            R.string.long_press_reset_button,
            R.string.add_device_power_des_key_point
        )
        // The next button's enabled state follows the checkbox, so nobody can move on before
        // confirming they heard the sound.
        heard_voice.setOnCheckedChangeListener { _, b ->
            tv_next.isEnabled = b
        }
        // Tapping this row toggles the checkbox, which in turn fires the listener above.
        heard_scan_qr.setOnClickListener {
            heard_voice.isChecked = !heard_voice.isChecked
        }
        tv_next.setOnClickListener {
            ChooseWifiActivity.start(this@BindCameraNextActivity, intent)
        }
        have_problem.setOnClickListener {
            // apply writes the -2 extra into this screen's own intent, so the extra stays on it
            // after the error screen opens.
            OtherErrorActivity.start(this@BindCameraNextActivity, intent.apply { putExtra("connect_failed_desc", -2) })
        }
    }

    // Colors the first case-insensitive match of the target string inside the content string, and
    // returns plain text when there is no match; e.g. content "Double-click the power button" with
    // target "power button" gives startIndex 17 and a span over 17 to 29.
    private fun initSpan(contentInt: Int, targetInt: Int): SpannableString {
        val substance = getString(contentInt)
        val target = getString(targetInt)
        val startIndex = substance.indexOf(target, 0, true)
        val span =
            SpannableString(substance)
        if (startIndex >= 0) {
            span.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.theme_color)), startIndex, startIndex + target.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return span
    }
}
