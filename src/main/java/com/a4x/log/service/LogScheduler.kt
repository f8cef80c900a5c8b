package com.a4x.log.service

import android.content.Context
import com.a4x.log.track.reportEventToServer2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.concurrent.Executors

/**
 * Sends EventStream's stored events in batches while the stream runs: after schedule, every
 * PERIOD_MS the stored events (with those a former run left) go to the cloud; cancel stops it.
 */
object LogScheduler {
    private const val PERIOD_MS = 15_000L

    private val scope = CoroutineScope(
        SupervisorJob() + Executors.newSingleThreadExecutor(BackgroundThreadFactory()).asCoroutineDispatcher()
    )

    private var job: Job? = null

    @Synchronized
    fun schedule(context: Context) {
        if (job?.isActive == true) {
            return
        }
        job = scope.launch {
            while (isActive) {
                delay(PERIOD_MS)
                reportEventToServer2()
            }
        }
    }

    @Synchronized
    fun cancel(context: Context) {
        job?.cancel()
        job = null
    }
}
