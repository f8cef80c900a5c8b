package com.ai.addxvideo.track.other

import android.util.Pair
import com.alibaba.fastjson.JSON
import com.belvovia.common.utils.LogUtils

/**
 * Interim version (owned by the live-video area; the real tracker is TrackManager.java with
 * CountlyTrackManager, left out of the build until that area lands them): the library's usage
 * events, built as the real tracker builds them and written to the log (no analytics service).
 */
class TrackManager private constructor() {

    /** An event's properties, starting with its name and code. */
    fun getSegmentation(key: String, eventCode: String): HashMap<String, Any?> {
        return hashMapOf("track_key" to key, "event_code" to eventCode)
    }

    fun getSegmentation(segmentation: Pair<String, String>): HashMap<String, Any?> {
        return getSegmentation(segmentation.first, segmentation.second)
    }

    fun reportEvent(segmentation: Map<String, Any?>) {
        LogUtils.d(TAG, "reportEvent : " + JSON.toJSONString(segmentation))
    }

    interface EventPair {
        companion object {
            @JvmField
            val LIBRARY_VIDEOLIST_VIDEOPLAY = Pair("library_videoList_videoPlay", "08_00_01")
            @JvmField
            val LIBRARY_VIDEOLIST_VIDEODOWNLOAD = Pair("library_videoList_videoDownload", "08_00_02")
            @JvmField
            val LIBRARY_VIDEOLIST_SELECTEDDOWNLOAD = Pair("library_videoList_selectedDownload", "08_01_01")
        }
    }

    companion object {
        private const val TAG = "TrackManager"
        private val INSTANCE = TrackManager()

        @JvmStatic
        fun get(): TrackManager {
            return INSTANCE
        }
    }
}
