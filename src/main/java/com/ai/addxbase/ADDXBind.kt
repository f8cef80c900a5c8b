package com.ai.addxbase

import android.content.Context
import android.widget.ImageView
import com.ai.addxbind.devicebind.ui.BlankFinishActivity

/**
 * Entry to the camera-binding flow. lanchBind remembers what the flow is for (a new account's
 * first camera, a change of Wi-Fi) and whom to tell once a camera is bound, then opens the flow
 * through BlankFinishActivity, which stays under the bind screens until they are all closed.
 * The screens record here how the camera gets its Wi-Fi (bindType), which the flow's pages and
 * reports read.
 */
class ADDXBind private constructor() {

    /** The running (or last) flow's builder; a plain one before any flow. */
    @get:JvmName("currentBuilder")
    val builder: Builder
        get() = Companion.builder ?: Builder().also { Companion.builder = it }

    /** How the camera of the running flow gets its Wi-Fi. */
    var bindType: BindTypeEnum = BindTypeEnum.Unkown

    /** For BindTypeEnum.AP: whether the Wi-Fi went over Bluetooth or by the QR code. */
    var bindSubType: BindTypeWifiAPSub? = null

    /** What a bind flow was started for, and its listener. */
    class Builder {
        var bindCallBack: BindCallback? = null
        var isRegister = false
        var isRebind = false
        /** Whether the bind pages offer the help chat icon. */
        var withChatEnable = shouldShowChat()
        /** Whether the camera joins the account (CLOUD) or stays a local hotspot camera. */
        var bindType = BindType.CLOUD
        var subBindType: BindTypeWifiAPSub? = null

        fun withBindCallback(callback: BindCallback): Builder {
            bindCallBack = callback
            return this
        }
    }

    /** Told when the flow has bound a camera. */
    interface BindCallback {
        fun onBindSccess(sn: String?)
    }

    enum class BindType {
        CLOUD,
        LOCAL_AP
    }

    enum class BindTypeEnum {
        Unkown,
        /** Found over Bluetooth, Wi-Fi sent over Bluetooth or shown as a QR code. */
        AP,
        /** Ethernet cable, found on the LAN. */
        Wired,
        /** Ethernet cable, the camera reads a QR code. */
        Simu,
        /** The camera reads the Wi-Fi from a QR code on the phone. */
        ScanCode,
        /** The phone joins the camera's own hotspot. */
        APDirect
    }

    enum class BindTypeWifiAPSub {
        BLUETOOTH,
        QRCODE
    }

    companion object {
        @JvmStatic
        val instance = ADDXBind()

        /** The running (or last) flow's builder, null before any flow. */
        @get:JvmName("builderOrNull")
        @JvmStatic
        var builder: Builder? = null

        /** Serial number of the camera the flow has bound last. */
        @JvmStatic
        var mSN: String? = null

        /** How the running flow binds: true over Bluetooth/AP, false by QR code, null not yet known. */
        @JvmStatic
        val sIsBleBindFlow: Boolean?
            get() = when (instance.bindType) {
                BindTypeEnum.Unkown -> null
                BindTypeEnum.AP -> instance.bindSubType != BindTypeWifiAPSub.QRCODE
                BindTypeEnum.APDirect -> true
                else -> false
            }

        /** Whether the running flow sends the Wi-Fi over Bluetooth. */
        @get:JvmName("inBindFlow")
        val isInBindFlow: Boolean
            get() = sIsBleBindFlow == true

        @JvmStatic
        fun isInBindFlow(): Boolean = isInBindFlow

        /** Whether the running flow binds a cabled camera that reads a QR code. */
        @JvmStatic
        fun isInCableQRBindFlow(): Boolean = instance.bindType == BindTypeEnum.Simu

        @JvmStatic
        fun getBuilder(): Builder? = builder

        @JvmStatic
        fun setBindType(type: BindType) {
            instance.builder.bindType = type
        }

        /** Records how the running flow's camera gets its Wi-Fi. */
        @JvmStatic
        @JvmOverloads
        fun setBindMode(type: BindTypeEnum, subType: BindTypeWifiAPSub? = null) {
            instance.bindType = type
            instance.bindSubType = subType
            instance.builder.subBindType = subType
        }

        /**
         * Keeps the text of the share QR code a screen shows (com.ai.addxbind's ADDXBind holds
         * it); a null view clears it.
         */
        @JvmStatic
        fun setBindQr(view: ImageView?, content: String?) {
            com.ai.addxbind.devicebind.ADDXBind.setBindQr(if (view == null) null else content)
        }

        @JvmStatic
        @JvmOverloads
        fun lanchBind(context: Context, builder: Builder = Builder()) {
            lanchBind(context, builder.isRegister, builder.isRebind, builder)
        }

        @JvmStatic
        @JvmOverloads
        fun lanchBind(context: Context, isRegister: Boolean, isRebind: Boolean, builder: Builder = Builder()) {
            builder.isRegister = isRegister
            builder.isRebind = isRebind
            Companion.builder = builder
            setBindMode(BindTypeEnum.Unkown)
            BlankFinishActivity.startBind(context, isRegister, isRebind)
        }
    }
}
