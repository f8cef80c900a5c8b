package com.ai.addxbase

import android.app.Activity
import android.content.Intent

/**
 * Entry to the camera-binding flow. lanchBind remembers what the flow is for (a new account's
 * first camera, a change of Wi-Fi) and whom to tell once a camera is bound, then opens the flow's
 * first screen.
 */
class ADDXBind {

    /** What a bind flow was started for, and its listener. */
    class Builder {
        var bindCallBack: BindCallback? = null
        var isRegister = false
        var isRebind = false

        fun withBindCallback(callback: BindCallback): Builder {
            bindCallBack = callback
            return this
        }
    }

    /** Told when the flow has bound a camera. */
    interface BindCallback {
        fun onBindSccess(sn: String?)
    }

    companion object {
        /** The first screen of the bind flow (com.ai.addxbind). */
        private const val BIND_ENTRY = "com.ai.addxbind.devicebind.ui.AddDevice1Activity"

        /** The running (or last) flow's builder. */
        @JvmStatic
        var builder: Builder? = null

        /** How the running flow binds: true over Bluetooth/AP, false by QR code, null not yet known. */
        @JvmStatic
        var sIsBleBindFlow: Boolean? = null

        @JvmStatic
        @JvmOverloads
        fun lanchBind(activity: Activity, isRegister: Boolean, isRebind: Boolean, builder: Builder = Builder()) {
            builder.isRegister = isRegister
            builder.isRebind = isRebind
            Companion.builder = builder
            sIsBleBindFlow = null
            val intent = Intent()
            intent.setClassName(activity, BIND_ENTRY)
            intent.putExtra("EXTRA_IS_FLOW_REGISTER", isRegister)
            intent.putExtra("IS_REBIND_WIFI", isRebind)
            activity.startActivity(intent)
        }
    }
}
