package com.ai.addxbase.bluetooth

import com.ai.addxbase.bluetooth.request.BaseRequestData
import com.ai.addxbase.bluetooth.response.BaseResponseData
import com.belvovia.common.utils.Logger

/**
 * The phone joining a camera's hotspot for a request: once joined the request goes out; if it
 * cannot join, the request's timeout reports it.
 */
internal class HotspotJoinListener(
    private val config: SocketMessageConfig,
    private val manager: APSocketManager,
    private val message: BaseRequestData,
    private val client: LocalWebSocketClient<BaseResponseData>
) : WifiOprater.ConnectListener {
    override fun onConnected() {
        Logger.d("APSocketManager", "joined ${config.ssid}, connected ${client.isConnected()}")
        manager.sendMessageToSocket(message, config)
    }

    override fun onConnectFailed() {
        Logger.w("APSocketManager", "could not join ${config.ssid}")
    }

    override fun onUnavailable() {
        Logger.w("APSocketManager", "Wi-Fi unavailable for ${config.ssid}")
    }
}
