package com.belvovia.common.rxjava;

import rx.Subscriber;

/** Subscriber that hands each value to doOnNext and any failure to doOnError. */
public abstract class BaseObserver<T> extends Subscriber<T> {

    public abstract void doOnNext(T t);

    public abstract void doOnError(Throwable e);

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        doOnError(e);
    }

    @Override
    public void onNext(T t) {
        doOnNext(t);
    }
}
