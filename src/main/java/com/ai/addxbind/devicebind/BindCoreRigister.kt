/*
 * Keeps one process-wide IBindCoreProtocol, set through register() and read back from the lazily
 * created shared instance.
 */
package com.ai.addxbind.devicebind

class BindCoreRigister {
    var bindCoreProtocol: IBindCoreProtocol? = null

    /**
     * Overwrites any core registered earlier, so the last call wins; bindCoreProtocol stays null
     * until this runs.
     */
    fun register(core: IBindCoreProtocol) {
        this.bindCoreProtocol = core
    }

    companion object {
        private val INSTANCE by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { BindCoreRigister() }

        @JvmStatic
        fun get() = INSTANCE
    }
}
