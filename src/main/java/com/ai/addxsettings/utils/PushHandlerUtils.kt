package com.ai.addxsettings.utils

import android.app.Activity
import com.ai.addx.model.response.ShareDeviceBeanList
import com.ai.addxbase.CallBack
import com.ai.devicesharecore.DeviceShareCore
import com.ai.deviceshareui.ui.HandlerShareRequestDialog

/** What the app does with a push while it is in front. */
object PushHandlerUtils {
    /** A share request came in: the admin's pending requests, one after another, to accept or reject. */
    @JvmStatic
    fun getAllShareRequest(activity: Activity?) {
        activity ?: return
        DeviceShareCore.instance.queryPreShareDeviceInfo(object : CallBack<List<ShareDeviceBeanList.ShareDeviceBean>> {
            override fun onSuccess(code: Int, msg: String?, data: List<ShareDeviceBeanList.ShareDeviceBean>?) {
                val requests = data?.filterIsInstance<ShareDeviceBeanList.HandlerBean>()
                if (requests.isNullOrEmpty() || activity.isFinishing) {
                    return
                }
                val dialog = HandlerShareRequestDialog.getInstance(activity)
                dialog.setOnCloseListener { d, _ -> d.dismiss() }
                dialog.addNewData(requests)
                dialog.show()
            }

            override fun onError(code: Int, msg: String?) {
            }
        })
    }
}
