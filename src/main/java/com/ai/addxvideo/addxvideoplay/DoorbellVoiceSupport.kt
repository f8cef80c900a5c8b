package com.ai.addxvideo.addxvideoplay

import com.ai.addx.model.DeviceBean

/**
 * Which doorbells offer the voice changer on a call: those that support talk-back audio over
 * WebRTC.
 */
class DoorbellVoiceSupport private constructor() {
    companion object {
        val support = DoorbellVoiceSupport()
    }

    fun isSupportDoorbellBrokeVoice(bean: DeviceBean): Boolean = bean.isWebRTC
}
