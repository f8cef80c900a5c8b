package com.ai.addxbind.devicebind.model

import java.io.Serializable

/**
 * A camera found on the local network: the JSON it answers the app's discovery probe with
 * (magic "aaffxx" marks a camera of this kind). net holds the same flags as the Bluetooth
 * advertisement's cable state: 1 Wi-Fi supported, 2 cable supported, 4 cable plugged in,
 * 8 online over the cable. ip and port are where the camera takes its bind text.
 */
class WireDeviceModel : Serializable {
    var magic: String? = null
    var userSn: String? = null
    var net: Int? = null
    var localIcon: String? = null
    var customModel: String? = null
    var wiredMac: String? = null
    var wirelessMac: String? = null
    var ip: String? = null
    var port: Int = 0

    private fun flag(bit: Int) = net?.let { it and bit == bit } ?: false

    fun surpportWireLess(): Boolean = flag(1)

    fun supportCable(): Boolean = flag(2)

    fun cableEnabled(): Boolean = flag(4)

    fun isNetoworkEnabled(): Boolean = flag(8)

    override fun toString(): String {
        return "userSn = $userSn model = $customModel net = $net ip = $ip:$port wiredMac = $wiredMac wirelessMac = $wirelessMac"
    }
}
