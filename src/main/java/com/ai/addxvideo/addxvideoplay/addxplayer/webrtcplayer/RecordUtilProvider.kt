/*
 * Factory that returns a new RecordUtil on each call.
 */
package com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer

object RecordUtilProvider : () -> RecordUtil{
    override fun invoke(): RecordUtil {
        return RecordUtil()
    }
}
