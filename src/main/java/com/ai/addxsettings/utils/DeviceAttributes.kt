/*
 * Holds one device's attribute bean in a shared lazily created instance and exposes null-tolerant
 * readers over its fixed, real-time and modifiable sections. Callers store a bean with
 * setAttributes, then read; before that the nullable readers return null and the Boolean checks
 * return false, except getDeviceIsAdmin, which returns true.
 */
package com.ai.addxsettings.utils

import com.ai.settingcore.model.response.DeviceAttributesBean
import com.ai.settingcore.model.response.DeviceAttributesResponse
import kotlin.LazyThreadSafetyMode

class DeviceAttributes {
    var attr: DeviceAttributesBean? = null

    private var calibration = false

    var isCalibration: Boolean
        get() = calibration
        set(value) {
            calibration = value
        }

    fun setAttributes(attributesBean: DeviceAttributesBean) {
        attributesBean.modifiableAttributes?.let {
            // Replaces the bean's list with a new mutable copy, so later edits through this bean
            // leave the previously held list object untouched.
            attributesBean.modifiableAttributes = it.toMutableList()
        }
        attr = attributesBean
    }

    val attributes: DeviceAttributesBean? get() = attr

    fun getSN(): String? {
        return attr?.fixedAttributes?.userSn
    }

    fun getSupportPirAi(): Boolean? {
        return attr?.fixedAttributes?.supportPirAi
    }

    val supportStarlightSensor: Boolean? get() {
        return attr?.fixedAttributes?.supportStarlightSensor
    }

    val supportWhiteLight: Boolean? get() {
        return attr?.fixedAttributes?.supportWhiteLight
    }

    val supportIndoor: Boolean? get() {
        return attr?.fixedAttributes?.supportIndoor
    }

    fun getSerialNumber(): String? {
        return attr?.serialNumber
    }

    val modifiableAttributes: List<DeviceAttributesResponse.Modifiable>? get() {
        return attr?.modifiableAttributes
    }

    val modelCategory: Int? get() {
        return attr?.fixedAttributes?.modelCategory
    }

    fun getDeviceIsSleep(): Boolean {
        // A missing bean or real-time section compares null with 3 and yields false.
        return attr?.realTimeAttributes?.deviceStatus == 3
    }

    fun getDeviceIsOffline(): Boolean {
        return attr?.realTimeAttributes?.run {
            // Offline needs online == 0 and a status other than 11 or 12; for example, online 0
            // with status 11 gives false, and a missing real-time section also gives false.
            online == 0 && (deviceStatus != 11 && deviceStatus != 12)
        } == true
    }

    /**
     * True when the device's role name is not "admin".
     */
    fun getDeviceIsAdmin(): Boolean {
        return attr?.fixedAttributes?.roleName != "admin"
    }

    fun getIsWiredNet(): Boolean {
        return attr?.realTimeAttributes?.deviceNetType == 1
    }

    companion object {
        @JvmStatic
        val INSTANCE: DeviceAttributes by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DeviceAttributes() }
    }
}
