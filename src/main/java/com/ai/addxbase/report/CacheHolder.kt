package com.ai.addxbase.report

import android.util.Pair
import com.ai.addxvideo.track.CountlyTrackManager

/** The app's event tracker as the bind log upload reaches it, with the event it names. */
class CacheHolder private constructor() {
    object FilterCacheProvider {
        /** The shared tracker (Countly and the cloud's event report). */
        fun get(): CountlyTrackManager = com.ai.addxvideo.track.other.TrackManager.get()

        object BindReportKeys {
            /** A failed bind's error log, uploaded after the bind. */
            val BINDREPORT_BIND_FAILED_ERROR_LOG: Pair<String, String> = Pair("bindReport_bind_failed_error_log", "00_04_02")
        }
    }
}
