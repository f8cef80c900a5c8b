/*
 * Renders an activity's whole window into an ARGB_8888 bitmap, saves it as a PNG at quality 100
 * after creating any missing parent folders, and returns the same file.
 */
package com.ai.guard.vicohome.launch

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import java.io.File
import java.io.FileOutputStream

/** Draws the activity's decor view into a Bitmap and writes it as PNG (needs @GraphicsMode(NATIVE)). */
object Screenshots {
    fun capture(activity: Activity, file: File): File {
        val root: View = activity.window.decorView
        val w = root.width.takeIf { it > 0 } ?: activity.resources.displayMetrics.widthPixels
        val h = root.height.takeIf { it > 0 } ?: activity.resources.displayMetrics.heightPixels
        // A decor view that was never laid out has width 0, so it is first measured and laid out
        // at the display size. For example, the launch config of 360dp at xhdpi gives a 720-pixel
        // width.
        if (root.width == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, w, h)
        }
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.absoluteFile.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
