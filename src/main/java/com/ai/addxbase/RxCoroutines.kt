package com.ai.addxbase

import kotlinx.coroutines.suspendCancellableCoroutine
import rx.Observable
import rx.schedulers.Schedulers
import kotlin.coroutines.resume

/** Waiting in a coroutine for an rx.Observable (the cloud calls). */
object RxCoroutines {
    /**
     * The first item the observable emits, run on an io thread; null when it fails or ends
     * without one. Cancelling the coroutine unsubscribes.
     */
    suspend fun <T> Observable<T>.await(): T? = suspendCancellableCoroutine { continuation ->
        val subscription = this.first()
            .subscribeOn(Schedulers.io())
            .subscribe({ continuation.resume(it) }, { continuation.resume(null) })
        continuation.invokeOnCancellation { subscription.unsubscribe() }
    }
}
