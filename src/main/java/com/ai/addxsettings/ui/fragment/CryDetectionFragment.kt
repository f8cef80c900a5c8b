/*
 * Shows the cry-detection screen for the device held by DeviceSettingActivity, with an on/off
 * switch and three sensitivity levels. On view creation it asks DeviceConfigViewModel for the
 * device config, and the two LiveData observers redraw the screen from DeviceConfigHelp's cached
 * config rather than from the result object itself. User changes go through setUserConfig, which
 * sends a UserConfigBean under a tag string; the set observer compares it.first against those same
 * tags to choose between the switch's inline spinner and the full loading dialog. mIsLoading
 * blocks level taps while a set request is pending.
 */
package com.ai.addxsettings.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belvovia.common.utils.ViewModelHelper
import com.ai.addx.model.DeviceBean
import com.ai.addx.model.UserConfigBean
import com.ai.addxbase.DeviceConfigHelp
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxbase.mvvm.SwipeDismissFragment
import com.ai.addxbase.util.ToastUtils
import com.ai.addxbase.view.CommonSettingItemView
import com.ai.addxsettings.R
import com.ai.addxsettings.ui.DeviceSettingActivity
import com.ai.addxsettings.viewmodel.DeviceConfigViewModel
import com.base.resmodule.view.MyToolBar

class CryDetectionFragment : SwipeDismissFragment() {
    /**
     * Entry k holds the background and light drawables for level k+1, so lookups use level minus
     * one.
     */
    private val mPic: ArrayList<Pair<Int, Int>> = arrayListOf()

    private lateinit var mMineViewModel: DeviceConfigViewModel

    init {
        mPic.add(Pair(R.mipmap.bg_cry_1, R.mipmap.light_cry_1))
        mPic.add(Pair(R.mipmap.bg_cry_2, R.mipmap.light_cry_2))
        mPic.add(Pair(R.mipmap.bg_cry_3, R.mipmap.light_cry_3))
    }

