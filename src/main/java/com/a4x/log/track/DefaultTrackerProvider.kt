package com.a4x.log.track

import com.ai.addxvideo.track.other.TrackManager

/** Sends a module's events through the app's tracker (Countly and the cloud's event report). */
class DefaultTrackerProvider {
    fun report(module: String, eventKey: String, page: Boolean, values: Map<String, Any?>) {
        val tracker = TrackManager.get()
        val segmentation = tracker.getSegmentation(eventKey, module)
        segmentation["event_type"] = if (page) "page" else "event"
        for ((key, value) in values) {
            segmentation[key] = value ?: "null"
        }
        tracker.reportEvent(segmentation)
    }
}
