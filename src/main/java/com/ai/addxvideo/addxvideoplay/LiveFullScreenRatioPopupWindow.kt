/*
 * Shows a full-height side popup with a radio group of live-view resolution choices, revealing
 * only the options named in deviceRatioList. initView runs once from init, inflating the layout
 * and wiring the close button to onClick, which dismisses the popup. Callers use setCheck to move
 * the selection by index, with the shared listener detached while the change is made.
 */
package com.ai.addxvideo.addxvideoplay

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.belvovia.common.utils.SizeUtils
import com.ai.addx.model.Ratio
import com.ai.addxvideo.R

class LiveFullScreenRatioPopupWindow(
    var ratio: Ratio,
    var deviceRatioList: ArrayList<String>,
    val mContext: Context,
    var listener: RadioGroup.OnCheckedChangeListener
) :
    PopupWindow(), View.OnClickListener {
    private val TAG = "LiveFullScreenRatioPopupWindow"
    private lateinit var rootView: View
    private var rgLiveRgtio: RadioGroup? = null

    init {
        initView()
    }

    private fun initView() {
        rootView =
            LayoutInflater.from(mContext).inflate(R.layout.popwindow_fullscreen_ratio, null)
        rgLiveRgtio = rootView.findViewById<RadioGroup>(R.id.rg_live_ratio)
        rgLiveRgtio?.check(R.id.rb_ratio_720)
        contentView = rootView
        val rlayClose = rootView.findViewById<TextView>(R.id.close)
        rlayClose.setOnClickListener(this)
        width = SizeUtils.dp2px(222f)
        // -1 equals the MATCH_PARENT layout value, so the popup spans the whole height while its
        // width stays fixed at 222 dp.
        height = -1
        isOutsideTouchable = false
        isFocusable = true
        animationStyle = R.style.left_right_anim
        // Each entry is matched against the Ratio constants and unhides the matching radio button;
        // unknown strings are ignored and duplicates only repeat the same visibility change, so
        // any option not listed keeps the visibility set in the layout.
        for (ratio in deviceRatioList) {
            when (ratio) {
                Ratio.R_AUTO -> {
                    val rbFullscreenAuto =
                        rootView.findViewById<RadioButton>(R.id.rb_ratio_auto)
                    rbFullscreenAuto.visibility = View.VISIBLE
                }
                Ratio.R_SD -> {
                    val rbFullscreenAuto =
                        rootView.findViewById<RadioButton>(R.id.rb_ratio_720)
                    rbFullscreenAuto.visibility = View.VISIBLE
                }
                Ratio.R_HD -> {
                    val rbFullscreenAuto =
                        rootView.findViewById<RadioButton>(R.id.rb_ratio_1080)
                    rbFullscreenAuto.visibility = View.VISIBLE
                }
                Ratio.R_2K -> {
                    val rbFullscreenAuto =
                        rootView.findViewById<RadioButton>(R.id.rb_ratio_2560)
                    rbFullscreenAuto.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.close -> {
                dismiss()
            }
        }

    }

    /**
     * Index order is 0 auto, 1 720, 2 1080, 3 2560; any other value, for example 5 or -1, falls
     * back to auto.
     */
    fun setCheck(pos: Int) {
        // Detach the listener so the programmatic check does not trigger it
        rgLiveRgtio?.setOnCheckedChangeListener(null)
        when (pos) {
            0 -> {
                rgLiveRgtio?.check(R.id.rb_ratio_auto)
            }
            1 -> {
                rgLiveRgtio?.check(R.id.rb_ratio_720)
            }
            2 -> {
                rgLiveRgtio?.check(R.id.rb_ratio_1080)
            }
            3 -> {
                rgLiveRgtio?.check(R.id.rb_ratio_2560)
            }
            else -> {
                rgLiveRgtio?.check(R.id.rb_ratio_auto)
            }
        }
        // Reattaching here means later taps by the user reach listener again.
        rgLiveRgtio?.setOnCheckedChangeListener(listener)
    }
}
