package com.ai.addxbase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** Where coroutines run: blocking work off the main thread, screen work on it. */
object ThreadPools {
    fun worker(): CoroutineDispatcher = Dispatchers.IO

    fun main(): CoroutineDispatcher = Dispatchers.Main
}
