// Stand-in for org.webrtc.AudioSource (libwebrtc's Android API): the microphone of its factory's
// audio device, with the constraints it was made with.
package org.webrtc;

public class AudioSource {
    final PeerConnectionFactory factory;
    final MediaConstraints constraints;

    AudioSource(PeerConnectionFactory factory, MediaConstraints constraints) {
        this.factory = factory;
        this.constraints = constraints;
    }

    public void dispose() {
    }
}
