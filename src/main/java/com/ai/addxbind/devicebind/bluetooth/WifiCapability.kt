package com.ai.addxbind.devicebind.bluetooth

//客户端连接wifi能力数据
enum class WifiCapability{
    /**
     * Ways a client can authenticate when joining a network.
     */
    WIFI_CIPHER_WEP,
    //=WPA-PSK || WPA2-PSK
    WIFI_CIPHER_WPA,
    //=OPEN
    WIFI_CIPHER_NO_PASS,
}
