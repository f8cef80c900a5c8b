/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), not served by any registry: the one
 * playback manager. It owns the engine (IjkMediaPlayer, over android.media.MediaPlayer), shows it
 * on the surface it is given, and passes the engine's events to the player view that is its
 * listener. The static helpers act on that view: pause/resume it, release everything, leave
 * fullscreen.
 */
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.player.IPlayerManager;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Keeps a lazily made singleton that holds one engine at a time: prepare releases the old engine
 * and starts a new IjkMediaPlayer on the last surface given, and the prepared flag makes start,
 * pause and seek do nothing and the position queries return 0 until onPrepared fires. Each engine
 * event is passed on only when it comes from the current engine, so late events from a released
 * one are dropped. The static helpers act through the listener view, which callers set before
 * playing.
 */
public class GSYVideoManager implements GSYVideoViewBridge, IMediaPlayer.EventListener {

    /** Id of the fullscreen copy of a player view, inside the activity's content view. */
    public static final int FULLSCREEN_ID = R.id.gsy_full_id;

    private static GSYVideoManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IMediaPlayer mediaPlayer;
    private final IPlayerManager playerManager = () -> mediaPlayer;
    private boolean prepared;
    private Surface surface;
    private int videoWidth;
    private int videoHeight;
    private GSYMediaPlayerListener listener;
    private GSYMediaPlayerListener lastListener;

    public static synchronized GSYVideoManager instance() {
        if (instance == null) {
            instance = new GSYVideoManager();
        }
        return instance;
    }

    /** Pauses the view that plays now. */
    public static void onPause() {
        GSYMediaPlayerListener current = instance().listener();
        if (current != null) {
            current.onVideoPause();
        }
    }

    /** Resumes the view that plays now; seek: from the position saved at the pause. */
    public static void onResume(boolean seek) {
        GSYMediaPlayerListener current = instance().listener();
        if (current != null) {
            current.onVideoResume(seek);
        }
    }

    /** Stops playback: the view playing goes back to its normal state and the engine is released. */
    public static void releaseAllVideos() {
        GSYVideoManager manager = instance();
        GSYMediaPlayerListener current = manager.listener();
        manager.listener = null;
        manager.lastListener = null;
        if (current != null) {
            current.onCompletion();
        }
        manager.releaseMediaPlayer();
    }

    /** Whether this activity shows a fullscreen copy of a player view. */
    public static boolean isFullState(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        return content != null && content.findViewById(FULLSCREEN_ID) != null;
    }

    /** Leaves fullscreen if the activity is in it; true when it was. */
    public static boolean backFromWindowFull(Context context) {
        Activity activity = activityOf(context);
        if (activity == null || !isFullState(activity)) {
            return false;
        }
        GSYMediaPlayerListener inline = instance().lastListener();
        if (inline != null) {
            inline.onBackFullscreen();
        }
        return true;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    // ---------------------------------------------------------------- GSYVideoViewBridge

    @Override
    public GSYMediaPlayerListener listener() {
        return listener;
    }

    @Override
    public void setListener(GSYMediaPlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public GSYMediaPlayerListener lastListener() {
        return lastListener;
    }

    @Override
    public void setLastListener(GSYMediaPlayerListener lastListener) {
        this.lastListener = lastListener;
    }

    @Override
    public void prepare(Context context, String url) {
        // The engine is released, made and prepared on the calling thread, while the library does
        // this on a worker thread of its own.
        releaseMediaPlayer();
        IMediaPlayer player = new IjkMediaPlayer();
        mediaPlayer = player;
        player.setEventListener(this);
        try {
            player.setDataSource(context, url);
            if (surface != null) {
                player.setSurface(surface);
            }
            player.prepareAsync();
        } catch (Exception e) {
            // reported later, as the engine reports its own errors: a listener that retries
            // from onError must not recurse into prepare
            Debuger.printfError("prepare " + url + ": " + e);
            mainHandler.post(() -> onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO));
        }
    }

    @Override
    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        videoWidth = 0;
        videoHeight = 0;
    }

    @Override
    public void setDisplay(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void start() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.pause();
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long time) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(time);
        }
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getCurrentVideoHeight() {
        return videoHeight;
    }

    @Override
    public IPlayerManager getPlayer() {
        return playerManager;
    }

    // ---------------------------------------------------------------- engine events -> listener

    @Override
    public void onPrepared(IMediaPlayer mp) {
        if (mp != mediaPlayer) {
            return;
        }
        prepared = true;
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        if (listener != null) {
            listener.onPrepared();
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        if (mp == mediaPlayer && listener != null) {
            listener.onAutoCompletion();
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        if (mp == mediaPlayer && listener != null) {
            listener.onBufferingUpdate(percent);
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        if (mp == mediaPlayer && listener != null) {
            listener.onSeekComplete();
        }
    }

    @Override
    public void onError(IMediaPlayer mp, int what, int extra) {
        if (mp == mediaPlayer && listener != null) {
            listener.onError(what, extra);
        }
    }

    @Override
    public void onInfo(IMediaPlayer mp, int what, int extra) {
        if (mp == mediaPlayer && listener != null) {
            listener.onInfo(what, extra);
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
        if (mp != mediaPlayer) {
            return;
        }
        videoWidth = width;
        videoHeight = height;
        if (listener != null) {
            listener.onVideoSizeChanged();
        }
    }
}
