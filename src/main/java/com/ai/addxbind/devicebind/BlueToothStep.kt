/*
 * Checks that Bluetooth can be used, starting from execute. On Android 12 and later the
 * nearby-devices permission request runs first. Only its Succeed result moves on to
 * enableBluetooth; any other result goes to the callback unchanged. enableBluetooth reports at
 * once when there is no adapter or the adapter is already on. Otherwise it opens the system's
 * enable dialog through a launcher it registers for that one use, and reports once the dialog
 * returns.
 */
package com.ai.addxbind.devicebind

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.ai.addxbase.permission.PermissionRequest
import com.belvovia.common.steps.PageStep

/**
 * The step "Bluetooth can be used to find the camera": the nearby-devices permissions (Android 12
 * and later), then Bluetooth switched on, asking the user for each that is missing. Fails when
 * the phone has no Bluetooth or the user declines.
 */
class BlueToothStep(private val activity: Activity) : PageStep() {

    fun execute(callback: StepResultCallback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PermissionRequest(activity)
                .setRequestedPermissions(arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT))
                .setmNxp()
                .execute { _, result ->
                    if (result == PageStepResult.Succeed) enableBluetooth(callback) else callback.onStepResult(this, result)
                }
        } else {
            enableBluetooth(callback)
        }
    }

    private fun enableBluetooth(callback: StepResultCallback) {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // Only a ComponentActivity has the activityResultRegistry used below, so any other
        // Activity fails here even when Bluetooth exists.
        if (adapter == null || activity !is ComponentActivity) {
            callback.onStepResult(this, PageStepResult.Failed)
            return
        }
        if (adapter.isEnabled) {
            callback.onStepResult(this, PageStepResult.Succeed)
            return
        }
        // Declared before it is assigned so the result lambda can unregister it. The key holds
        // this instance's identity hash, so two steps alive at once do not share a registration.
        var launcher: ActivityResultLauncher<Intent>? = null
        launcher = activity.activityResultRegistry.register(
            "BlueToothStep#" + System.identityHashCode(this), ActivityResultContracts.StartActivityForResult()
        ) {
            launcher?.unregister()
            // The outcome comes from the adapter's state after the dialog, not from the dialog's
            // result code.
            callback.onStepResult(this, if (adapter.isEnabled) PageStepResult.Succeed else PageStepResult.Failed)
        }
        launcher.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
    }
}
