/*
 * Opens the camera when the surface of its full-size SurfaceView is created, and releases it when
 * that surface is destroyed. Between the two, preview frames are decoded only while
 * setCanScan(true) holds. Frames are read from their luminance bytes and pictures from their ARGB
 * pixels, both through one reader limited to QR codes. When the normal search finds nothing in a
 * picture, the picture is tried again as a pure code image. Every attempt reports to the listener,
 * so scanning calls QRCodeNotFoundOnCamImage(false) for each frame without a code.
 */
package com.ai.addxscancode.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout
import com.belvovia.common.utils.Logger
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.LuminanceSource
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

/**
 * Reads QR codes (ZXing): from the camera preview while scanning is allowed (setCanScan), and from
 * a picture file (scanBitmap). Every read goes to the listener: the text, or that no code was found.
 */
@Suppress("DEPRECATION")
class QRCodeReaderView(context: Context) : FrameLayout(context), SurfaceHolder.Callback, Camera.PreviewCallback {

    interface OnQRCodeReadListener {
        /**
         * bytes and parameters are the preview frame and the camera settings; both are null for a
         * picture read.
         */
        fun onQRCodeRead(text: String?, bytes: ByteArray?, parameters: Camera.Parameters?)

        /** No code in a preview frame (isPic false) or in the chosen picture (isPic true). */
        fun QRCodeNotFoundOnCamImage(isPic: Boolean)

        /**
         * Called when no camera could be opened as the surface was created.
         */
        fun cameraNotFound()
    }

    private var mListener: OnQRCodeReadListener? = null
    private var mCamera: Camera? = null
    @Volatile
    private var mCanScan = false
    private val mReader = MultiFormatReader().apply {
        setHints(mapOf(DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE), DecodeHintType.TRY_HARDER to true))
    }

    init {
        val surface = SurfaceView(context)
        addView(surface, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        surface.holder.addCallback(this)
    }

    fun setOnQRCodeReadListener(listener: OnQRCodeReadListener) {
        mListener = listener
    }

    fun setCanScan(canScan: Boolean) {
        mCanScan = canScan
    }

    /** Reads the QR code of the picture at path. */
    fun scanBitmap(path: String?) {
        // A null path, or a file that cannot be decoded to a bitmap, leaves text null and is
        // reported as not found.
        val bitmap = path?.let { BitmapFactory.decodeFile(it) }
        val text = bitmap?.let { luminance(it) }?.let { decode(it) ?: decodePure(it) }
        if (text == null) {
            mListener?.QRCodeNotFoundOnCamImage(true)
        } else {
            mListener?.onQRCodeRead(text, null, null)
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        try {
            // Camera.open() returns null when there is no back-facing camera; that case and a
            // thrown failure both end in cameraNotFound.
            mCamera = Camera.open()
            mCamera?.apply {
                setPreviewDisplay(holder)
                setPreviewCallback(this@QRCodeReaderView)
                startPreview()
            }
        } catch (e: RuntimeException) {
            Logger.e("QRCodeReaderView", "no camera", e)
            mCamera?.release()
            mCamera = null
        }
        if (mCamera == null) {
            mListener?.cameraNotFound()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        mCamera?.apply {
            // The callback is cleared before the preview stops and the camera is released, so no
            // further frames are delivered.
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        mCamera = null
    }

    override fun onPreviewFrame(data: ByteArray?, camera: Camera) {
        if (!mCanScan || data == null) return
        val parameters = camera.parameters
        val size = parameters.previewSize
        // The default NV21 frame starts with a width × height luminance plane, which is all this
        // source reads; the whole frame is searched, unmirrored.
        val text = decode(PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))
        if (text == null) {
            mListener?.QRCodeNotFoundOnCamImage(false)
        } else {
            mListener?.onQRCodeRead(text, data, parameters)
        }
    }

    private fun luminance(bitmap: Bitmap): LuminanceSource {
        // One ARGB int per pixel with a row stride of the bitmap width; a 640 × 480 picture gives
        // 307,200 ints.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
    }

    /** A picture of the code alone (as a saved share code is), read whole: the search finds no code in some of them. */
    private fun decodePure(source: LuminanceSource): String? {
        return try {
            QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.PURE_BARCODE to true)).text
        } catch (e: ReaderException) {
            null
        }
    }

    private fun decode(source: LuminanceSource): String? {
        return try {
            mReader.decodeWithState(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: ReaderException) {
            null
        } finally {
            // decodeWithState keeps state between calls, so the shared reader is reset after every
            // attempt, whether or not a code was found.
            mReader.reset()
        }
    }
}
