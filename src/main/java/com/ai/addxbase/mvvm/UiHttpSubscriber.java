package com.ai.addxbase.mvvm;

import com.ai.addxbase.R;
import com.ai.addxbase.util.ToastUtils;
import com.ai.addxnet.HttpSubscriber;

/**
 * HttpSubscriber of a call a screen waits for: a timeout or an unreachable cloud is also shown to
 * the user (a toast) before doOnError runs.
 */
public abstract class UiHttpSubscriber<T> extends HttpSubscriber<T> {
    @Override
    public boolean onTimeOut() {
        ToastUtils.showShort(R.string.request_timeout_and_try);
        return false;
    }

    @Override
    public boolean onNetworkException() {
        ToastUtils.showShort(R.string.phone_no_net);
        return false;
    }
}
