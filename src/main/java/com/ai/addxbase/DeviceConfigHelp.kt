/*
 * Reads on/off switches from a device's UserConfigBean and keeps a cached copy per serial number.
 * Most features have two overloads: the bean version extracts one field and delegates to the Int?
 * version, where only 1 means on, so a null bean, a null field or any other value reads as off.
 * Motion-track mode is the exception and treats an unset value as one-way movement. The cache
 * helpers store and load beans under "CACHE_USER_CONFIG_" plus the serial number and log each read
 * and write as JSON.
 */
package com.ai.addxbase

import com.belvovia.common.utils.LogUtils
import com.ai.addx.model.UserConfigBean
import com.ai.addxbase.cache.CacheDoubleUtils
import com.alibaba.fastjson.JSON

object DeviceConfigHelp {
    const val TAG = "DeviceConfigHelp"

    @JvmStatic
    fun isWhiteFlashOpen(bean: UserConfigBean?): Boolean {
        return isWhiteFlashOpen(bean?.whiteLightScintillation)
    }

    @JvmStatic
    fun isWhiteFlashOpen(whiteLightScintillation: Int?): Boolean {
        // For example, 1 gives true, while 0, 2 and null all give false.
        return whiteLightScintillation != null && whiteLightScintillation == 1
    }

    @JvmStatic
    fun isNightVersionOpen(bean: UserConfigBean?): Boolean {
        return isNightVersionOpen(bean?.needNightVision)
    }

    @JvmStatic
    fun isNightVersionOpen(needNightVersion: Int?): Boolean {
        return needNightVersion != null && needNightVersion == 1
    }

    @JvmStatic
    fun isRecordOpen(config: UserConfigBean?): Boolean {
        return isRecordOpen(config?.needVideo)
    }

    @JvmStatic
    fun isRecordOpen(needRecord: Int?): Boolean {
        return needRecord != null && needRecord == 1
    }

    @JvmStatic
    fun isAlarmOpen(config: UserConfigBean?): Boolean {
        return isAlarmOpen(config?.needAlarm)
    }

    @JvmStatic
    fun isAlarmOpen(needAlarm: Int?): Boolean {
        return needAlarm != null && needAlarm == 1
    }

    @JvmStatic
    fun isMotionDetectionOpen(config: UserConfigBean?): Boolean {
        return isMotionDetectionOpen(config?.needMotion)
    }

    @JvmStatic
    fun isCoolDownOpen(config: UserConfigBean?): Boolean {
        // A null config or missing cooldown data reads as off.
        return config?.cooldown?.isDeviceSupport == true
    }

    @JvmStatic
    fun isMotionDetectionOpen(needMotion: Int?): Boolean {
        return needMotion != null && needMotion == 1
    }

    @JvmStatic
    fun isSportTrackOpen(config: UserConfigBean?): Boolean {
        // The explicit null check gives the same result as the ?. form the other bean overloads
        // use.
        return config != null && isSportTrackOpen(config.motionTrack)
    }

    @JvmStatic
    fun isSportTrackOpen(motionTrack: Int?): Boolean {
        return motionTrack != null && motionTrack == 1
    }

    @JvmStatic
    fun isPersonDetectionOpen(config: UserConfigBean?): Boolean {
        return isPersonDetectionOpen(config?.devicePersonDetect)
    }

    @JvmStatic
    fun isPersonDetectionOpen(personDetect: Int?): Boolean {
        return personDetect != null && personDetect == 1
    }

    @JvmStatic
    fun isAntiFlickerOpen(bean: UserConfigBean?): Boolean {
        return isAntiFlickerOpen(bean?.antiflickerSwitch)
    }

    @JvmStatic
    fun isAntiFlickerOpen(antiFlickerSwitch: Int?): Boolean {
        return antiFlickerSwitch != null && antiFlickerSwitch == 1
    }

    @JvmStatic
    fun isSportTrackMove(bean: UserConfigBean?): Boolean {
        // A null bean counts as one-way movement, matching a null mode in the overload below.
        return bean == null || isSportTrackMove(bean.motionTrackMode)
    }

    /**
     * @param mode 0表示单向移动，1表示转动
     */
    @JvmStatic
    fun isSportTrackMove(mode: Int?): Boolean {
        // The default is inverted compared with the switches above: null or 0 gives true, while 1
        // or any other value gives false.
        return mode == null || mode == 0
    }

    @JvmStatic
    fun isRecordIndicateLightOpen(bean: UserConfigBean?): Boolean {
        return isRecordIndicateLightOpen(bean?.recLamp)
    }

    @JvmStatic
    fun isRecordIndicateLightOpen(lightOpen: Int?): Boolean {
        return lightOpen != null && lightOpen == 1
    }

    @JvmStatic
    fun getCacheConfig(sn: String): UserConfigBean {
        val serializable =
            CacheDoubleUtils.getInstance(true).getSerializable("CACHE_USER_CONFIG_" + sn)
        LogUtils.d(TAG, "getLocalUserConfig==" + JSON.toJSON(serializable))
        // When nothing is cached, a fresh UserConfigBean is returned, so callers always get a bean
        // and cannot tell an empty cache from defaults; getCacheConfigOrNull makes that difference
        // visible.
        return if (serializable == null) UserConfigBean() else serializable as UserConfigBean
    }

    @JvmStatic
    fun getCacheConfigOrNull(sn: String): UserConfigBean? {
        val serializable =
            CacheDoubleUtils.getInstance(true).getSerializable("CACHE_USER_CONFIG_" + sn)
        LogUtils.d(TAG, "getLocalUserConfig==" + JSON.toJSON(serializable))
        // The safe cast returns null both when nothing is cached and when the stored object is not
        // a UserConfigBean.
        return serializable as? UserConfigBean
    }

    @JvmStatic
    fun cacheConfig(config: UserConfigBean?) {
        // The key is built the same way as in the getters, so a stored config is read back by
        // passing its serialNumber as sn.
        CacheDoubleUtils.getInstance(true).put("CACHE_USER_CONFIG_" + config?.serialNumber, config)
        LogUtils.d(TAG, "cacheUserConfig==" + JSON.toJSON(config))
    }

    /**
     * 是否开启设备音量 0 关闭 1 开启.
     */
    @JvmStatic
    fun isDeviceVoiceOpen(bean: UserConfigBean?): Boolean {
        // Only a value of 1 counts as on; a null bean or a null switch reads as off.
        return bean?.voiceVolumeSwitch != null && bean?.voiceVolumeSwitch == 1
    }
}
