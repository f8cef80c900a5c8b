/*
 * A singleton function object that returns a new default Gson on every call.
 */
package com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer

import com.google.gson.Gson

object GsonProvider : () -> Gson {
    override fun invoke(): Gson {
        return Gson()
    }
}
