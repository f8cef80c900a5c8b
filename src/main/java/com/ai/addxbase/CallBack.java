package com.ai.addxbase;

/** Result of an SDK call (the settingcore cores): the cloud's result code, message and data. */
public interface CallBack<T> {
    void onSuccess(int code, String msg, T data);

    /** A result without data. */
    default void onSuccess(int code, String msg) {
        onSuccess(code, msg, null);
    }

    /** The call failed: the cloud's error code, or a network error. */
    void onError(int code, String msg);

    /** A result as a code and data (the bird SDK's form): 0 is success, anything else an error. */
    default void invoke(int code, T data) {
        if (code == 0) {
            onSuccess(code, "", data);
        } else {
            onError(code, data == null ? null : String.valueOf(data));
        }
    }
}
