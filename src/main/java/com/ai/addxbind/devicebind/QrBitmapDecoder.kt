package com.ai.addxbind.devicebind

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

/** Turns the QR pictures the cloud sends (Base64 of a PNG) into bitmaps. */
internal object QrBitmapDecoder {
    /** Null when the text is not Base64 of a picture. */
    fun parseBitmapFromBase64(base64: String): Bitmap? {
        return try {
            val bytes = Base64.decode(base64, Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
