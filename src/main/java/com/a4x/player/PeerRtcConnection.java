package com.a4x.player;

import org.webrtc.PeerConnection;

/**
 * A player's peer connection to its camera: its state, the command channel and further data
 * channels.
 */
public interface PeerRtcConnection {
    interface RtcConnectionObserver {
        void onState(PeerConnection.PeerConnectionState state);
    }

    PeerConnection.PeerConnectionState getState();

    /** The command channel. */
    ChannelTransport getDataChannel();

    /** A further channel on the connected peer connection; its events go to the observer. */
    ChannelTransport createDataChannel(String label, ChannelTransport.ChannelObserver observer);
}
