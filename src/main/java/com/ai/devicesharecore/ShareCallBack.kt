package com.ai.devicesharecore

/** The answer to an admin's request for a share QR code: its text (shareId) and when it expires (seconds). */
interface ShareCallBack {
    fun onSuccess(code: Int, expireTime: Long, shareId: String?)

    fun onError(code: Int, msg: String)
}
