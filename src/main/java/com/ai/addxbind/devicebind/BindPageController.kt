/*
 * Runs device binding through one shared controller: startBind hands the Wi-Fi details to BindCore
 * and relays each callback to every registered listener. Each event is first saved in a
 * BindStateInfo, so a listener that registers later is told the latest success, error, step or
 * progress at once. Every BindStateInfo setter except setProcess clears the other non-QR fields
 * first. stopBindCheck runs at the start of each startBind, stopping BindCore and wiping the saved
 * state, QR codes included.
 */
package com.ai.addxbind.devicebind

import android.graphics.Bitmap
import com.belvovia.common.utils.Logger
import com.ai.addxbind.devicebind.bluetooth.BleWifiManager
import com.ai.addxbind.devicebind.model.BindDeviceModel
import java.util.concurrent.CopyOnWriteArraySet

class BindPageController {

    companion object {
        private const val TAG = "BindPageController"

        // 单例
        private val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { BindPageController() }

        @JvmStatic
        fun get(): BindPageController {
            return instance
        }
    }

    /**
     * The copy-on-write set lets listeners be added or removed while a callback is looping over
     * them, and it stores an equal listener only once.
     */
    private val mBindListener = CopyOnWriteArraySet<StartBindCallbackAdapter>()

    var mBindModel: BindDeviceModel? = null

    private var mLastQRBindState = CopyOnWriteArraySet<StartBindCallbackAdapter>()

    class BindStateInfo {
        // Three slots, filled in order by setBindQRCode; clear() swaps in a new array of nulls
        // instead of emptying this one.
        var bindQRCode: Array<Bitmap?> = arrayOfNulls<Bitmap>(3)
        var bindStep: Int? = null
        var bindSuccess: Pair<Int, String>? = null
        var bindError: Pair<Int, String>? = null
        var bindProcess: Pair<Int, Any?>? = null

        fun clear() {
            resetWithoutQRCode()
            bindQRCode = arrayOfNulls<Bitmap>(3)
        }

        fun resetWithoutQRCode() {
            bindStep = null
            bindSuccess = null
            bindError = null
            bindProcess = null
        }

        // This setter does not reset the other fields, so progress can sit beside an earlier step.
        // For example, after onStepChange(2) and then onProcess(5, x), a new listener is replayed
        // only onStepChange(2), because addBindListener checks the step first.
        fun setProcess(process: Int, data: Any?) {
            this.bindProcess = Pair(process, data)
        }

        fun setBindQRCode(first: Bitmap?, second: Bitmap?, third: Bitmap?) {
            // Only the status fields are reset here; the array is then overwritten slot by slot.
            resetWithoutQRCode()
            bindQRCode[0] = first
            bindQRCode[1] = second
            bindQRCode[2] = third
        }

        fun setBindStep(step: Int) {
            resetWithoutQRCode()
            this.bindStep = step
        }

        fun setBindSuccess(code: Int, sn: String) {
            resetWithoutQRCode()
            this.bindSuccess = Pair(code, sn)
        }

        fun setBindError(errCode: Int, message: String) {
            resetWithoutQRCode()
            this.bindError = Pair(errCode, message)
        }
    }

    private var bindStateInfo: BindStateInfo = BindStateInfo()

    fun addBindListener(listener: StartBindCallbackAdapter) {
        Logger.d(TAG, "addBindListener  hash : ${listener.hashCode()}")
        for (listener in mBindListener) {
            Logger.d(TAG, "mBindListener   ${listener.hashCode()}")
        }

        mBindListener.add(listener)
        // At most one callback is replayed, chosen in the order success, error, step, progress.
        // Saved QR codes are never replayed to a new listener.
        if (null != bindStateInfo.bindSuccess) {
            // 最后一次的绑定状态并不是进度通知，而是成功
            bindStateInfo.bindSuccess?.let {
                listener.onSuccess(it.first, it.second)
            }
        } else if (null != bindStateInfo.bindError) {
            // 最后一次的绑定状态是失败
            bindStateInfo.bindError?.let {
                listener.onError(it.first, it.second)
            }
        } else if (null != bindStateInfo.bindStep) {
            listener.onStepChange(bindStateInfo.bindStep!!)
        } else if (null != bindStateInfo.bindProcess) {
            // 最后一次的绑定状态是进度通知
            listener.onProcess(bindStateInfo.bindProcess!!.first, bindStateInfo.bindProcess!!.second)
        }
    }

    fun removeAllBindListener() {
        mBindListener.clear()
    }

    fun removeBindListener(listener: StartBindCallback) {
        mBindListener.remove(listener)
    }

    /**
     * 设置当前设备，并同步给 BleWifiManager
     */
    fun setBindModel(scanData: BindDeviceModel) {
        mBindModel = scanData
        // BleWifiManager is given the same model, so both hold the same current device.
        BleWifiManager.INSTANCE.currentItem = scanData
    }

    fun startBind(wifiName: String, wifiPwd: String, bindType: BindType, model: BindDeviceModel? = null) {
        // Stopping first ends any running bind and clears old state, so a new listener is not
        // replayed a result from an earlier attempt.
        stopBindCheck()
        Logger.d(TAG, "startBind bindType:$bindType")
        // A null model leaves mBindModel unchanged, but the null is still passed to BindCore.
        model?.let {
            setBindModel(it)
        }

        // Each handler saves the event before forwarding it. A listener added during the loop is
        // missing from the set's snapshot, but it still gets that event through the replay in
        // addBindListener.
        BindCore.instance.startBind(wifiName, wifiPwd, model, bindType, object : StartBindCallbackAdapter() {
            override fun onError(errCode: Int, message: String) {
                Logger.e(TAG, "onError code : $errCode , $message")
                bindStateInfo.setBindError(errCode, message)
                mBindListener.forEach {
                    Logger.d(TAG, "onError listener hash  ${it.hashCode()}")
                    it.onError(errCode, message)
                }
            }

            override fun onGenerateQrCode(first: Bitmap?, second: Bitmap?, third: Bitmap?) {
                Logger.d(TAG, "onGenerateQrCode size  ${mBindListener.size}")
                bindStateInfo.setBindQRCode(first, second, third)
                mBindListener.forEach {
                    Logger.d(TAG, "onGenerateQrCode listener hash  ${it.hashCode()}")
                    it.onGenerateQrCode(first, second, third)
                }
            }

            override fun onProcess(process: Int, data: Any?) {
                Logger.d(TAG, "onProcess code: $process")
                bindStateInfo.setProcess(process, data)
                mBindListener.forEach {
                    Logger.d(TAG, "onProcess listener hash  ${it.hashCode()}")
                    it.onProcess(process, data)
                }
            }

            override fun onStepChange(step: Int) {
                Logger.d(TAG, "onStepChange code: $step")
                bindStateInfo.setBindStep(step)
                mBindListener.forEach {
                    Logger.d(TAG, "onStepChange listener hash  ${it.hashCode()}")
                    it.onStepChange(step)
                }
            }

            override fun onSuccess(code: Int, serialNumber: String) {
                bindStateInfo.setBindSuccess(code, serialNumber)
                mBindListener.forEach {
                    Logger.d(TAG, "onSuccess listener hash  ${it.hashCode()}")
                    it.onSuccess(code, serialNumber)
                }
            }
        })

    }

    fun stopBindCheck() {
        BindCore.instance.stopBind()
        // The QR codes are cleared here as well, unlike in the per-event setters.
        bindStateInfo.clear()
    }
}
