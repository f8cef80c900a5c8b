package com.a4x.player;

import org.webrtc.DataChannel;

/**
 * One data channel of a peer connection as the SDK's data-channel transfer uses it.
 */
public interface ChannelTransport {
    interface ChannelObserver {
        void onBinaryData(byte[] bytes, int size, int channelId);

        void onDataChannelStateChange(int channelId, String label, DataChannel.State state);

        void onMessage(byte[] msg);

        void onOpen();
    }

    void close();

    int getChannelId();

    String getChannelLabel();

    DataChannel.State getState();

    /** 0 when handed to the channel, -1 otherwise. */
    int sendData(byte[] data, boolean binary);

    void setObserver(ChannelObserver observer);
}
