package com.ai.addxbase.report

/** The tracker's base fields (device, app, user, network) that a report starts from. */
object RecordCache {
    /** A new map on each read. */
    val baseSegmentation: HashMap<String, Any>
        get() = CacheHolder.FilterCacheProvider.get().baseSegmentation
}
