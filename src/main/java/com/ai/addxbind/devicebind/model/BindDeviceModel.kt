/*
 * Holds one device found during binding, with loose fields plus an optional wired descriptor
 * (wireDevice) and wireless descriptor (wirelessDevice). The getters for serial, icon, name and
 * MAC addresses read wireDevice first and fall back to wirelessDevice when its value is null or
 * empty. deviceType picks the descriptor used by the capability checks, toString, equals and
 * hashCode: 1 selects wireDevice, 0 selects wirelessDevice. updateCommonParams sets the two flags
 * that cableEnabled and isNetoworkEnabled return.
 */
package com.ai.addxbind.devicebind.model

import com.ai.addx.model.UserSnResponseData
import java.io.Serializable

/**
 * deviceType is nullable and defaults to 0; the when blocks below branch only on 1 and 0.
 */
open class BindDeviceModel(var deviceType: Int? = 0) : Serializable {

    var net: Int? = null

    var serialNumber: String = ""

    var macAddress: String? = null

    var wiredMacAddress: String? = null

    var userSN: String? = null

    var icon: String? = null

    var smallIcon: String? = null

    var displayModelNo: String? = null

    var supportApConnect: Int? = null

    var supportApSetWifi: Int? = null

    var apInfo: String? = null

    var apRuleTextDeviceStatePosition: String? = null

    var isFirstFind: Boolean = true

    var wireDeviceBindEnabled: Boolean = false

    var wireNetworkEnabled: Boolean = false

    var wireDevice: WireDeviceModel? = null

    var wirelessDevice: WirelessDeviceModel? = null

    /**
     * A null or empty wired userSn falls through to the wireless one, and "" is returned when
     * neither exists. For example, wired userSn "" with wireless userSn "A1" gives "A1".
     */
    fun getDeviceUserSn(): String {
        return kotlin.run {
            if (this.wireDevice?.userSn.isNullOrEmpty()) {
                if (this.wirelessDevice != null) this.wirelessDevice!!.userSn ?: ""
                else ""

            } else this.wireDevice?.userSn ?: ""

        }
    }


    /**
     * Unlike the other getters, this returns null rather than "" when neither descriptor yields an
     * icon.
     */
    fun getDeviceIconUrl(): String? {
        return kotlin.run {
            if (this.wireDevice?.localIcon.isNullOrEmpty()) {
                if (this.wirelessDevice != null) this.wirelessDevice!!.userApInfo?.icon
                else null

            } else this.wireDevice?.localIcon

        }
    }

    fun getDeviceName(): String {
        return kotlin.run {
            if (this.wireDevice?.customModel.isNullOrEmpty()) {
                if (this.wirelessDevice != null) this.wirelessDevice!!.name ?: ""
                else ""

            } else this.wireDevice?.customModel ?: ""

        }
    }

    fun getWireMacAddress(): String? {
        // takeIf turns an empty wiredMac into null, so "" also triggers the fallback to
        // wirelessDevice; the result is null if both are missing.
        return this.wireDevice?.wiredMac.takeIf {
            !it.isNullOrEmpty()
        } ?: this.wirelessDevice?.wireMacAddress
    }

    fun getWirelessMacAddress(): String? {
        return this.wireDevice?.wirelessMac.takeIf {
            !it.isNullOrEmpty()
        } ?: this.wirelessDevice?.wirelessMacAddress
    }

    fun cableEnabled(): Boolean = wireDeviceBindEnabled

    fun isNetoworkEnabled(): Boolean = wireNetworkEnabled

    fun updateCommonParams(cableEnable: Boolean, netoworkEnabled: Boolean) {
        this.wireDeviceBindEnabled = cableEnable
        this.wireNetworkEnabled = netoworkEnabled
    }



    fun supportAPDirectConnect(): Boolean {
        //true:支持ap设备直连 false:不支持ap设备直连,需要加网进行绑定
        return this.wirelessDevice != null && this.wirelessDevice!!.supportApConnect
    }

    /**
     * For deviceType 0, wireDevice is consulted whenever it is present, even if wirelessDevice
     * also exists. Any deviceType other than 0 or 1 keeps the default of true.
     */
    fun supportWireless(): Boolean {
        var supportWireReless = true
        when (deviceType) {
            1 -> supportWireReless = this.wireDevice?.surpportWireLess() ?: false
            0 -> {
                supportWireReless =
                    if (this.wireDevice != null) this.wireDevice!!.surpportWireLess()
                    else if (this.wirelessDevice != null) this.wirelessDevice!!.surpportWireLess()
                    else false
            }
        }
        return supportWireReless

    }

    /**
     * Mirrors supportWireless, but the default for other deviceType values is false.
     */
    fun supportWire(): Boolean {
        var supportWire = false
        when (deviceType) {
            1 -> supportWire = this.wireDevice?.supportCable() ?: false
            0 -> {
                supportWire =
                    if (this.wireDevice != null) this.wireDevice!!.supportCable()
                    else if (this.wirelessDevice != null) this.wirelessDevice!!.supportCable()
                    else false
            }
        }
        return supportWire

    }

    fun supportWireAndWireless(): Boolean = supportWire() && supportWireless()


    /**
     * Prints the literal text "null" when the selected descriptor is absent or deviceType is
     * unmatched.
     */
    override fun toString(): String {
        return when (deviceType) {
            1 -> {
                this.wireDevice?.toString() ?: "null"
            }
            0 -> {
                this.wirelessDevice?.toString() ?: "null"
            }
            else -> {
                "null"
            }
        }
    }

    /**
     * Checks whether an instance of BindDeviceModel class is equal to another object
     *
     * @param other refers to BindDeviceModel class instance or other object.
     * @return true if equals happened to both objects and false if it didn't
     */
    override fun equals(other: Any?): Boolean {
        // Only the userSn of the descriptor chosen by this object's deviceType is compared; the
        // other object's deviceType is not checked.
        return when (deviceType) {
            1 -> {
                other is BindDeviceModel && this.wireDevice?.userSn == other.wireDevice?.userSn
            }
            0 -> {
                other is BindDeviceModel && this.wirelessDevice?.userSn == other.wirelessDevice?.userSn
            }
            else -> {
                false
            }
        }

    }

    /**
     * Hashes the same userSn that equals compares, so models that are equal under types 0 or 1 get
     * equal hashes; a null userSn hashes to 0.
     */
    override fun hashCode(): Int {
        return when (deviceType) {
            1 -> this.wireDevice?.userSn.hashCode()
            0 -> this.wirelessDevice?.userSn.hashCode()
            else -> super.hashCode()
        }
    }

}
