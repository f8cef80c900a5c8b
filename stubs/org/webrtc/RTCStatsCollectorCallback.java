// Stand-in for org.webrtc.RTCStatsCollectorCallback (libwebrtc's Android API).
package org.webrtc;

public interface RTCStatsCollectorCallback {
    void onStatsDelivered(RTCStatsReport report);
}
