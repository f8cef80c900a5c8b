/*
 * Holds one device's state during binding: its server record, BLE scan result, AP credentials,
 * bind state and a cableState bit mask that four helper methods decode. Equality and hashing rest
 * only on userSn, so sets and maps treat models with the same userSn as one device. Every other
 * field is ignored for identity.
 */
package com.ai.addxbind.devicebind.model

import android.bluetooth.le.ScanResult
import com.ai.addx.model.DeviceBean
import com.ai.addx.model.UserSnResponseData
import com.ai.addxbind.devicebind.bluetooth.BleDeviceSearcher
import java.io.Serializable

class WirelessDeviceModel : Serializable{

    var deviceInfo: DeviceBean? = null

    var localDataString: String = ""

    var isDeviceOnServer = true
    var totalBTStr: String = ""
    var name: String = ""
    var userSn : String = ""
    var loadingStartTime: Long = 0
    var loadState: Int = 0

    var bindState: BleDeviceSearcher.BindState? = null

    var apSSID: String = ""
    var apPassword: String = ""
    var time: Long = 0

    var safePassword: String = ""
    var supportApPaired = true

    // Bit flags: 1 = wireless supported, 2 = cable supported, 4 = cable enabled, 8 = network enabled
    var cableState : Int? = null

    /**
     * Marked transient, so Java serialization skips it and a deserialized model has a null scan
     * result.
     */
    @Transient
    var data: ScanResult? = null
    var wirelessMacAddress: String? = null

    var wireMacAddress: String? = null
    var userApInfo: UserSnResponseData.DeviceApInfo? = null

    var supportApConnect: Boolean = false

    var loadDeviceStateIndex: IntArray? = null
    var loadCableStateIndex : IntArray? = null

    /**
     * A null cableState gives false here and in the other three checks; for example, 12 (4 + 8)
     * makes this and isNetoworkEnabled true.
     */
    fun cableEnabled() : Boolean{
        cableState?.let {
            return it and 4 == 4
        }
        return false
    }

    fun isNetoworkEnabled() : Boolean{
        cableState?.let {
            return it and 8 == 8
        }
        return false
    }

    /**
     * For example, cableState 3 supports both cable and wireless, but cableEnabled stays false
     * because bit 4 is clear.
     */
    fun supportCable(): Boolean{
        cableState?.let {
            return it and 2 == 2
        }
        return false
    }

    fun surpportWireLess(): Boolean{
        cableState?.let {
            return it and 1 == 1
        }
        return false
    }

    /**
     * Only userSn is compared, so all models that still have an empty userSn count as equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is WirelessDeviceModel && userSn == other.userSn
    }

    /**
     * Matches equals by hashing userSn alone. Changing userSn while the model is in a HashSet or
     * is a map key leaves the entry unreachable.
     */
    override fun hashCode(): Int {
        return userSn.hashCode()
    }

    override fun toString(): String {
        return "name = " + name + " sn = " +userSn+" localDataString = "+localDataString+" bindState = "+bindState+
                " apSSID = "+apSSID+" apPassword = "+apPassword+" userApInfo = "+userApInfo?.serialNumber+
                " cableState = "+cableState+" cableEnabled() = "+cableEnabled() +" isNetoworkEnabled() = "+isNetoworkEnabled() +
                " wireMacAddress = " + wirelessMacAddress + " cableMacAddress = " + wireMacAddress +" supportApConnect = "+supportApConnect
    }
}
