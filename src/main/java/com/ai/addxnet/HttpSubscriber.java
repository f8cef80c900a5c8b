package com.ai.addxnet;

import android.content.Context;
import android.content.Intent;

import com.ai.addx.model.response.BaseResponse;
import com.ai.addxbase.A4xContext;
import com.belvovia.common.Const;
import com.belvovia.common.utils.LogUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;

import rx.Subscriber;

/**
 * Subscriber of cloud calls. A response whose result says the login is no longer valid
 * (not logged in, expired, signed in on another device, token missing) goes to logoutWhenError
 * instead of doOnNext; by default that tells LoginExpiredReceiver, which signs the user out. A
 * failure goes to onTimeOut or onNetworkException first; when those return false, doOnError.
 */
public abstract class HttpSubscriber<T> extends Subscriber<T> {
    private static final String TAG = "HttpSubscriber";

    @Override
    public void onCompleted() {
    }

    @Override
    public void onNext(T t) {
        if (t instanceof BaseResponse && isLoginInvalid(((BaseResponse) t).getResult())) {
            logoutWhenError(((BaseResponse) t).getResult());
            return;
        }
        doOnNext(t);
    }

    @Override
    public void onError(Throwable e) {
        LogUtils.e(TAG, "request failed", e);
        boolean handled;
        if (e instanceof SocketTimeoutException) {
            handled = onTimeOut();
        } else if (e instanceof IOException) {
            handled = onNetworkException();
        } else {
            handled = false;
        }
        if (!handled) {
            doOnError(e);
        }
    }

    public abstract void doOnNext(T t);

    public void doOnError(Throwable e) {
    }

    /** The request timed out; true when handled here (doOnError is then skipped). */
    public boolean onTimeOut() {
        return false;
    }

    /** The cloud could not be reached; true when handled here (doOnError is then skipped). */
    public boolean onNetworkException() {
        return false;
    }

    /** The login is no longer valid: tells LoginExpiredReceiver (extra "data" = the result). */
    public void logoutWhenError(int result) {
        Context context = A4xContext.getInstance().getmContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context.getPackageName() + "." + Const.Broadcast.ACTION_TOKEN_EXPIRE_SUFFIX);
        intent.setPackage(context.getPackageName());
        intent.putExtra("data", result);
        context.sendBroadcast(intent);
    }

    static boolean isLoginInvalid(int result) {
        return result == Const.ResponseCode.NOT_LOGGED_IN
                || result == Const.ResponseCode.LOG_IN_EXPIRED
                || result == Const.ResponseCode.ACCOUNT_GET_KICKED
                || result == Const.ResponseCode.TOKEN_MISSING;
    }
}
