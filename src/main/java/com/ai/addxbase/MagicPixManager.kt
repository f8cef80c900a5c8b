/*
 * Runs a bitmap through the AI SDK image enhancer and reports the enhanced picture, and asks the
 * server which AI features this device model and SDK version support. The enhancer's result code
 * goes to onImageProcessed, whose sign picks the outcome. The capability query runs on the IO
 * thread and calls back on the main thread. Its subscription is kept in a shared
 * CompositeSubscription so that cleared() can cancel it, and every caller shares the one instance
 * from sInstance.
 */
package com.ai.addxbase

import android.graphics.Bitmap
import android.os.Build
import com.a4x.ai.AiSdk
import com.belvovia.common.utils.ImageUtils
import com.ai.addx.model.MagicPixBean
import com.ai.addx.model.request.AiCapabilityEntry
import com.ai.addx.model.response.AiCapabilityResponse
import com.ai.addxnet.ApiClient
import com.ai.addxnet.ResponseSubscriber
import kotlin.LazyThreadSafetyMode
import kotlin.jvm.internal.Ref
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class MagicPixManager {

    companion object {
        /**
         * Created on first access under a lock, so every caller shares one instance and one
         * subscription set.
         */
        val sInstance: MagicPixManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            MagicPixManager()
        }

        /**
         * The sign of code decides the outcome: code 1 decodes byte with the reported width and
         * height into a new bitmap, code 0 hands back the unchanged input bitmap, and code -1
         * reports an error with no bitmap.
         */
        private fun onImageProcessed(
            resultBitmap: Ref.ObjectRef<Bitmap>, callBack: CallBack<Bitmap>,
            bitmap: Bitmap, byte: ByteArray, width: Int, height: Int, code: Int
        ) {
            if (code > 0) {
                val magicBitmap = ImageUtils.byteArrayToBitmap(byte, width, height)
                resultBitmap.element = magicBitmap
                callBack.onSuccess(code, "", magicBitmap)
            } else if (code == 0) {
                resultBitmap.element = bitmap
                callBack.onSuccess(code, "", bitmap)
            } else {
                callBack.onError(code, "magicPix convert fail")
            }
        }
    }

    /**
     * CompositeSubscription.clear() unsubscribes its members but keeps the set usable, so queries
     * added after cleared() are still tracked.
     */
    private var subscriptions: CompositeSubscription = CompositeSubscription()

    /**
     * Only capability queries are cancelled; image processing is not added to subscriptions and
     * keeps running.
     */
    fun cleared() {
        subscriptions.run {
            clear()
        }
    }

    /**
     * The result is decoded with the width and height the SDK passes back, not the input bitmap's
     * own size.
     */
    fun magicPixImage(bitmap: Bitmap, callBack: CallBack<Bitmap>) {
        val magicBitmap = Ref.ObjectRef<Bitmap>()
        AiSdk.imageEnhancer.processImage(
            ImageUtils.bitmapToByteArray(bitmap), bitmap.width, bitmap.height
        ) { byte, w, h, code ->
            onImageProcessed(magicBitmap, callBack, bitmap, byte, w, h, code)
        }
    }

    fun queryAiCapability(callBack: CallBack<MagicPixBean>) {
        val aiCapabilityEntry = AiCapabilityEntry()
        aiCapabilityEntry.setDeviceCode(Build.MODEL)
        aiCapabilityEntry.setA4xAiLibVersion(AiSdk.getVersion())
        // Network work runs on the IO scheduler, while CallBack methods are invoked on the main
        // thread.
        val subscription = ApiClient.getInstance().queryAiCapability(aiCapabilityEntry)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(AiCapabilityCallback(callBack))
        subscriptions.add(subscription)
    }

    private class AiCapabilityCallback(private val callBack: CallBack<MagicPixBean>) :
        ResponseSubscriber<AiCapabilityResponse>() {

        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code, msg)
        }

        /**
         * Result code and message are forwarded unchanged, so success here only means a reply
         * arrived, and only the magicPix part of data is passed on.
         */
        override fun doOnNext(info: AiCapabilityResponse) {
            val result = info.result
            val msg = info.msg
            val magicPixBean = info.data.magicPix
            callBack.onSuccess(result, msg, magicPixBean)
        }
    }
}
