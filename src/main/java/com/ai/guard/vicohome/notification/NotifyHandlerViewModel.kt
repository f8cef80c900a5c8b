/*
 * Fetches one library record from the backend, either by trace id or by numeric library id, and
 * publishes the outcome on a single LiveData. Both request methods run the call on the IO
 * scheduler, pass the subscription to addSubscription, and post a State along with the response
 * (null on error) and the caller's Bundle. The observer can use that Bundle to continue with the
 * context the request was made in.
 */
package com.ai.guard.vicohome.notification

import android.app.Application
import android.os.Bundle
import android.util.Pair
import androidx.lifecycle.MutableLiveData
import com.ai.addx.model.request.LibraryIdEntry
import com.ai.addx.model.request.TraceIdEntry
import com.ai.addx.model.response.BaseResponse
import com.ai.addx.model.response.SingleLibraryResponse
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxnet.ApiClient
import com.ai.addxnet.HttpSubscriber
import rx.schedulers.Schedulers

class NotifyHandlerViewModel(application: Application) : RxViewModel(application) {

    /**
     * The outer Pair's first value is the State. The inner Pair holds the response, which is null
     * for ERROR_INTERNAL, and the Bundle passed to the request, handed back as it was.
     */
    var notifyState: MutableLiveData<Pair<State, Pair<BaseResponse?, Bundle>>> =
        MutableLiveData()

    /**
     * ERROR_INTERNAL is posted only from doOnError and GET_LIBRARY_SUCCESS only from doOnNext.
     */
    enum class State {
        ERROR_INTERNAL, GET_LIBRARY_SUCCESS
    }

    fun getSingleLibraryByTraceId(traceId: String, bundle: Bundle) {
        val traceIdEntry = TraceIdEntry(traceId)
        // No observeOn is applied, so the callbacks may run on an IO thread; postValue is used
        // because, unlike setValue, it may be called off the main thread.
        addSubscription(ApiClient.getInstance().getLibraryByTraceId(traceIdEntry)
            .subscribeOn(Schedulers.io())
            .subscribe(
                object : HttpSubscriber<SingleLibraryResponse>() {
                    override fun doOnError(e: Throwable) {
                        e.printStackTrace()
                        // On failure the response slot is null, but the bundle is still delivered
                        // so the observer knows which request failed.
                        notifyState.postValue(Pair(State.ERROR_INTERNAL, Pair(null, bundle)))
                    }

                    override fun doOnNext(libraryResponse: SingleLibraryResponse) {
                        notifyState.postValue(Pair(State.GET_LIBRARY_SUCCESS, Pair(libraryResponse, bundle)))
                    }
                })
        )
    }

    fun getSingleLibraryByLibraryId(libraryId: Int, bundle: Bundle) {
        val libraryIdEntry = LibraryIdEntry(libraryId)
        // Follows the same flow and posts the same states as getSingleLibraryByTraceId; only the
        // request entry differs.
        addSubscription(ApiClient.getInstance().getLibraryByLibraryId(libraryIdEntry)
            .subscribeOn(Schedulers.io())
            .subscribe(object : HttpSubscriber<SingleLibraryResponse>() {
                override fun doOnError(e: Throwable) {
                    e.printStackTrace()
                    notifyState.postValue(Pair(State.ERROR_INTERNAL, Pair(null, bundle)))
                }

                override fun doOnNext(libraryResponse: SingleLibraryResponse) {
                    notifyState.postValue(Pair(State.GET_LIBRARY_SUCCESS, Pair(libraryResponse, bundle)))
                }
            })
        )
    }
}
