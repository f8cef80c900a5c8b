/*
 * P2P connection report that adds a session id to the common fields.
 */
package com.ai.addx.model.request;

public class ReporLiveP2pConnectEntry extends ReporLiveCommonEntry {
    public String sessionid;
}
