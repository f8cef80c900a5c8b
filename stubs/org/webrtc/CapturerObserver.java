// Stand-in for org.webrtc.CapturerObserver (libwebrtc's Android API): where a capturer puts its
// frames (used by the camera stand-in).
package org.webrtc;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}
