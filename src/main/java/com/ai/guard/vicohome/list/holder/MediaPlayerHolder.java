/*
 * Binds one recording (RecordBean) to the list row's VideoPlayer and reports how its playback
 * went. The constructor finds the row's views and creates one option builder. Every onBind reuses
 * that builder: it loads the cover image, sets the URL, device name and behaviour flags, attaches
 * callbacks, and applies them to the same player with build. The callbacks turn a play error or
 * the start of playback into a tracking event through reportPlayResultEvent. The fullscreen button
 * is rewired on each bind to open the player in a full-screen window.
 */
package com.ai.guard.vicohome.list.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.addx.model.RecordBean;
import com.ai.addxbase.util.TimeUtils;
import com.ai.addxvideo.track.other.TrackManager;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.weiget.view.videoview.VideoPlayer;
import com.chad.library.adapter.base.BaseViewHolder;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.HashMap;

public class MediaPlayerHolder extends BaseViewHolder {
    public static final String TAG = "MediaPlayerHolder";
    public RelativeLayout rlTopPanel;
    public ImageView ivExit;
    public TextView tvTitle;
    VideoPlayer videoPlayer;
    /**
     * One builder per holder. Each onBind overwrites its settings, so a recycled row takes on the
     * options of the recording bound last.
     */
    private final GSYVideoOptionBuilder videoOptionBuilder;

    public MediaPlayerHolder(View itemView) {
        super(itemView);
        rlTopPanel = itemView.findViewById(R.id.play_top_panel);
        videoPlayer = itemView.findViewById(R.id.video_player);
        ivExit = itemView.findViewById(R.id.iv_exit);
        tvTitle = itemView.findViewById(R.id.tv_title);
        videoOptionBuilder = new GSYVideoOptionBuilder();
    }

    public void onBind(final Context context, final int position, final RecordBean t) {
        videoPlayer.loadCoverImage(t.getImageUrl(), R.mipmap.video_blue);
        TimeUtils.formatYearSecondFriendly(t.getTimestamp() * 1000L);
        String url = t.getVideoUrl();
        // Playback starts by itself once the stream is prepared. The stream is cached while it
        // plays, and no Wi-Fi tip is shown before playing.
        boolean isStartAfterPrepared = true;
        boolean isCacheWithPlay = true;
        boolean isNeedShowWifiTip = false;
        videoOptionBuilder
                .setUrl(url)
                .setVideoTitle(t.getDeviceName())
                .setIsTouchWigetFull(false)
                .setDismissControlTime(5000)
                .setCacheWithPlay(isCacheWithPlay)
                .setIsTouchWiget(false)
                .setRotateViewAuto(true)
                .setStartAfterPrepared(isStartAfterPrepared)
                .setPlayTag(TAG + "-" + position)
                .setShowFullAnimation(false)
                .setEnlargeImageRes(R.mipmap.full_screen)
                .setShrinkImageRes(R.mipmap.scale_srceen)
                .setLockLand(true)
                .setNeedShowWifiTip(isNeedShowWifiTip)
                .setPlayPosition(position)
                .setVideoAllCallBack(new GSYSampleCallBack() {
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);
                        videoPlayer.isIfCurrentIsFullscreen();
                    }
                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);
                    }

                    @Override
                    public void onEnterFullscreen(String url, Object... objects) {
                        super.onEnterFullscreen(url, objects);
                        // The first callback argument is cast to String and shown as the title of
                        // the full-screen player.
                        videoPlayer.getCurrentPlayer().getTitleTextView().setText((String) objects[0]);
                        videoPlayer.getCurrentPlayer();
                    }

                    @Override
                    public void onPlayError(String url, Object... objects) {
                        super.onPlayError(url, objects);
                        String msg = null;
                        // The error text is read from the third argument only when at least three
                        // arguments arrive. If that argument is not a String, the failed cast is
                        // printed and msg stays null.
                        if (objects.length >= 3) {
                            try {
                                msg = (String) objects[2];
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // t is the recording captured when these callbacks were built in onBind,
                        // so the event names that recording.
                        reportPlayResultEvent(false, t, msg);
                    }

                    @Override
                    public void onVideoPlaying() {
                        super.onVideoPlaying();
                        reportPlayResultEvent(true, t, null);
                    }
                })
                .build(videoPlayer);

        videoPlayer.getBackButton().setVisibility(View.GONE);

        // Each bind sets a new listener in place of the old one, so the click always uses the
        // context of the latest bind.
        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resolveFullBtn(context, videoPlayer);
            }
        });
    }

    /**
     * 全屏幕按键处理
     */
    private void resolveFullBtn(final Context context, final StandardGSYVideoPlayer videoPlayer) {
        // Opens a full-screen window copy of the given player, with both flags passed as true.
        videoPlayer.startWindowFullscreen(context, true, true);
    }

    /**
     * Fills the segmentation map for the video-list play event and sends it. result is true from
     * onVideoPlaying and false from onPlayError, whose errorMsg may be null.
     */
    void reportPlayResultEvent(boolean result, RecordBean bean, String errorMsg) {
        HashMap<String, Object> data = TrackManager.get().getSegmentation(TrackManager.EventPair.LIBRARY_VIDEOLIST_VIDEOPLAY);
        data.put("result", result);
        data.put("error_msg", errorMsg);
        data.put("video_id", bean.getId());
        // The cast to int truncates a fractional period, so 12.9 is sent as "12s".
        data.put("video_duration", (int)bean.getPeriod() + "s");
        // Integer division drops the remainder, so a size of 5000000 is sent as "4882KB".
        data.put("video_size", bean.getFileSize() / 1024 + "KB");
        TrackManager.get().reportEvent(data);
    }
}
