/*
 * Common contract for device players, which lets AddxPlayerManager store WebRTC and Ijk players
 * under one type. It covers live and SD-card playback with seeking, audio and mic control,
 * recording and snapshots, alarm and white-light commands, and preset-position handling. Events
 * come back through the listener passed to setListener.
 */
package com.ai.addxvideo.addxvideoplay.addxplayer;

import android.graphics.Bitmap;
import android.view.SurfaceView;

import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.Ratio;
import com.ai.addx.model.request.SdcardPlaybackEntry;
import com.ai.addx.model.response.PreLocationResponse;
import com.ai.addxbase.IDeviceClient;
import com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer.MP4VideoFileRenderer;

import java.util.List;

public interface IVideoPlayer {

    void saveShot(ScreenSpotCallBack callBack);

    void triggerAlarm(PlayerCallBack callBack);

    void SeekTo(long pos);

    long getCurrentPosition();

    long getDuration();

    void setListener(IAddxPlayerStateListener listener);

    /**
     * Takes a callback for its result and also declares a String return value.
     */
    String getSdVideoList(SdcardPlaybackEntry entry, PlayerCallBack callBack);

    String getSdHasVideoDays(SdcardPlaybackEntry entry, PlayerCallBack callBack);

    void startSdcard(long time);

    void restartLive();

    void stop();

    void release();

    void reset();

    void setDataSource(DeviceBean deviceBean);

    Boolean isPlaying();

    Boolean isPreparing();

    void startLive();

    void setFullScreen(boolean fullScreen);

    Boolean getMute();

    void muteVoice(boolean mute, boolean modifyDevice);

    void setMicEnable(boolean enable);

    PlayerStatsInfo getPlayerStatInfo();

    void setVolume(float volume);

    /**
     * 录屏
     */
    void startRecording(String path, MP4VideoFileRenderer.VideoRecordCallback callback);

    void stopRecording(MP4VideoFileRenderer.VideoRecordCallback callback);

    void changeVideoRatio(Ratio ratio);
    /** 触发白光警示*/
    void sendWightLight(Boolean isOn, PlayerCallBack callBack);
    /** 查询当前白光开或关*/
    void queryWhiteLight();
    void preApplyConnectWhenB(int seq);
    /**
     * Preset operations report through an IDeviceClient.ResultListener typed by their result: the
     * point list, a String for an added point, and Object for a deletion.
     */
    void getPreLocationPoints(String serial,IDeviceClient.ResultListener<List<PreLocationResponse.DataBean.PreLocationBean>> listener);
    void addPreLocationPoint(String point, String name, IDeviceClient.ResultListener<String> listener);
    void deletePreLocationPoint(String serial, int id, IDeviceClient.ResultListener<Object> listener);
    void moveToPreLocationPoint(String point);
    /**上报音频数据*/
    void onMicFrame(byte[] frame);

    void setDisplay(SurfaceView surfaceView);
    void releaseRenderView();

    /**
     * Receives the captured frame as a Bitmap; the interface declares no failure callback.
     */
    interface ScreenSpotCallBack {
        /**
         * 截屏成功
         */
        void completed(Bitmap bitmap);
    }

}
