// Stand-in for org.webrtc.RtpTransceiver (the vendor's libwebrtc build): one m-line's sender and
// receiver. setAudioTest exists only in that build (the app's audio-path test): the stand-in sends
// the request to the remote peer, which the camera stand-in records.
package org.webrtc;

public class RtpTransceiver {
    final MediaStreamTrack.MediaType mediaType;
    String mid;
    final RtpSender sender;
    RtpReceiver receiver;
    String direction;
    /** Stream id of the local track (a=msid). */
    String streamId;
    /** Whether the remote side's m-line receives, so this side may send. */
    volatile boolean remoteReceives;
    /** The remote side's audio-test request while open (setAudioTest), else null. */
    volatile String remoteAudioTest;
    private final PeerConnection owner;

    RtpTransceiver(PeerConnection owner, MediaStreamTrack.MediaType mediaType, String mid, String direction) {
        this.owner = owner;
        this.mediaType = mediaType;
        this.mid = mid;
        this.direction = direction;
        this.sender = new RtpSender(owner);
    }

    public RtpSender getSender() {
        return sender;
    }

    public RtpReceiver getReceiver() {
        return receiver;
    }

    public String getMid() {
        return mid;
    }

    /** The audio-test parameters the remote peer set while its test is open, else null. */
    public String remoteAudioTest() {
        return remoteAudioTest;
    }

    public void setAudioTest(boolean open, String params) {
        owner.sendAudioTest(mid, open, params);
    }
}
