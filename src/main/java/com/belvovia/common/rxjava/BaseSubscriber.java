package com.belvovia.common.rxjava;

import com.belvovia.common.utils.LogUtils;

import rx.Subscriber;

/**
 * Subscriber with the app's two hooks: doOnNext for each item and doOnError for a failure.
 * Completion needs no handling.
 */
public abstract class BaseSubscriber<T> extends Subscriber<T> {
    private static final String TAG = "BaseSubscriber";

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        LogUtils.e(TAG, "request failed", e);
        doOnError(e);
    }

    @Override
    public void onNext(T t) {
        doOnNext(t);
    }

    public abstract void doOnNext(T t);

    public abstract void doOnError(Throwable e);
}
