// Stand-in for org.webrtc.AudioTrackSink (libwebrtc's Android API): receives the PCM of an audio
// track (used by the camera stand-in to hear the app's talk-back).
package org.webrtc;

import java.nio.ByteBuffer;

public interface AudioTrackSink {
    void onData(ByteBuffer audioData, int bitsPerSample, int sampleRate, int numberOfChannels,
                int numberOfFrames, long absoluteCaptureTimestampMs);
}
