package com.ai.addxvideo.addxvideoplay.addxplayer

/**
 * State of a signalling socket or a peer connection: NEW, CONNECTING, CONNECTED, DISCONNECT, then
 * CONNECT_RELEASEING and CONNECT_RELEASED while it is torn down.
 */
enum class ConnectionState {
    NEW,
    CONNECTING,
    CONNECTED,
    DISCONNECT,
    CONNECT_RELEASEING,
    CONNECT_RELEASED
}
