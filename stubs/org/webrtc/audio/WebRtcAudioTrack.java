// Stand-in for org.webrtc.audio.WebRtcAudioTrack as the vendor's libwebrtc build has it: public,
// with a record callback that receives the PCM being played out (the app records live audio with it).
// Remote audio tracks play out through here: 16-bit PCM, silence while a track is disabled.
package org.webrtc.audio;

import android.media.AudioFormat;

import java.nio.ByteBuffer;

public class WebRtcAudioTrack {
    public interface WebRtcAudioRecordCallback {
        void onWebRtcAudioTrackInit(int audioFormat, int sampleRate, int channels);

        void onWebRtcAudioTracking(ByteBuffer byteBuffer, int dataSize, boolean keyFrame);
    }

    private static volatile WebRtcAudioRecordCallback recordCallback;
    private static volatile boolean callbackInitialised;
    private static volatile boolean speakerMute;

    private WebRtcAudioTrack() {
    }

    public static void setWebRtcRecordCallback(WebRtcAudioRecordCallback callback) {
        recordCallback = callback;
        callbackInitialised = false;
    }

    static void setSpeakerMute(boolean mute) {
        speakerMute = mute;
    }

    /** One chunk of playout (called by the stand-in's remote audio tracks). */
    public static void playout(byte[] pcm, int sampleRate, int channels) {
        WebRtcAudioRecordCallback callback = recordCallback;
        if (callback == null) return;
        synchronized (WebRtcAudioTrack.class) {
            if (!callbackInitialised) {
                callback.onWebRtcAudioTrackInit(AudioFormat.ENCODING_PCM_16BIT, sampleRate, channels);
                callbackInitialised = true;
            }
            byte[] out = speakerMute ? new byte[pcm.length] : pcm;
            callback.onWebRtcAudioTracking(ByteBuffer.wrap(out), out.length, false);
        }
    }
}
