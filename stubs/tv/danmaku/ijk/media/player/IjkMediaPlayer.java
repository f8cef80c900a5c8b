/*
 * Stand-in for ijkplayer (tv.danmaku.ijk.media.player.IjkMediaPlayer, the custom build with video
 * processing), not served by any registry: the native FFmpeg player is replaced by
 * android.media.MediaPlayer, which plays the same local files and HTTP(S) URLs. The video
 * processing hook (setVideoProcessEnable, setOnVideoFrameCallback, putVideoFrame) is kept, but
 * MediaPlayer hands out no decoded frames, so the callback is never fed and the picture is the
 * decoder's own (a renderer is not rebuilt here).
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {

    private final MediaPlayer player = new MediaPlayer();
    private EventListener listener;
    private boolean videoProcessEnable;
    private IVideoFrameCallback videoFrameCallback;

    public IjkMediaPlayer() {
        player.setOnPreparedListener(mp -> {
            if (listener != null) listener.onPrepared(this);
        });
        player.setOnCompletionListener(mp -> {
            if (listener != null) listener.onCompletion(this);
        });
        player.setOnBufferingUpdateListener((mp, percent) -> {
            if (listener != null) listener.onBufferingUpdate(this, percent);
        });
        player.setOnSeekCompleteListener(mp -> {
            if (listener != null) listener.onSeekComplete(this);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (listener != null) listener.onError(this, what, extra);
            return true;
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (listener != null) listener.onInfo(this, what, extra);
            return true;
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (listener != null) listener.onVideoSizeChanged(this, width, height);
        });
    }

    @Override
    public void setDataSource(Context context, String path) throws IOException {
        Uri uri = Uri.parse(path);
        if (uri.getScheme() == null) {
            player.setDataSource(path);
        } else {
            player.setDataSource(context, uri);
        }
    }

    @Override
    public void prepareAsync() {
        player.prepareAsync();
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void seekTo(long msec) {
        player.seekTo((int) msec);
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    @Override
    public void release() {
        listener = null;
        videoFrameCallback = null;
        player.release();
    }

    @Override
    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    /** Turns the frame hook on or off (see the class comment). */
    public void setVideoProcessEnable(boolean enable) {
        this.videoProcessEnable = enable;
    }

    /** The receiver of decoded frames while processing is on; null removes it. */
    public void setOnVideoFrameCallback(IVideoFrameCallback callback) {
        this.videoFrameCallback = callback;
    }

    /**
     * A processed frame to show in place of the decoded one ((0, 0, null): none). MediaPlayer draws
     * its decoded picture straight to the surface, so the frame is dropped.
     */
    public void putVideoFrame(int width, int height, byte[] data) {
    }
}
