package com.ai.addx.model.response;

import com.ai.addx.model.JsonBean;

/** A STUN/TURN server for the WebRTC connection. */
public class IceServerResponse implements JsonBean {
    public String url;
    public String username;
    public String credential;
}
