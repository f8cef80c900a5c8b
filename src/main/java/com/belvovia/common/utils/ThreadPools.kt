package com.belvovia.common.utils

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

object ThreadPools {
    /** Shared pool for blocking I/O work. */
    val ioPool: ExecutorService = Executors.newCachedThreadPool()

    /** The factory of new executors (this object). */
    val executors: ThreadPools
        get() = this

    fun newScheduledExecutorService(): ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
}
