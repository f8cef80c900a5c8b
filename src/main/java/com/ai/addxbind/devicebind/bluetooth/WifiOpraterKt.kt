/*
 * Shared log tag and the Wi-Fi security type codes.
 */
@file:JvmName("WifiOpraterKt")

package com.ai.addxbind.devicebind.bluetooth

internal const val TAG: String = "WifiOprater"

//无密码
internal const val WIFICIPHER_NOPASS = 0

//WEP
internal const val WIFICIPHER_WEP = 1

//WPA，WPA2
internal const val WIFICIPHER_WPA = 2
