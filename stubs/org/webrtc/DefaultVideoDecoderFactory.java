// Stand-in for org.webrtc.DefaultVideoDecoderFactory (libwebrtc's Android API). The stand-in's
// transport carries raw I420 frames, so nothing is decoded.
package org.webrtc;

public class DefaultVideoDecoderFactory {
    final EglBase.Context eglContext;

    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
        this.eglContext = eglContext;
    }
}
