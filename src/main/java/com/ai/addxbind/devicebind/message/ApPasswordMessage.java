package com.ai.addxbind.devicebind.message;

import com.ai.addxbase.bluetooth.APRequestKey;
import com.ai.addxbase.bluetooth.request.BaseRequestData;

/** Sets the password of a hotspot camera's own Wi-Fi. */
public class ApPasswordMessage extends BaseRequestData {
    public String password;

    public ApPasswordMessage() {
        super(APRequestKey.REQUEST_SET_PASSWORD);
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
