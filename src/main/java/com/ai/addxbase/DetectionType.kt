/*
 * Declares the detection-type strings and an annotation that uses @StringDef so lint limits
 * annotated Strings to the listed values. VEHICLE and PACKAGE are declared but not listed. A value
 * annotated with DetectionType is therefore checked against the other eleven constants only.
 */
package com.ai.addxbase

import androidx.annotation.StringDef
import kotlin.annotation.AnnotationRetention.RUNTIME

/**
 * This annotation should be applied to any fields/methods/parameters which are expected to hold
 * a specify [String] constant.
 */
@Retention(RUNTIME)
@StringDef(
    DetectionType.PERSON,
    DetectionType.PET,
    DetectionType.PACKAGE_DROP_OFF,
    DetectionType.PACKAGE_PICK_UP,
    DetectionType.PACKAGE_STAY,
    DetectionType.VEHICLE_COME,
    DetectionType.VEHICLE_LEAVE,
    DetectionType.VEHICLE_STAY,
    DetectionType.CRY,
    DetectionType.MARGE_PUSH,
    DetectionType.OHTER
)
annotation class DetectionType {
    companion object {
        /**
         * 人
         */
        const val PERSON: String = "person"

        /**
         * 车
         */
        const val VEHICLE: String = "vehicle"

        /**
         * 宠物
         */
        const val PET: String = "pet"

        /**
         * 包裹 - 存在/消失
         */
        const val PACKAGE: String = "package"
        /**
         * The stored value differs from the name ("package_exist" for STAY), so compare against
         * the constants.
         */
        const val PACKAGE_STAY = "package_exist"
        const val PACKAGE_PICK_UP = "package_pick_up"
        const val PACKAGE_DROP_OFF = "package_drop_off"

        /**
         * 车辆 - 驻留/进出
         */
        const val VEHICLE_COME: String = "vehicle_enter"
        /**
         * These values are "vehicle_out" and "vehicle_held_up", not the words in the constant
         * names.
         */
        const val VEHICLE_LEAVE: String = "vehicle_out"
        const val VEHICLE_STAY: String = "vehicle_held_up"

        /**
         * 哭声
         */
        const val CRY: String = "cry"

        /**
         * 标记回传
         */
        const val MARGE_PUSH: String = "marge_push"

        /**
         * 其他
         */
        const val OHTER: String = "other"
    }
}
