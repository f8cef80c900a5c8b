/*
 * Provides one shared entry point for the car re-identification label calls on ApiClient, and
 * delivers each result to a caller-supplied CallBack. Each public method gets an observable from
 * ApiClient, runs the request on the RxJava io scheduler and switches to the Android main thread
 * before a private subscriber forwards the outcome, so CallBack methods run on the main thread.
 * Most methods build a fresh request entry with a single field filled in. Delete, mark and merge
 * all go through the same updateCarMarks endpoint and differ only in which field of
 * UpdateCarMarkEntry they set. Apart from the lazily created instance, the class keeps no state
 * between calls.
 */
package com.ai.addxbase

import com.ai.addx.model.request.BaseEntry
import com.ai.addx.model.request.CarReIdBean
import com.ai.addx.model.request.UpdateCarLabelEntry
import com.ai.addx.model.request.UpdateCarMarkEntry
import com.ai.addx.model.request.UpdateCarMarkEntry.Merges
import com.ai.addx.model.request.UpdateCarPushedEntry
import com.ai.addx.model.response.BaseResponse
import com.ai.addx.model.response.CarMarkLabelResponse
import com.ai.addxnet.ApiClient
import com.ai.addxnet.ResponseSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CarRecognizeCore {


    companion object {
        /**
         * The first access builds the object under a lock, and every later access returns that
         * same object.
         */
        val instance: CarRecognizeCore by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            CarRecognizeCore()
        }
    }


    /**
     * 获取重识别标记列表
     */
    fun getAllCarReidList(callBack: CallBack<ArrayList<CarReIdBean>>) {
        // The request is an empty BaseEntry. ReIdListSubscriber hands back only the data list, not
        // the whole response.
        ApiClient.getInstance().queryCarMarks(BaseEntry())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ReIdListSubscriber(callBack))
    }


    /**
     * 上报重识别标签
     */
    fun updateReidCarLabelPushed(labelIds: ArrayList<String>, callBack: CallBack<BaseResponse>) {
        // Only labelIds is set on the new entry. The caller's list is assigned directly rather
        // than copied here.
        val entry = UpdateCarPushedEntry().apply {
            this.labelIds = labelIds
        }
        ApiClient.getInstance().updatePushedCarMark(entry)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(PushedLabelSubscriber(callBack))
    }

    /**
     * 删除重识别标签图片
     */
    fun deleteReidCarImage(
        deleteLabelImages: HashMap<String, ArrayList<String>>,
        callBack: CallBack<BaseResponse>,
    ) {
        // Only deleteLabelImages is filled in. This makes the request different from the label
        // delete, mark and merge requests, which use the same endpoint.
        val entry = UpdateCarMarkEntry().apply {
            this.deleteLabelImages = deleteLabelImages
        }
        ApiClient.getInstance().updateCarMarks(entry)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DeleteImageSubscriber(callBack))
    }

    /**
     * 删除重识别标签
     */
    fun deleteReidCarLabel(merges: ArrayList<String>, callBack: CallBack<BaseResponse>) {
        val entry = UpdateCarMarkEntry().apply {
            // The list passed in as merges is stored as deleteLabelIds, not as the merges field
            // that mergeReidCarLabel fills.
            this.deleteLabelIds = merges
        }
        ApiClient.getInstance().updateCarMarks(entry)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DeleteLabelSubscriber(callBack))
    }

    /**
     * 标记重识别标签
     */
    fun markReidCarLabel(markLabelIds: ArrayList<String>, callBack: CallBack<BaseResponse>) {
        val entry = UpdateCarMarkEntry().apply {
            this.markLabelIds = markLabelIds
        }
        ApiClient.getInstance().updateCarMarks(entry)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MarkLabelSubscriber(callBack))
    }


    /**
     * 更新重识别标签名称
     */
    fun updateReidCarLabelName(labelName: String, labelId: String?, callBack: CallBack<BaseResponse>) {
        val entry = UpdateCarLabelEntry().apply {
            this.labelName = labelName
            // labelId may be null, and it is passed through unchanged.
            this.labelId = labelId

        }
        ApiClient.getInstance().updateCarMarkName(entry)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(LabelNameSubscriber(callBack))
    }


    /**
     * 合并重识别标签
     */
    fun mergeReidCarLabel(merges: ArrayList<Merges>, callBack: CallBack<BaseResponse>) {
        val entry = UpdateCarMarkEntry().apply {
            // Merges items come from UpdateCarMarkEntry and are sent as they are, in a single
            // request.
            this.merges = merges
        }
        ApiClient.getInstance().updateCarMarks(entry)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MergeLabelSubscriber(callBack))
    }



    /**
     * 更新重识别标记
     */
    fun updateCarMarks(baseEntry: UpdateCarMarkEntry, callBack: CallBack<BaseResponse>) {
        // Sends the caller's entry unchanged. This lets several kinds of change share one request
        // instead of one call per change.
        ApiClient.getInstance().updateCarMarks(baseEntry)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(UpdateMarksSubscriber(callBack))
    }

    /**
     * 查询未上报重识别标签
     */
    fun queryNotPushedReId(callBack: CallBack<ArrayList<CarReIdBean>>) {
        // Works like getAllCarReidList but uses the not-pushed query, and its result is unwrapped
        // by the matching list subscriber.
        ApiClient.getInstance().queryNotPushedCarMark(BaseEntry())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NotPushedReIdSubscriber(callBack))
    }


    /**
     * The plain-response subscribers forward doOnError's code and msg to onError. From doOnNext
     * they pass result, msg and the whole BaseResponse as the success payload.
     */
    private class PushedLabelSubscriber(private val callBack: CallBack<BaseResponse>) : ResponseSubscriber<BaseResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code, msg)
        }

        override fun doOnNext(response: BaseResponse) {
            callBack.onSuccess(response.result, response.msg, response)
        }
    }

    /**
     * Same forwarding as PushedLabelSubscriber, used for markReidCarLabel.
     */
    private class MarkLabelSubscriber(private val callBack: CallBack<BaseResponse>) : ResponseSubscriber<BaseResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code, msg)
        }

        override fun doOnNext(response: BaseResponse) {
            callBack.onSuccess(response.result, response.msg, response)
        }
    }

    /**
     * Same forwarding, used for deleteReidCarImage.
     */
    private class DeleteImageSubscriber(private val callBack: CallBack<BaseResponse>) : ResponseSubscriber<BaseResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code, msg)
        }

        override fun doOnNext(response: BaseResponse) {
            callBack.onSuccess(response.result, response.msg, response)
        }
    }


    /**
     * Same forwarding, used for deleteReidCarLabel.
     */
    private class DeleteLabelSubscriber(private val callBack: CallBack<BaseResponse>) : ResponseSubscriber<BaseResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code, msg)
        }

        override fun doOnNext(response: BaseResponse) {
            callBack.onSuccess(response.result, response.msg, response)
        }
    }

    /**
     * Converts a CarMarkLabelResponse into the ArrayList<CarReIdBean> that the caller's CallBack
     * expects.
     */
    private class NotPushedReIdSubscriber(private val callBack: CallBack<ArrayList<CarReIdBean>>) : ResponseSubscriber<CarMarkLabelResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code, msg)
        }

        override fun doOnNext(response: CarMarkLabelResponse) {
            // When data is null, this method calls neither onSuccess nor onError, so the caller
            // hears nothing from this response.
            response.data?.let {
                callBack.onSuccess(response.result, response.msg, it)
            }
        }
    }

    /**
     * Same forwarding, used for mergeReidCarLabel.
     */
    private class MergeLabelSubscriber(private val callBack: CallBack<BaseResponse>) : ResponseSubscriber<BaseResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code, msg)
        }

        override fun doOnNext(response: BaseResponse) {
            callBack.onSuccess(response.result, response.msg, response)
        }
    }

    /**
     * Same forwarding, used for updateReidCarLabelName.
     */
    private class LabelNameSubscriber(private val callBack: CallBack<BaseResponse>) : ResponseSubscriber<BaseResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code, msg)
        }
        override fun doOnNext(response: BaseResponse) {
            callBack.onSuccess(response.result, response.msg, response)
        }
    }

    /**
     * Same forwarding, used for updateCarMarks with a caller-built entry.
     */
    private class UpdateMarksSubscriber(private val callBack: CallBack<BaseResponse>) : ResponseSubscriber<BaseResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code, msg)
        }
        override fun doOnNext(response: BaseResponse) {
            callBack.onSuccess(response.result, response.msg, response)
        }
    }


    /**
     * Unwraps the full list query. It takes the same approach as NotPushedReIdSubscriber,
     * including skipping the callback when data is null.
     */
    private class ReIdListSubscriber(private val callBack: CallBack<ArrayList<CarReIdBean>>) : ResponseSubscriber<CarMarkLabelResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code, msg)
        }
        override fun doOnNext(response: CarMarkLabelResponse) {
            response.data?.let {
                callBack.onSuccess(response.result, response.msg, it)
            }

        }
    }
}
