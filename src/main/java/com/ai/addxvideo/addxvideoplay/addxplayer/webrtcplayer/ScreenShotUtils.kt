package com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer

import android.graphics.Bitmap
import com.ai.addxbase.DirManager
import java.io.File
import java.io.FileOutputStream

/**
 * Saves live pictures.
 */
object ScreenShotUtils {
    /** Writes the picture as a JPEG into the image folder and returns its path. */
    @JvmStatic
    fun saveBitmapToJpg(bitmap: Bitmap): String {
        val file = File(DirManager.getInstance().getImagePath(), "live_shot_" + System.currentTimeMillis() + ".jpg")
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.absolutePath
    }
}
