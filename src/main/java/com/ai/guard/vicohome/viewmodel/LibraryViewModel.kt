/*
 * Loads and submits user feedback for one library entry through ApiClient. Each request runs on
 * the IO scheduler and delivers its result on the main thread, where the LiveData fields are set.
 * uploadFeedbackInfo reports success or failure through mUploadFeedbackData. loadFeedbackInfo
 * publishes the options to display, with a flag, to mFeedbackData and the saved remark to
 * mFeedBackOtherData.
 */
package com.ai.guard.vicohome.viewmodel

import android.app.Application
import android.util.Pair
import androidx.lifecycle.MutableLiveData
import com.belvovia.common.utils.LogUtils
import com.ai.addx.model.request.LibraryFeedbackEntry
import com.ai.addx.model.response.BaseResponse
import com.ai.addx.model.response.LibraryFeedbackResponse
import com.ai.addxbase.AccountManager
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxbase.util.ToastUtils
import com.ai.addxnet.ApiClient
import com.ai.addxnet.HttpSubscriber
import com.ai.addxsettings.manager.DeviceSettingHelper
import com.ai.guard.vicohome.R
import com.alibaba.fastjson.JSON
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class LibraryViewModel(application: Application) : RxViewModel(application) {
    /**
     * Holds the options to display and a flag that is true when the server reports this is not the
     * first feedback.
     */
    var mFeedbackData: MutableLiveData<Pair<List<LibraryFeedbackResponse.ItemBean?>, Boolean>> = MutableLiveData()
    var mFeedBackOtherData: MutableLiveData<String> = MutableLiveData()
    var mUploadFeedbackData: MutableLiveData<Boolean> = MutableLiveData()

    //上传反馈信息
    fun uploadFeedbackInfo(id: Int, code: List<Int>, remark: String?) {
        val entry = LibraryFeedbackEntry()
        entry.libraryId = id
        entry.codes = code
        entry.remark = remark
        // The current user's id is added here, so callers pass only the library id, the codes and
        // the remark.
        entry.userId = AccountManager.getInstance().userId
        LogUtils.df(sTAG, "updateResolution data : %s", JSON.toJSONString(entry))
        addSubscription(ApiClient.getInstance().uploadFeedbackInfo(entry)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpSubscriber<BaseResponse>() {
                    override fun doOnNext(baseResponse: BaseResponse) {
                        // A negative result counts as a failure, so observers receive false and no
                        // toast is shown.
                        if (baseResponse.result < 0) {
                            mUploadFeedbackData.setValue(false)
                        } else {
                            ToastUtils.showShort(R.string.library_feedback_success)
                            mUploadFeedbackData.setValue(true)
                        }
                    }

                    override fun doOnError(e: Throwable) {
                        // Observers receive false on a network error as well, so a waiting screen
                        // can always stop.
                        mUploadFeedbackData.setValue(false)
                        LogUtils.e(sTAG, "", e)
                    }
                }))
    }

    fun loadFeedbackInfo(id: Int) {
        val entry = LibraryFeedbackEntry()
        entry.libraryId = id
        LogUtils.df(sTAG, "updateResolution data : %s", JSON.toJSONString(entry))
        addSubscription(ApiClient.getInstance().getLibraryFeedback(entry)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpSubscriber<LibraryFeedbackResponse>() {
                    override fun doOnNext(baseResponse: LibraryFeedbackResponse) {
                        // A negative result only shows a toast and updates neither LiveData; a
                        // network error or null data likewise leaves both unchanged.
                        if (baseResponse.result < 0) {
                            ToastUtils.showShort(R.string.other_error_with_code)
                        } else {
                            val data = baseResponse.data
                            if (data != null) {
                                // Example: playOptions [a, b] and options [c] give [a, b, header,
                                // c] for a VIP user and [a, b] for everyone else.
                                val pair = Pair<List<LibraryFeedbackResponse.ItemBean?>, Boolean>(mutableListOf<LibraryFeedbackResponse.ItemBean?>().apply {
                                    data.playOptions?.let { this.addAll(it) }
                                    if (data.options != null) {
                                        // header item for the AI recognition options
                                        val item = LibraryFeedbackResponse.ItemBean()
                                        item.code = 0
                                        item.title = data.aiRecognitionTitle
                                        // The header and the AI options are added only for VIP
                                        // users; a non-VIP list holds only the playOptions.
                                        if (DeviceSettingHelper.isVip(null)) {
                                            this.addAll(listOf(item))
                                            this.addAll(data.options!!)
                                        }
                                    }
                                }, !baseResponse.data!!.isFirst())
                                // The option list is published before the remark, so its observers
                                // run first.
                                mFeedbackData.setValue(pair)
                                mFeedBackOtherData.setValue(data.remark)
                            }
                        }
                    }

                    override fun doOnError(e: Throwable) {
                        LogUtils.e(sTAG, "load feedback info error", e)
                    }
                }))
    }

    private val sTAG = "LibraryViewModel"
}
