package com.ai.addxbase.bluetooth.response;

import com.ai.addxbase.bluetooth.APRequestKey;
import com.ai.addxbase.bluetooth.request.BaseRequestData;

/** Logs the app (the signed-in user uid) in to a hotspot camera, which answers with a token. */
public class LoginRequestData extends BaseRequestData {
    public String uid;

    public LoginRequestData() {
        super(APRequestKey.REQUEST_LOGIN);
    }
}
