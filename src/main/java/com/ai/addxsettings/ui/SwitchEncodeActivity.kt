/*
 * Lets the user switch a device's video codec between h264 and h265 using two choice items.
 * initView marks the starting choice from the "mCurrent" extra or from the device's defaultCodec.
 * Tapping the unchecked item opens a confirmation dialog; its confirm button marks the item and
 * calls mViewModel.undistracted with the serial number and codec. The mCodeSwitchData observer
 * then updates the checked items and, on success, posts the new value on RxBus under the
 * "mCurrent" tag. initView must fetch the ViewModel before addListeners observes it.
 */
package com.ai.addxsettings.ui

import android.util.Pair
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer

import com.belvovia.common.utils.ViewModelHelper
import com.ai.addx.model.DeviceBean
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxbase.util.ToastUtils
import com.ai.addxbase.view.CommonChooseItemView
import com.ai.addxbase.view.dialog.CommonCornerDialog
import com.ai.addxbase.zendesk.ZendeskManager
import com.ai.addxsettings.R
import com.ai.addxsettings.viewmodel.DeviceConfigViewModel
import com.blankj.rxbus.RxBus

class SwitchEncodeActivity : BaseToolBarActivity(), View.OnClickListener {

    private lateinit var mViewModel: DeviceConfigViewModel
    private var device: DeviceBean? = null
    private val h265: String = "h265"
    private val h264: String = "h264"
    /**
     * Uses the same numbers that are posted on RxBus: 1 selects h264, any other non-zero value
     * selects h265, and 0 falls back to the device's defaultCodec.
     */
    private var mCurrent = 0;
    override fun getToolBarTitle(): String {
        return getString(R.string.str_inter)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_switch_encode
    }

    override fun initView() {
        super.initView()
        mViewModel = ViewModelHelper.get(DeviceConfigViewModel::class.java, this)
        // The device comes from the "DEVICE_BEAN" extra, and its serialNumber is later sent with
        // the switch request.
        device = intent.getSerializableExtra("DEVICE_BEAN") as DeviceBean
        mCurrent = intent.getIntExtra("mCurrent", 0)
        if (mCurrent == 0) {
            // Any defaultCodec other than exactly "h265", null included, checks the h264 item.
            if (device!!.defaultCodec.equals(h265)) {
                findViewById<CommonChooseItemView>(R.id.item_h265).isChecked = true
            } else {
                findViewById<CommonChooseItemView>(R.id.item_h264).isChecked = true
            }
        } else {
            if (mCurrent == 1) {
                findViewById<CommonChooseItemView>(R.id.item_h264).isChecked = true
            } else {
                findViewById<CommonChooseItemView>(R.id.item_h265).isChecked = true
            }
        }
    }

    override fun addListeners() {
        super.addListeners()

        findViewById<CommonChooseItemView>(R.id.item_h265).setOnClickListener(this)
        findViewById<CommonChooseItemView>(R.id.item_h264).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_next).setOnClickListener(this)

        mViewModel.mCodeSwitchData.observe(
            this,
            Observer<Pair<String?, RxViewModel.State>> {
                when (it.second) {
                    RxViewModel.State.SUCCESS -> {
                        // Any returned codec other than "h265", null included, is treated as h264.
                        // The posted 2 or 1 matches the "mCurrent" numbers read in initView.
                        if (it.first.equals(h265)) {
                            RxBus.getDefault().post(2, "mCurrent")
                            findViewById<CommonChooseItemView>(R.id.item_h265).isChecked = true
                            findViewById<CommonChooseItemView>(R.id.item_h264).isChecked = false
                            // setState(2) goes to the same item that received setState(1) when the
                            // switch was confirmed.
                            findViewById<CommonChooseItemView>(R.id.item_h265).setState(2)
                        } else {
                            RxBus.getDefault().post(1, "mCurrent")
                            findViewById<CommonChooseItemView>(R.id.item_h265).isChecked = false
                            findViewById<CommonChooseItemView>(R.id.item_h264).isChecked = true
                            findViewById<CommonChooseItemView>(R.id.item_h264).setState(2)
                        }
                    }
                    RxViewModel.State.ERROR, RxViewModel.State.NET_ERROR -> {
                        ToastUtils.showShort(R.string.open_fail_retry)
                        // Both items get setState(2) because the observer does not know which one
                        // was tapped. Their checked marks stay as they were.
                        findViewById<CommonChooseItemView>(R.id.item_h265).setState(2)
                        findViewById<CommonChooseItemView>(R.id.item_h264).setState(2)
                    }
                    else -> {

                    }
                }
            })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.item_h265 -> {
                var itemView = v as CommonChooseItemView
                onClickChooseView(itemView, h265)
            }
            R.id.item_h264 -> {
                var itemView = v as CommonChooseItemView
                onClickChooseView(itemView, h264)

            }
            R.id.tv_next -> {
                ZendeskManager.getInstance().showArticles(this, ZendeskManager.Article.ALEXA_SWITCH_ENCODE)
            }
        }

    }

    private fun onClickChooseView(itemView: CommonChooseItemView, code: String) {
        //点击选中的item
        if (itemView.isChecked) {
            return
        }
        showRetainItem(itemView, code)
        return
    }

    /**
     * 显示确认框
     * @param chooseView
     * @param code
     */
    private fun showRetainItem(chooseView: CommonChooseItemView, code: String) {
        val dialog = CommonCornerDialog(this)
        // Auto-dismiss is off, so the confirm listener closes the dialog itself after starting the
        // request.
        dialog.dismissAfterRightClick = false
        if (code == h265) {
            dialog.setMessage(R.string.switch_265cod_tips2)
        } else {
            dialog.setMessage(R.string.swicth_264cod_tips1)
        }
        dialog.setLeftText(R.string.cancel)
        dialog.setRightText(R.string.confirm)
        dialog.setRightClickListener(View.OnClickListener {
            chooseView.setState(1)
            // If the device or its serialNumber is null, no request is made, but the item keeps
            // the state set above and the dialog still closes.
            device?.serialNumber?.let { mViewModel.undistracted(it, code) }
            dialog.dismiss()
        })
        dialog.setLeftClickListener(
            View.OnClickListener {
                dialog.dismiss()
            }
        )
        dialog.show()
    }


}
