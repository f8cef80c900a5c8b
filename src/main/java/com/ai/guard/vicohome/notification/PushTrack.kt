/*
 * Sends push tracking events through one shared reporter: callers build an Event with a key, chain
 * with() to collect extras, then call report(), which passes them to the lazily created single
 * PushTrack instance.
 */
package com.ai.guard.vicohome.notification

import com.a4x.log.CommonReporter
import com.a4x.log.track.DefaultTrackerProvider
import kotlin.LazyThreadSafetyMode

class PushTrack {
    companion object {
        /**
         * Synchronized lazy initialization creates only one instance, even when events report from
         * several threads at once.
         */
        private val instance: PushTrack by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            PushTrack()
        }
    }

    private val tracker = CommonReporter.Factory.with(DefaultTrackerProvider(), "push")

    private fun report(key: String, values: HashMap<String, Any?>) {
        tracker.simple().extras(values).track(key)
    }

    class Event(var eventKey: String) {
        private val values = HashMap<String, Any?>()

        fun report() {
            instance.report(eventKey, values)
        }

        fun with(key: String, o: Any?): Event {
            // A repeated key overwrites its earlier value, and null values are stored as entries.
            values[key] = o
            return this
        }
    }
}
