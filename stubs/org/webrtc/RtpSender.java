// Stand-in for org.webrtc.RtpSender (libwebrtc's Android API): the local track a transceiver sends.
package org.webrtc;

public class RtpSender {
    private final PeerConnection owner;
    volatile MediaStreamTrack track;

    RtpSender(PeerConnection owner) {
        this.owner = owner;
    }

    public boolean setTrack(MediaStreamTrack track, boolean takeOwnership) {
        this.track = track;
        owner.senderTrackChanged(this);
        return true;
    }

    public MediaStreamTrack track() {
        return track;
    }
}
