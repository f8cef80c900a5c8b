/*
 * Binds DeviceBean rows and puts each into one of three states. If firmware is unsupported, the
 * upgrade button is shown, and its click asks the host activity to get devices for that serial
 * number. If showCodecChange is true, the same button shows "点击支持", and its click goes to the
 * adapter's child-click listener. Otherwise the button is hidden, and the status text depends on
 * whether codec contains "h264". setContext must be called first, or the upgrade click reaches no
 * host.
 */
package com.ai.addxavlinkage.utils

import android.view.View

import com.belvovia.common.utils.LogUtils
import com.ai.addx.model.DeviceBean
import android.app.Activity
import com.ai.addxavlinkage.ui.AlexaActivity
import com.ai.addxavlinkage.ui.PlatformActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.addxavlinkage.R

class RvSupportAlexaDevicesAdapter(layoutResId: Int) :
    BaseQuickAdapter<DeviceBean, BaseViewHolder>(layoutResId) {
    /**
     * This stays null until setContext. With null or another Activity type, the when below matches
     * nothing, so the upgrade click is ignored.
     */
    private var mActivity: Activity? = null

   fun setContext(context :Activity) {
        mActivity = context
    }

    override fun convert(item: BaseViewHolder?, data: DeviceBean?) {
        item?.setText(R.id.tv_device_name, data?.deviceName)
        //判断是否支持固件
        LogUtils.d(TAG, "${data?.firmwareSupported}")
        LogUtils.d(TAG, "${data?.showCodecChange}")
        // A null item or null firmwareSupported makes the !! throw. In BaseViewHolder, setGone(id,
        // true) shows a view and false removes it.
        if (!data?.firmwareSupported!!) {
            item?.setGone(R.id.tv_device_statue, false)
            item?.setGone(R.id.iv_image_statue, false)
            item?.setGone(R.id.tv_alexa_upgrade, true)
            item?.setText(R.id.tv_alexa_upgrade, "升级固件")
            // A direct listener bypasses the adapter's child-click callback, unlike the codec
            // branch below.
            item?.setOnClickListener(R.id.tv_alexa_upgrade, object : View.OnClickListener {
                override fun onClick(v: View) {
                    when (val host = mActivity) {
                        is PlatformActivity -> host.getDevices(data.serialNumber)
                        is AlexaActivity -> host.getDevices(data.serialNumber)
                    }
                }
            })
            // Returning here skips the codec checks for devices that need firmware first.
            return
        }
        // A null showCodecChange counts as false and falls to the status branch.
        if (data?.showCodecChange != null && data?.showCodecChange!!) {
            item?.setGone(R.id.tv_device_statue, false)
            item?.setGone(R.id.iv_image_statue, false)
            item?.setGone(R.id.tv_alexa_upgrade, true)
            item?.setText(R.id.tv_alexa_upgrade, "点击支持")
            item?.addOnClickListener(R.id.tv_alexa_upgrade)
        } else {
            item?.setGone(R.id.tv_device_statue, true)
            item?.setGone(R.id.iv_image_statue, true)
            item?.setGone(R.id.tv_alexa_upgrade, false)
            // The check is a case-sensitive substring match. "h264" shows interconnected, but
            // "H264" shows not_interconnected. A null codec throws at the !!.
            if (!data?.codec?.contains("h264")!!) {
                item?.setText(R.id.tv_device_statue, R.string.not_interconnected)
            } else {
                item?.setText(R.id.tv_device_statue, R.string.interconnected)
            }
        }
    }
}
