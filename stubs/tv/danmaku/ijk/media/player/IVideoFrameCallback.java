/*
 * Stand-in for ijkplayer (tv.danmaku.ijk.media.player, the custom build with a video-frame hook),
 * not served by any registry: receives decoded frames (RGBA) while video processing is on.
 */
package tv.danmaku.ijk.media.player;

public interface IVideoFrameCallback {
    void onVideoFrame(int width, int height, byte[] data);
}