    private var mClickIndex = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_cry_detection
    }

    /**
     * True only from a set request's LOADING state until its next result arrives.
     */
    private var mIsLoading = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<MyToolBar>(R.id.my_tool_bar)
            .setTitle(R.string.crying_detection)
            .setOnLeftClickListener { onDismiss() }
            .setLeftDrawable(R.mipmap.ic_arrow_black)
            .setBackgroundColor(Color.WHITE)
        val device = (activity as DeviceSettingActivity).device
        mMineViewModel = ViewModelHelper.get(DeviceConfigViewModel::class.java, this)
        // On success the screen is redrawn from cache; the dialog stays up only while the state is
        // LOADING, and every other state hides it.
        mMineViewModel.fetchConfigLiveData.observe(viewLifecycleOwner) {
            if (it.second == RxViewModel.State.SUCCESS) {
                setInfo(null, device!!)
            }
            if (it.second == RxViewModel.State.LOADING) {
                showLoadDialog()
            } else {
                dismissLoadDialog()
            }
        }

        mMineViewModel.setConfigLiveData.observe(viewLifecycleOwner) {
            // Clearing the flag and both progress indicators first makes any final result end the
            // pending state; the LOADING branch below turns them back on.
            mIsLoading = false
            dismissLoadDialog()
            if (it.first == "KEY_CRY_DETECTION_SWITCH") {
                showLoadingWithKey(false)
            }
            when (it.second) {
                RxViewModel.State.SUCCESS -> {
                    setInfo(it.first, device!!)
                }
                RxViewModel.State.ERROR, RxViewModel.State.NET_ERROR -> {
                    ToastUtils.showShort(R.string.open_fail_retry)
                    // complete=false lets setInfo flip the switch back when no cached config
                    // exists, undoing the user's failed change.
                    setInfo(it.first, device!!, false)
                }
                RxViewModel.State.LOADING -> {
                    mIsLoading = true
                    if (it.first == "KEY_CRY_DETECTION_SWITCH") {
                        showLoadingWithKey(true)
                    } else {
                        showLoadDialog()
                    }
                }
                else -> {}
            }
        }

        // This listener also fires when setInfo calls setSwitchCheck or toggle, so the isPressed
        // check below sends a request only for real touches and keeps redraws from triggering new
        // requests.
        view.findViewById<CommonSettingItemView>(R.id.cry_switch).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                requireView().findViewById<TextView>(R.id.close_remind).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.crying_root).visibility =
                    View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.cry_tab_root).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.close_remind).visibility = View.VISIBLE
                // INVISIBLE rather than GONE keeps the hidden sections' layout space, so the page
                // does not shift.
                requireView().findViewById<LinearLayout>(R.id.crying_root).visibility =
                    View.INVISIBLE
                requireView().findViewById<FrameLayout>(R.id.cry_tab_root).visibility =
                    View.INVISIBLE
            }
            if (buttonView.isPressed) {
                setUserConfig("KEY_CRY_DETECTION_SWITCH", device!!.serialNumber)
            }
        }
        // Its success path fills in both the switch state and the selected level.
        mMineViewModel.fetchDeviceConfig(null, device!!.serialNumber)
        val childCount = requireView().findViewById<LinearLayout>(R.id.tab_root).childCount
        for (i in 0 until childCount) {
            requireView().findViewById<LinearLayout>(R.id.tab_root).getChildAt(i)
                .setOnClickListener {
                    // Tapping the already selected level, or any level while a request is pending,
                    // sends nothing.
                    if (it.isSelected || mIsLoading) {
                        return@setOnClickListener
                    }
                    mClickIndex = i
                    // detection levels are 1-based
                    setUserConfig("KEY_CRY_DETECTION_LEVEL", device.serialNumber, i + 1)
                }
        }
    }

    private fun showLoadingWithKey(show: Boolean) {
        requireView().findViewById<CommonSettingItemView>(R.id.cry_switch)
            .setLoadingState(if (show) 1 else 0)
    }

    /**
     * index is the 1-based level, and mPic[index - 1] is read directly, so it must lie between 1
     * and mPic's size. For level 2, child 1 is selected, turned white, labelled with the mid
     * string and paired with mPic[1]. Every child of tab_root is cast to TextView.
     */
    private fun setIndexSelected(index: Int) {
        val childCount = requireView().findViewById<LinearLayout>(R.id.tab_root).childCount
        for (i in 0 until childCount) {
            val textView =
                requireView().findViewById<LinearLayout>(R.id.tab_root).getChildAt(i) as TextView
            textView.isSelected = false
            textView.isActivated = false
            textView.setTextColor(0xFF333333.toInt())
            // Converts the 1-based level to the 0-based child position.
            if (i == index - 1) {
                textView.isSelected = true
                textView.setTextColor(Color.WHITE)
                requireView().findViewById<TextView>(R.id.text_state_cry).text = when (i) {
                    0 -> getString(R.string.crying_detection_low)
                    1 -> getString(R.string.crying_detection_mid)
                    2 -> getString(R.string.crying_detection_high)
                    else -> ""
                }
            }
        }
        val pair: Pair<Int, Int> = mPic[index - 1]
        requireView().findViewById<ImageView>(R.id.bg_cry).setBackgroundResource(pair.first)
        requireView().findViewById<ImageView>(R.id.light).setBackgroundResource(pair.second)
    }

    /**
     * When a cached config exists it always wins; sender and complete are used only when the cache
     * is empty.
     */
    private fun setInfo(sender: String?, device: DeviceBean, complete: Boolean = true) {
        val config = DeviceConfigHelp.getCacheConfig(device.serialNumber)
        if (config != null) {
            setIndexSelected(config.cryDetectLevel)
            requireView().findViewById<CommonSettingItemView>(R.id.cry_switch).setSwitchCheck(
                config.cryDetect == 1
            )
        } else if (!complete && sender == "KEY_CRY_DETECTION_SWITCH") {
            requireView().findViewById<CommonSettingItemView>(R.id.cry_switch).toggle()
        }
    }


    /**
     * state defaults to -1, meaning no level is set. The level is written only for the level tag
     * with a real state. For the switch tag, the value comes from the switch's current checked
     * state, which already holds the new value when the listener calls this.
     */
    private fun setUserConfig(tag: String, sn: String, state: Int = -1) {
        val userConfigBean = UserConfigBean()
        userConfigBean.serialNumber = sn
        if (tag == "KEY_CRY_DETECTION_SWITCH") {
            userConfigBean.cryDetect =
                if (requireView().findViewById<CommonSettingItemView>(R.id.cry_switch)
                        .isSwitchCheck()
                ) 1 else 0
        }
        if (tag == "KEY_CRY_DETECTION_LEVEL" && state != -1) {
            userConfigBean.cryDetectLevel = state
        }
        mMineViewModel.setDeviceConfig(tag, userConfigBean)
    }

}
