/*
 * Keeps one MediaRecorderImpl per integer id in a SparseArray. A start creates and starts the
 * recorder, a stop looks it up, stops it and removes it, and isRecording is false for ids never
 * started or already stopped.
 */
package com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer;

import android.util.SparseArray;

import java.io.File;

import org.webrtc.EglBase;
import org.webrtc.VideoTrack;

public class RecordUtil {

    private final SparseArray<MediaRecorderImpl> mediaRecorders = new SparseArray<>();

    public void startRecordingToFile(EglBase mEglBase, String file, Integer id, VideoTrack videoTrack, MP4VideoFileRenderer.VideoRecordCallback callback) throws Exception {
        MediaRecorderImpl mediaRecorder = new MediaRecorderImpl(id, videoTrack);
        mediaRecorder.startRecording(mEglBase, new File(file), callback);
        // Stored only if startRecording does not throw, even when it reported error through the
        // callback. An existing entry for the same id is replaced without being stopped.
        mediaRecorders.append(id, mediaRecorder);
    }

    public void stopRecording(Integer id, MP4VideoFileRenderer.VideoRecordCallback  callback) {
        MediaRecorderImpl mediaRecorder = mediaRecorders.get(id);
        if (mediaRecorder != null) {
            mediaRecorder.stopRecording(callback);
            mediaRecorders.remove(id);
            File recordFile = mediaRecorder.getRecordFile();

        } else {
                // An unknown id is reported through the callback rather than thrown.
                callback.error();
        }

    }

    public boolean isRecording(Integer id) {
        MediaRecorderImpl mediaRecorder = mediaRecorders.get(id);
        return mediaRecorder != null && mediaRecorder.isRecording();
    }

}
