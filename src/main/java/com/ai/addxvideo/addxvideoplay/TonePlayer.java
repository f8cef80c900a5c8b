/*
 * Plays one sound at a time from a URL through a single app-wide MediaPlayer. getInstance hands
 * out the shared instance, which keeps only the application context. playAudio releases any
 * current player first, then prepares the new one asynchronously and starts it once it is ready.
 * Completion or a setup failure releases the player again, and pause acts only while something is
 * playing.
 */
package com.ai.addxvideo.addxvideoplay;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.belvovia.common.utils.LogUtils;

import java.io.IOException;

/** One sound player for the app (doorbell tone previews): plays a sound from a URL, one at a time. */
public final class TonePlayer {
    private static final String TAG = "TonePlayer";
    /**
     * Created lazily under the class lock in getInstance; later contexts passed in are ignored.
     */
    private static TonePlayer sInstance;

    private final Context context;
    private MediaPlayer player;

    private TonePlayer(Context context) {
        // The application context outlives any activity, so the shared instance holds no screen.
        this.context = context.getApplicationContext();
    }

    public static synchronized TonePlayer getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TonePlayer(context);
        }
        return sInstance;
    }

    /** Stops what plays now and plays the sound at url. */
    public void playAudio(String url) {
        // Runs before the empty check, so an empty url still stops the current sound.
        release();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build());
        // start waits for onPrepared because prepareAsync returns before the source is ready.
        player.setOnPreparedListener(MediaPlayer::start);
        // Dropping the player on completion leaves player null, so a later pause does nothing.
        player.setOnCompletionListener(mp -> release());
        try {
            player.setDataSource(context, android.net.Uri.parse(url));
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            LogUtils.e(TAG, "cannot play " + url, e);
            // Frees the partly set up player so the next playAudio starts clean.
            release();
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
