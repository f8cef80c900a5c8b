package com.a4x.player.internal;

import com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer.PeerConnectionFactoryProxy;

import org.webrtc.EglBase;

/**
 * The EGL context renderers share: the one of the app's peer connection factory.
 */
public class EglContextProvider {
    private static final EglContextProvider INSTANCE = new EglContextProvider();

    public static EglContextProvider instance() {
        return INSTANCE;
    }

    public EglBase.Context getEglContext() {
        return PeerConnectionFactoryProxy.Companion.getInstance().getEglBase().getEglBaseContext();
    }
}
