/*
 * Inflates one device row with no parent, so the caller attaches it. The icon loads through the
 * application context, so the request does not follow the given context's lifecycle, and the
 * placeholder stays in place until the picture arrives.
 */
package com.a4x.payment.fragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.a4x.payment.R
import com.ai.addx.model.PaySupportDevice
import com.bumptech.glide.Glide

/** One camera a plan covers: its picture, name and whether it is online. */
object DeviceItemFactory {
    fun buildDeviceItem(context: Context, device: PaySupportDevice): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_pay_support_device, null, false)
        Glide.with(context.applicationContext).load(device.icon)
            .placeholder(R.mipmap.ic_camera_place_holder_big)
            .into(view.findViewById<ImageView>(R.id.device_icon))
        view.findViewById<TextView>(R.id.device_name).text = device.deviceName
        // onLine() picks between two string resource ids, which setText resolves into text.
        view.findViewById<TextView>(R.id.device_state).setText(if (device.onLine()) R.string.online else R.string.offline)
        return view
    }
}
