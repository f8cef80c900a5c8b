package com.ai.addx.model.request;

/** The phone's push token and its push channel. */
public class TokenEntry extends BaseEntry {
    public String pushType;
    public String token;

    public TokenEntry(String pushType, String token) {
        this.pushType = pushType;
        this.token = token;
    }
}
