/*
 * Common contract for a video view: play control, state queries, screenshots and access to the
 * underlying player.
 */
package com.ai.addxvideo.addxvideoplay

import com.ai.addxvideo.addxvideoplay.addxplayer.IVideoPlayer

interface IAddxView {
    fun hideNav()
    val whiteLightOn: Boolean
    val playState: Int

    val addxPlayer: IVideoPlayer
    fun isRinging(): Boolean
    fun startPlay()

    fun stopPlay()

    /**
     * Returns nothing; the picture reaches the caller only through the given callback.
     */
    fun getScreenShotPicture(mScreenSpotCallBack: IVideoPlayer.ScreenSpotCallBack)

    fun isFullScreen(): Boolean

    /**
     * @desc 直播无用
     */
    @Deprecated("live")
    var playPosition: Long
    fun isPlaying(): Boolean
}
