package com.ai.addxnet;

import com.belvovia.common.Const;
import com.belvovia.common.utils.LogUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.HttpException;
import rx.Subscriber;

/**
 * Subscriber of cloud calls that reports failures as a code and message: the HTTP status of a
 * refused request (negated), else Const.ResponseCode.UNKNOWN_ERROR for a failed connection (unless
 * onTimeOut or onNetworkException handles it). An
 * answer goes to doOnNext whatever its result; the caller reads the result.
 */
public abstract class ResponseSubscriber<T> extends Subscriber<T> {
    private static final String TAG = "ResponseSubscriber";

    @Override
    public void onCompleted() {
    }

    @Override
    public void onNext(T t) {
        doOnNext(t);
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof SocketTimeoutException ? onTimeOut() : e instanceof IOException && onNetworkException()) {
            return;
        }
        doOnError(e);
    }

    /** The request timed out; true when handled here (doOnError is then skipped). */
    public boolean onTimeOut() {
        return false;
    }

    /** The cloud could not be reached; true when handled here (doOnError is then skipped). */
    public boolean onNetworkException() {
        return false;
    }

    /** The call failed; by default handed on as a code and message (doOnError(int, String)). */
    public void doOnError(Throwable e) {
        LogUtils.e(TAG, "request failed", e);
        if (e instanceof HttpException) {
            doOnError(-((HttpException) e).code(), e.getMessage());
        } else {
            doOnError(Const.ResponseCode.UNKNOWN_ERROR, e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    public abstract void doOnNext(T t);

    /** The call failed; nothing happens unless overridden. */
    public void doOnError(int code, String msg) {
    }
}
