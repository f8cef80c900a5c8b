package com.belvovia.common.utils;

import android.content.Context;
import android.media.MediaPlayer;

public final class MediaUtils {
    /** A prepared player for a raw sound resource, or null if it cannot be played. */
    public static MediaPlayer buildMediaPlayer(Context context, int rawRes) {
        return MediaPlayer.create(context, rawRes);
    }
}
