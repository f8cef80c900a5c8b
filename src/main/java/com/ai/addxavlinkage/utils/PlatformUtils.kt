package com.ai.addxavlinkage.utils

/** The cloud's name of a voice-assistant platform the app names "googlehome" or "alexa". */
object PlatformUtils {
    @JvmStatic
    fun getPlatForm(platform: String?): String = if (platform == "googlehome") "google" else "amazon"
}
