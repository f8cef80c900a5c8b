package com.ai.addxbase

/** Whether this is a debug build of the app, as its generated BuildConfig says. */
object DebugFlags {
    val isDebug: Boolean
        get() = com.ai.guard.vicohome.BuildConfig.DEBUG
}
