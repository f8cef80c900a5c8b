/*
 * Holds one process-wide, lazily created registry whose baseCoreCall slot stays null until
 * registerBaseCoreCall fills it.
 */
package com.ai.addxbase

class BaseCoreCallRegister {

    companion object {
        private val INSTANCE : BaseCoreCallRegister by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { BaseCoreCallRegister() }
        @JvmStatic
        fun get() = INSTANCE
    }

    var baseCoreCall: IBaseCoreCall? = null

    fun registerBaseCoreCall(core: IBaseCoreCall) {
        baseCoreCall = core
    }

}
