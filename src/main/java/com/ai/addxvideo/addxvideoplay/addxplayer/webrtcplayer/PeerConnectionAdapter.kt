/*
 * Every callback overridden here has an empty body, so an event a subclass leaves alone is dropped
 * without any effect. The class is open and holds no state, so one subclass per connection can
 * react to just the events it uses.
 */
package com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer

import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.RtpReceiver

/**
 * PeerConnection.Observer that does nothing, so a connection overrides only what it handles.
 */
open class PeerConnectionAdapter : PeerConnection.Observer {
    override fun onSignalingChange(newState: PeerConnection.SignalingState) {}

    override fun onIceConnectionChange(iceConnectionState: PeerConnection.IceConnectionState) {}

    override fun onIceConnectionReceivingChange(receiving: Boolean) {}

    override fun onIceGatheringChange(newState: PeerConnection.IceGatheringState) {}

    /**
     * Local candidates are discarded unless a subclass sends them on, so the camera never learns
     * them.
     */
    override fun onIceCandidate(iceCandidate: IceCandidate) {}

    override fun onIceCandidatesRemoved(candidates: Array<IceCandidate>) {}

    override fun onAddStream(mediaStream: MediaStream) {}

    override fun onRemoveStream(mediaStream: MediaStream) {}

    /**
     * A channel the remote side opens is seen only when a subclass overrides this.
     */
    override fun onDataChannel(dataChannel: DataChannel) {}

    override fun onRenegotiationNeeded() {}

    /**
     * Remote media tracks are ignored unless a subclass takes them from here.
     */
    override fun onAddTrack(rtpReceiver: RtpReceiver, mediaStreams: Array<MediaStream>) {}

    override fun onConnectionChange(newState: PeerConnection.PeerConnectionState) {}
}
