package com.ai.addx.model.request;

/** An assistant's request to link the account (its OAuth parameters), consented to by the user. */
public class LinkageAuthorizationEntry extends BaseEntry {
    public String responseType;
    public String clientId;
    public String scope;
    public String redirectUri;
    public String state;
}
