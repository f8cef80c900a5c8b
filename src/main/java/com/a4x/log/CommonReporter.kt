package com.a4x.log

import com.a4x.log.track.DefaultTrackerProvider

/**
 * One event of a module (payment, library...) being put together: its values, then track(key)
 * hands it to the module's tracker. Factory.instance.with(provider, module) gives a module's
 * factory; page() builds a page view event, simple() any other.
 */
class CommonReporter private constructor(
    private val provider: DefaultTrackerProvider,
    private val module: String,
    private val page: Boolean
) {
    private val values = LinkedHashMap<String, Any?>()

    fun with(key: String, value: Any?): CommonReporter {
        values[key] = value
        return this
    }

    fun extras(extras: Map<String, Any?>?): CommonReporter {
        extras?.let { values.putAll(it) }
        return this
    }

    fun track(eventKey: String) {
        provider.report(module, eventKey, page, values)
    }

    class Factory private constructor(private val provider: DefaultTrackerProvider, private val module: String) {
        fun with(provider: DefaultTrackerProvider, module: String): Factory = Factory(provider, module)

        fun page(): CommonReporter = CommonReporter(provider, module, true)

        fun simple(): CommonReporter = CommonReporter(provider, module, false)

        companion object {
            val instance: Factory = Factory(DefaultTrackerProvider(), "app")

            fun with(provider: DefaultTrackerProvider, module: String): Factory = Factory(provider, module)
        }
    }
}
