package com.a4x.log.service

import cloud.CloudServer
import com.ai.guard.vicohome.CloudTestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 6 (reporting): EventStream's events reach the cloud stand-in's event report in batches. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CloudTestApp::class)
class EventStreamTest {

    private fun batches(cloud: CloudServer): List<List<Any?>> = synchronized(cloud.state().reports) {
        cloud.state().reports.filter { it.getString("call") == "reportLocalEvent" && it.containsKey("events") }
            .map { it.getJSONArray("events").toList() }
    }

    @Test
    fun loggedEventsReachTheCloudInOneBatch() {
        // as a host app does: the stream is created on first use and schedules its own sending
        EventStream.sInstance.log("""{"event":"home_show"}""")
        EventStream.sInstance.log("""{"event":"live_click"}""")

        val end = System.currentTimeMillis() + 60_000
        while (batches(CloudTestApp.cloud()).isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50)
        }
        assertEquals(listOf(listOf("""{"event":"home_show"}""", """{"event":"live_click"}""")), batches(CloudTestApp.cloud()))
    }
}
