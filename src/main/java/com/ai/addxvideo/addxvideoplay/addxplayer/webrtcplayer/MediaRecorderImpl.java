/*
 * Records a WebRTC video track to an MP4 file. It attaches an MP4VideoFileRenderer as a sink on
 * the track and registers the same renderer with WebRtcAudioTrack as its record callback.
 * startRecording creates the renderer and stopRecording detaches it, releases it with the caller's
 * callback and clears it. isRunning rejects a second start until the next stop.
 */
package com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer;

import android.util.Log;

import java.io.File;

import org.webrtc.EglBase;
import org.webrtc.VideoTrack;
import org.webrtc.audio.WebRtcAudioTrack;

/**
 * Records a video track (and the WebRTC audio playback) to an MP4 file.
 */
public class MediaRecorderImpl {
    private static final String TAG = "MediaRecorderImpl";

    private final Integer id;
    private final VideoTrack videoTrack;
    private MP4VideoFileRenderer mMP4VideoFileRenderer;
    private boolean isRunning = false;
    private File recordFile;

    public MediaRecorderImpl(Integer id, VideoTrack videoTrack) {
        this.id = id;
        this.videoTrack = videoTrack;
    }

    public void startRecording(EglBase mEglBase, File file,  MP4VideoFileRenderer.VideoRecordCallback callback) throws Exception {
        // The file is stored before the isRunning check, so a rejected second start still changes
        // what getRecordFile returns.
        this.recordFile = file;
        if (isRunning) {
            callback.error();
            return;
        } else {
            // Only stopRecording clears this flag, so it stays true even when the track is null
            // and error is reported.
            isRunning = true;
        }
        // getParentFile returns null for a path with no parent directory, so the file must include
        // one.
        file.getParentFile().mkdirs();

        if (videoTrack != null) {
            mMP4VideoFileRenderer = new MP4VideoFileRenderer(file.getAbsolutePath(), mEglBase.getEglBaseContext(), true);
            videoTrack.addSink(mMP4VideoFileRenderer);

            WebRtcAudioTrack.setWebRtcRecordCallback(mMP4VideoFileRenderer);
            callback.completed();
        } else {
            Log.e(TAG, "Video track is null");
            callback.error();
        }
    }

    public File getRecordFile() {
        return recordFile;
    }

    public void stopRecording( MP4VideoFileRenderer.VideoRecordCallback callback) {
        // Cleared first, so isRecording reports false even when the error branch runs.
        isRunning = false;
        if (videoTrack != null && mMP4VideoFileRenderer != null) {
            videoTrack.removeSink(mMP4VideoFileRenderer);
            mMP4VideoFileRenderer.release(callback);
            // With the renderer nulled, a second stopRecording takes the error branch.
            mMP4VideoFileRenderer = null;
        } else {
            callback.error();
        }
    }

    public boolean isRecording() {
        return isRunning;
    }
}
