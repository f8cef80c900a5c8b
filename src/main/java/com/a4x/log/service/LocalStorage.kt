package com.a4x.log.service

import com.ai.addxnet.Request
import com.alibaba.fastjson.JSON
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException

/**
 * EventStream's events on disk: log appends each one to a file in dir (one JSON string a line),
 * process sends all stored events to the cloud's event report as one batch ("events") and removes
 * them only when the cloud took them, so a failed send keeps the batch for the next try.
 */
class LocalStorage(dir: File) {
    private val file = File(dir, "events.log")

    /** Guards the file between the worker that logs and the sender. */
    private val lock = Any()

    /** One batch on its way at a time. */
    private val sending = Mutex()

    private var closed = false

    fun log(message: String) {
        synchronized(lock) {
            if (!closed) {
                file.appendText(JSON.toJSONString(message) + "\n")
            }
        }
    }

    suspend fun process() = sending.withLock {
        withContext(Dispatchers.IO) {
            val batch = synchronized(lock) { if (file.exists()) file.readLines() else emptyList() }
            if (batch.isNotEmpty() && send(batch.map { JSON.parse(it) as String })) {
                synchronized(lock) {
                    // events logged while the batch was on its way stay for the next one
                    val left = file.readLines().drop(batch.size)
                    file.writeText(left.joinToString("") { it + "\n" })
                }
            }
        }
    }

    private fun send(events: List<String>): Boolean {
        return try {
            val response = Request.get().reportLocalEvent(hashMapOf<String, Any?>("events" to events)).execute()
            response.isSuccessful && response.body()?.result == 0
        } catch (e: IOException) {
            false
        }
    }

    fun shutdown() {
        synchronized(lock) {
            closed = true
        }
    }
}
