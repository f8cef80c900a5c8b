package com.ai.addx.model;

import java.io.Serializable;

/** The login token the cloud issues, and its type (the scheme sent before it). */
public class TokenBean implements Serializable {
    private String token;
    private String tokentype;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTokentype() {
        return tokentype;
    }

    public void setTokentype(String tokentype) {
        this.tokentype = tokentype;
    }
}
