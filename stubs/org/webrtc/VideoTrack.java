// Stand-in for org.webrtc.VideoTrack (libwebrtc's Android API): hands each frame of its source (a
// local VideoSource or the remote peer) to its sinks while enabled.
package org.webrtc;

import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack extends MediaStreamTrack {
    private final CopyOnWriteArrayList<VideoSink> sinks = new CopyOnWriteArrayList<>();

    VideoTrack(String id) {
        super(id, VIDEO_TRACK_KIND);
    }

    public void addSink(VideoSink sink) {
        if (sink == null) throw new IllegalArgumentException("The VideoSink is not allowed to be null");
        sinks.addIfAbsent(sink);
    }

    public void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    /** A frame from the track's source. */
    void deliver(VideoFrame frame) {
        if (!enabled() || isDisposed()) return;
        for (VideoSink sink : sinks) {
            sink.onFrame(frame);
        }
    }
}
