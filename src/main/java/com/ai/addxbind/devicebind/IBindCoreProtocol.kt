package com.ai.addxbind.devicebind

/**
 * The host app's hook into the bind engine: it is told the engine's events (Bluetooth
 * advertisements seen, device info loaded, bind-check results, network changes) with their
 * details. Registered through BindCoreRigister.
 */
interface IBindCoreProtocol {
    fun report(event: String, params: Map<String, Any>)
}
