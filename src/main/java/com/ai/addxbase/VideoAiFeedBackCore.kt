/*
 * Sends and fetches user feedback for a video identified by a traceId, through one shared
 * instance. Each request runs on the IO scheduler and delivers on the main thread. Its
 * subscription is added to one composite, so cleared() cancels every pending request of every
 * caller. The nested subscribers turn a negative server result into onError and anything else into
 * onSuccess.
 */
package com.ai.addxbase

import com.ai.addx.model.request.LibraryFeedbackEntry
import com.ai.addx.model.response.BaseResponse
import com.ai.addx.model.response.LibraryFeedbackResponse
import com.ai.addx.model.response.QuestionFeedBackBean
import com.ai.addxnet.ApiClient
import com.ai.addxnet.ResponseSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class VideoAiFeedBackCore {

    private var mSubscription = CompositeSubscription()

    /**
     * Unsubscribes and drops all tracked requests, so their callbacks no longer fire; the
     * composite stays usable for later calls.
     */
    fun cleared(){
        mSubscription.clear()
    }

    /**
     * Only this request carries the current user's id, read from UserManager at call time.
     */
    fun commitVideoFeedback(
        traceId: String,
        reasionCode: List<Int>,
        remark: String?,
        callBack: CallBack<String>
    ) {
        LibraryFeedbackEntry().apply {
            this.traceId = traceId
            this.codes = reasionCode
            this.remark = remark
            this.userId = UserManager.getInstance().userId
        }.let {
            ApiClient.getInstance().uploadFeedbackInfo(it)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(FeedbackCommitCallback(callBack)).also {
                    mSubscription.add(it)
                }
        }
    }

    /**
     * The entry holds only the traceId; the reply reaches callBack as a QuestionFeedBackBean.
     */
    fun fetchVideoFeedbackList(traceId: String,callBack: CallBack<QuestionFeedBackBean>) {
        LibraryFeedbackEntry().apply {
            this.traceId = traceId
        }.let {
            ApiClient.getInstance().getLibraryFeedback(it)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(FeedbackListCallback(callBack)).also {
                    mSubscription.add(it)
                }
        }
    }


    companion object{
        /**
         * Created on first access under a lock, so concurrent first callers share one instance.
         */
        val sInstance: VideoAiFeedBackCore by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            VideoAiFeedBackCore()
        }
    }

    class FeedbackCommitCallback(private val callBack: CallBack<String>) :
        ResponseSubscriber<BaseResponse>() {
        override fun doOnError(i: Int, msg: String) {
            callBack.onError(i, msg)
        }

        override fun doOnNext(baseResponse: BaseResponse) {
            // For example, result -2 calls onError(-2, msg), while 0 calls onSuccess with an empty
            // payload.
            if(baseResponse.result < 0){
                callBack.onError(baseResponse.result, baseResponse.msg);
            }else {
                callBack.onSuccess(baseResponse.result, baseResponse.msg, "")
            }
        }
    }


    class FeedbackListCallback(private val callBack: CallBack<QuestionFeedBackBean>) :
        ResponseSubscriber<LibraryFeedbackResponse>() {
        override fun doOnError(e: Throwable) {
            callBack.onError(-1, e.toString())
        }

        override fun doOnNext(baseResponse: LibraryFeedbackResponse) {
            if(baseResponse.result < 0){
                callBack.onError(baseResponse.result, baseResponse.msg)
            }else {
                // A non-negative result with null data invokes neither callback.
                baseResponse.data?.let { callBack.onSuccess(baseResponse.result, baseResponse.msg, it) }
            }
        }
    }
}
