package com.ai.addxbind.devicebind

/**
 * The bind codes of the running flow, for the flow's reports: the code the cloud handed out
 * (DeviceViewModel.queryBindCode) and the one the bind engine put into a camera's Bluetooth text.
 */
class RecordCache private constructor() {
    var sBindCode: String? = null
    var sBindCodeLocal: String? = null

    companion object {
        @JvmStatic
        val instance = RecordCache()

        /** Forgets both codes, when a bind flow ends. */
        @JvmStatic
        fun resetBindCode() {
            instance.sBindCode = null
            instance.sBindCodeLocal = null
        }
    }
}
