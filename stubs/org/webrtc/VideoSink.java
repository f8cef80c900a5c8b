// Stand-in for org.webrtc.VideoSink (libwebrtc's Android API): receives the frames of a video track.
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
