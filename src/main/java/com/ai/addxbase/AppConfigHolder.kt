package com.ai.addxbase

import com.ai.addxbase.RxCoroutines.await
import rx.Observable

/** Cloud calls awaited from a coroutine. */
object AppConfigHolder {
    /** The call's answer, or null when it failed. */
    suspend fun <T> await(observable: Observable<T>): T? = observable.await()
}
