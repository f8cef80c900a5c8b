package com.a4x.player;

/**
 * What a live start or a peer connection asks for.
 */
public class RtcConfig {
    public boolean dataChannelEnabled;
    public boolean enableAudio = true;
    public boolean enableVideo = true;
    public A4xCommonEntity.VideoResolution videoRatio = A4xCommonEntity.VideoResolution.VIDEO_SIZE_AUTO;
}
