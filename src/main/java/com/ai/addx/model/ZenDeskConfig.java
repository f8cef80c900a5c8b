/*
 * Holds the help-desk app id, client id, url, a token and an anonymous flag, each behind a plain
 * getter and setter with no checks, so a null or empty value passes through as set.
 */
package com.ai.addx.model;

/** What ZendeskManager needs to start the help-desk SDK for a user. */
public class ZenDeskConfig {
    /**
     * A primitive boolean, so it is false until set.
     */
    private boolean anonymous;
    private String appId;
    private String clientId;
    private String token;
    /**
     * Kept as a raw string; its format is not checked here.
     */
    private String url;

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
