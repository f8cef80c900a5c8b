// Stand-in for org.webrtc.audio.AudioDeviceModule (libwebrtc's Android API).
package org.webrtc.audio;

public interface AudioDeviceModule {
    void release();

    void setSpeakerMute(boolean mute);

    void setMicrophoneMute(boolean mute);
}
