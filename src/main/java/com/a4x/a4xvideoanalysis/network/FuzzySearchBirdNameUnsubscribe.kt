/*
 * Adapts an Rx subscription into a callable that cancels it when run.
 */
package com.a4x.a4xvideoanalysis.network

import rx.Subscription

private class FuzzySearchBirdNameUnsubscribe(private val subscribe: Subscription) : () -> Unit {
    override fun invoke() {
        subscribe.unsubscribe()
    }
}
