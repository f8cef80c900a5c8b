/*
 * Callback with one notification for success and one for failure that carries a message.
 */
package com.ai.addxbase;

public interface AddxVideoContextInitCallBack {
    public void success();

    public void fail(String message);
}
