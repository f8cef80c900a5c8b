/*
 * Queues log messages onto one background thread that writes them into LocalStorage under a
 * private app directory. Creating the single shared instance also starts LogScheduler. shutdown
 * stops the executor, storage and scheduler once, and log drops messages after that.
 */
package com.a4x.log.service

import android.content.Context
import com.belvovia.common.utils.Utils
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

class EventStream private constructor(context: Context) {
    private val mContext: Context

    val localStorage: LocalStorage

    private val mWorkExecutor: ExecutorService

    private val shutdown: AtomicBoolean

    init {
        this.mContext = context.applicationContext

        val dir = this.mContext.getDir("ax_log_dir", Context.MODE_PRIVATE)

        // Throws only when the directory is missing, cannot be created, and is still not a
        // directory.
        if (!dir.exists() && !dir.mkdirs() && !dir.isDirectory)
        {
            throw IOException("Could not create directory at $dir")
        }

         localStorage = LocalStorage(dir)

        // One worker thread keeps writes in the order log was called.
        mWorkExecutor = Executors.newSingleThreadExecutor(BackgroundThreadFactory())

        shutdown = AtomicBoolean(false)

        LogScheduler.schedule(this.mContext)
    }

    /** 日志写入 */
    fun log(message: String) {
        if (!shutdown.get()) {

            mWorkExecutor.execute(StoreRunner(message))
        }

    }

    fun shutdown() {
        // compareAndSet lets only the first call tear down; later calls do nothing.
        if (shutdown.compareAndSet(false, true)) {
            mWorkExecutor.shutdownNow()
            localStorage.shutdown()
            LogScheduler.cancel(mContext)
        }
    }

    inner class StoreRunner(var mLog: String) : Runnable {

        override fun run() {
            localStorage.log(mLog)
        }
    }

    companion object {
        private val instance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            EventStream(Utils.getApp())
        }

        val sInstance: EventStream
            get() = instance.value
    }

}
