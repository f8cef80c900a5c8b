package com.ai.addxbase.track

import android.util.Pair
import com.ai.addxvideo.track.CountlyTrackManager

/** The app's event tracker as the a4x screens reach it, with the events they name. */
class TrackManager private constructor() {
    object Holder {
        /** The shared tracker (Countly and the cloud's event report). */
        fun get(): CountlyTrackManager = com.ai.addxvideo.track.other.TrackManager.get()

        object Position {
            /** How redeeming an exchange code ended. */
            val endPos: Pair<String, String> = Pair("redeem_code_result", "05_03_01")
        }
    }
}
