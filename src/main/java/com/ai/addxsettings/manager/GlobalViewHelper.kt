package com.ai.addxsettings.manager

/**
 * Interim version (owned by settings): the strip that shows firmware updates and SD-card formats
 * over the device pages. The interim shows none, so a change of language has nothing to redraw.
 */
class GlobalViewHelper private constructor() {

    fun reloadUiWhenLaunguageChange() {
    }

    companion object {
        private val instance = GlobalViewHelper()

        @JvmStatic
        fun getInstance(): GlobalViewHelper = instance
    }
}
