package com.ai.addxbase

import rx.Observable

/** Waiting in a coroutine for an rx.Observable (the cloud calls). */
object RxCoroutines {
    /** The first item the observable emits, or null when it fails: RxCoroutineHelper.await. */
    suspend fun <T> Observable<T>.await(): T? = RxCoroutineHelper.await(this)
}
