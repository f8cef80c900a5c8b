package com.ai.addxbase.mvvm;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

/**
 * A MutableLiveData whose observers see every value: postValue hands each value to the main thread
 * on its own, where plain LiveData keeps only the last of values posted in a row (a pay flow posts
 * "started" and "paid" back to back, and both must be seen).
 */
public class ObserveredLiveData<T> extends MutableLiveData<T> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void postValue(T value) {
        mainHandler.post(() -> setValue(value));
    }
}
