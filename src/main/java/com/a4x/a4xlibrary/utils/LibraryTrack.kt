/*
 * Collects analytics events as key/value pairs and sends them through one shared LibraryTrack,
 * which reports them via a tracker factory tagged "library". Callers build an Event, chain with()
 * calls, then call report().
 */
package com.a4x.a4xlibrary.utils

import com.a4x.log.CommonReporter
import com.a4x.log.track.DefaultTrackerProvider
import com.ai.addxbase.UserManager

class LibraryTrack {
    private var mTracker: CommonReporter.Factory = CommonReporter.Factory.with(DefaultTrackerProvider(), "library")

    private fun report(
                 key: String,
                 values: HashMap<String, Any?>,
                 pageAction: String? = null
    ) {
        // Each report adds the current user's id as text under property_user_id before the event's
        // own values.
        mTracker.simple()
                .with("property_user_id", "" + UserManager.getInstance().userId)
                .extras(values)
                .track(key)
    }

    companion object {

        private val INSTANCE by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            LibraryTrack()
        }

        fun get(): LibraryTrack = INSTANCE
    }




    class Event(eventKey: String){
        var eventKey:String = eventKey

        private var values = HashMap<String,Any?>()


        /**
         * Returns the same Event so calls can be chained; repeating a key overwrites its earlier
         * value.
         */
        fun with(key: String, value: Any?): Event {
            values[key] = value

            return this
        }

        fun report() {
            get().report(eventKey,values)
        }
    }
}
