/*
 * Private log tag used only by code in this file.
 */
@file:JvmName("WifiToolsKt")

package com.ai.addxbind.devicebind.bluetooth

private const val TAG: String = "WifiTools"
