package com.ai.addxbase

import com.belvovia.common.utils.Logger
import kotlinx.coroutines.suspendCancellableCoroutine
import rx.Observable
import rx.schedulers.Schedulers
import kotlin.coroutines.resume

/** Cloud calls (rx Observables) awaited from a coroutine. */
object RxCoroutineHelper {
    /**
     * The first answer of the call, made on an io thread; null when the call failed. Cancelling
     * the coroutine drops the call.
     */
    suspend fun <T> await(observable: Observable<T>): T? = suspendCancellableCoroutine { job ->
        val subscription = observable.subscribeOn(Schedulers.io()).first().subscribe({ value ->
            if (job.isActive) job.resume(value)
        }, { error ->
            Logger.e("RxCoroutineHelper", "call failed", error)
            if (job.isActive) job.resume(null)
        })
        job.invokeOnCancellation { subscription.unsubscribe() }
    }
}
