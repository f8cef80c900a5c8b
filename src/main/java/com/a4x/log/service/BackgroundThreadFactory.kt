package com.a4x.log.service

import android.os.Process
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * Makes the log service's threads: daemon threads at background priority, so storing and sending
 * events neither keeps the process alive nor competes with the screen.
 */
class BackgroundThreadFactory : ThreadFactory {
    private val count = AtomicInteger()

    override fun newThread(runnable: Runnable): Thread {
        val thread = Thread({
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
            runnable.run()
        }, "a4x-log-" + count.incrementAndGet())
        thread.isDaemon = true
        return thread
    }
}
