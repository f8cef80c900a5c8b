/*
 * Callbacks by which a connection reports channel messages, connection state changes and its media
 * stream.
 */
package com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer

import org.webrtc.MediaStream

interface ConnectionListener : ReportListener {
    fun onChannelMessage(s: String)
    fun onConnected()
    fun onConnecting()
    fun onDisConnected(error: Int)
    fun onMediaStreamRealdy(stream: MediaStream?)
}
