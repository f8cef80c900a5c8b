/*
 * Stand-in for ijkplayer (tv.danmaku.ijk.media.player), not served by any registry: the playback
 * engine the GSYVideoPlayer stand-in drives (data source, prepare, start/pause/seek, surface,
 * size, and one listener for its events).
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.view.Surface;

import java.io.IOException;

public interface IMediaPlayer {

    /** A local path, or a URI (http(s), file, content). */
    void setDataSource(Context context, String path) throws IOException;

    void prepareAsync();

    void start();

    void pause();

    void seekTo(long msec);

    long getCurrentPosition();

    long getDuration();

    boolean isPlaying();

    int getVideoWidth();

    int getVideoHeight();

    void setSurface(Surface surface);

    void release();

    void setEventListener(EventListener listener);

    /** The engine's events, on the thread that created it. */
    interface EventListener {
        void onPrepared(IMediaPlayer mp);

        void onCompletion(IMediaPlayer mp);

        void onBufferingUpdate(IMediaPlayer mp, int percent);

        void onSeekComplete(IMediaPlayer mp);

        void onError(IMediaPlayer mp, int what, int extra);

        void onInfo(IMediaPlayer mp, int what, int extra);

        void onVideoSizeChanged(IMediaPlayer mp, int width, int height);
    }
}
