package com.ai.guard.vicohome.notification

/**
 * Interim version (owned by the push area; the real class is MsgHandlerJava.java, left out of
 * the build until that area lands it): only the count of motion messages shown since the library
 * was last opened.
 */
class MsgHandlerJava private constructor() {
    var msgCount = 0
        private set

    fun resetMsgCount() {
        msgCount = 0
    }

    companion object {
        private val INSTANCE = MsgHandlerJava()

        @JvmStatic
        fun getInstance(): MsgHandlerJava {
            return INSTANCE
        }
    }
}
