package com.ai.addxbind.devicebind.bluetooth

import java.util.UUID

/**
 * What a camera waiting to be bound shows over Bluetooth LE: its advertisement carries, as
 * manufacturer data, START_AIC followed by its user serial number and its two-digit bind state;
 * its GATT service takes the bind text on WRITE_CHARACTERISTIC, in chunks, ended by END_OF_TEXT.
 */
object BleConstants {
    const val START_AIC = "00AIC"
    val SERVICE: UUID = UUID.fromString("0000a4b0-0000-1000-8000-00805f9b34fb")
    val WRITE_CHARACTERISTIC: UUID = UUID.fromString("0000a4b1-0000-1000-8000-00805f9b34fb")
    const val CHUNK = 20
    const val END_OF_TEXT = '\n'
}
