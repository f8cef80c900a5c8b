/*
 * Callback that delivers each microphone frame as a raw byte array.
 */
package com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer

interface WebRtcMicListener {
    fun onMicFrame(data: ByteArray)
}
