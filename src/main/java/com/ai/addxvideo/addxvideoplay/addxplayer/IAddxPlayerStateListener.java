/*
 * Callback contract through which a player reports preparing, seeking, pause, errors, frames,
 * download speed, size changes, device messages, alarm and white-light results, data-channel
 * commands, mic frames and rotation. It extends ReportListener, so an implementer must also
 * provide that interface's methods.
 */
package com.ai.addxvideo.addxvideoplay.addxplayer;

import android.graphics.Bitmap;

import com.ai.addx.model.Ratio;
import com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer.DataChannelCommand;
import com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer.ReportListener;

public interface IAddxPlayerStateListener extends ReportListener {
    void onPreparing(IVideoPlayer iVideoPlayer);

    void onPrepared(IVideoPlayer iVideoPlayer);

    void onSeekProcessing(IVideoPlayer iVideoPlayer, long current);

    void onSeekComplete(IVideoPlayer iVideoPlayer);

    void onTriggerAlarm(boolean isAlarm);
    /** 是否开启白光警示*/
    void onWhiteLightResult(boolean isOpen);

    void onVideoPause(IVideoPlayer iVideoPlayer);

    void onError(IVideoPlayer iVideoPlayer, int what, int extra);

    /**
     * The frame arrives without the player that produced it, unlike most other callbacks here.
     */
    void onReveivedVideoFrame(Bitmap bitmap);

    void onDownloadSpeedUpdate(IVideoPlayer iVideoPlayer, long speed);

    void onRetryConnect();

    void onVideoSizeChanged(IVideoPlayer iVideoPlayer, Ratio ratio);

    void onDevInitiativeSendMsg(IVideoPlayer iVideoPlayer,int type);

    void onWebRTCCommandSend(DataChannelCommand cmdMsg);

    void onMicFrame(byte[] frame);
    /** 旋转监听*/
    void onRotateAction(IVideoPlayer iVideoPlayer, int action);
}
