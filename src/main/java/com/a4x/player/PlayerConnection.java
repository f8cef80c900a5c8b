package com.a4x.player;

/**
 * A player that holds a peer connection to its camera.
 */
public interface PlayerConnection {
    PeerRtcConnection createRtcConnection(RtcConfig config, PeerRtcConnection.RtcConnectionObserver observer);

    void destroyRtcConnection();
}
