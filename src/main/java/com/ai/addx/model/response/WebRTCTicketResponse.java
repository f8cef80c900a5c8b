/*
 * Response carrying a WebRTC session ticket: identifiers, role, signature, signalling server,
 * timing values, ping interval and the ICE servers, each an IceServerResponse in the iceServer
 * list.
 */
package com.ai.addx.model.response;

import com.ai.addx.model.JsonBean;
import java.util.ArrayList;

public class WebRTCTicketResponse extends BaseResponse {
    public DataBean data;

    public static class DataBean implements JsonBean {
        public String id;
        public String groupId;
        public String role;
        public String sign;
        public String signalServer;
        public String traceId;
        public long time;
        public long expirationTime;
        public int signalPingInterval;
        /** Seconds a battery camera's connection is kept after its live view stops. */
        public Integer appStopLiveTimeout;
        public ArrayList<IceServerResponse> iceServer;
    }
}
