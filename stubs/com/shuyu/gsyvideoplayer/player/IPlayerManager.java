/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), not served by any registry: the engine
 * holder of GSYVideoManager.
 */
package com.shuyu.gsyvideoplayer.player;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface IPlayerManager {
    /** The engine playing now, null when nothing is prepared. */
    IMediaPlayer getMediaPlayer();
}
