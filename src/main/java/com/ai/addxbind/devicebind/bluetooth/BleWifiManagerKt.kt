/*
 * Sets the JVM class name and holds a private log tag.
 */
@file:JvmName("BleWifiManagerKt")

package com.ai.addxbind.devicebind.bluetooth

private const val TAG: String = "BleWifiManager"
