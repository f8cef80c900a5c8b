/*
 * Walks the public DCIM, Pictures and Download folders, with their subfolders, for picture files,
 * and shows them as square thumbnails, newest last-modified first. It returns the tapped file's
 * absolute path as the result. One lazily built list backs both the adapter and the click handler,
 * so a grid position maps straight to a file.
 */
package com.ai.addxsettings.ui.share

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxsettings.R
import java.io.File

/**
 * The phone's pictures (camera, screenshots and saved pictures, newest first); the one picked goes
 * back to the caller as a file path ("EXTRA_MEDIA_URI"), e.g. a QR code to read.
 */
class AlbumActivity : BaseToolBarActivity() {
    /**
     * Lazy: the storage walk runs once, on first read, and later reads reuse this list, so a
     * clicked position matches the cell drawn.
     */
    private val pictures: List<File> by lazy { findPictures() }

    override fun getLayoutId(): Int = R.layout.activity_album

    override fun getToolBarTitle(): String = getString(R.string.album)

    override fun initView() {
        super.initView()
        val grid = findViewById<GridView>(R.id.gv_album)
        // With no pictures the grid shows this text instead.
        grid.emptyView = findViewById<TextView>(R.id.tv_album_empty)
        grid.adapter = PictureAdapter()
        grid.setOnItemClickListener { _, _, position, _ ->
            setResult(RESULT_OK, Intent().putExtra("EXTRA_MEDIA_URI", pictures[position].absolutePath))
            finish()
        }
    }

    private fun findPictures(): List<File> {
        val folders = listOf(Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DOWNLOADS)
            .map { Environment.getExternalStoragePublicDirectory(it) }
        // Files from all three folders are merged before the one sort, so the order runs across
        // folders, not folder by folder.
        return folders.flatMap { folder -> folder.walkTopDown().filter { it.isFile && isPicture(it) }.toList() }
            .sortedByDescending { it.lastModified() }
    }

    /**
     * Only the extension decides, ignoring case: "PHOTO.JPG" counts, and a picture without an
     * extension does not.
     */
    private fun isPicture(file: File): Boolean =
        file.extension.lowercase() in setOf("jpg", "jpeg", "png", "webp", "bmp")

    private inner class PictureAdapter : BaseAdapter() {
        override fun getCount(): Int = pictures.size

        override fun getItem(position: Int): File = pictures[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Cells are a third of the screen width on each side.
            val size = resources.displayMetrics.widthPixels / 3
            val image = convertView as? ImageView ?: ImageView(parent.context).apply {
                layoutParams = AbsListView.LayoutParams(size, size)
                scaleType = ImageView.ScaleType.CENTER_CROP
            }
            // A sample size of 4 decodes a quarter of the width and height: a 4000x3000 photo
            // becomes 1000x750, one sixteenth of the pixels.
            val options = BitmapFactory.Options().apply { inSampleSize = 4 }
            // decodeFile returns null for a file it cannot read, which leaves the cell blank.
            image.setImageBitmap(BitmapFactory.decodeFile(pictures[position].absolutePath, options))
            return image
        }
    }
}
