/*
 * Keeps a singleton cache of AP-mode devices in an insertion-ordered map and saves the whole map
 * through CacheDoubleUtils after each mutation. Each key is the current user id, an underscore and
 * the device's userSn. Lookups filter by the current user's key prefix, so entries saved under
 * other user ids stay in the map but are hidden. Local edits stamp saveToLocalTime in epoch
 * seconds and clear isApSyncServer. setApDeviceSynced sets that flag again, and
 * serverApDeviceSyncToLocal merges a server list by comparing saveToLocalTime with the server's
 * lastAct. The persisted map is loaded once, in init, when INSTANCE is first read.
 */
package com.ai.addxbase.bluetooth

import android.text.TextUtils
import com.belvovia.common.utils.Logger
import com.belvovia.common.utils.NetworkUtil2
import com.ai.addx.model.DeviceBean
import com.ai.addx.model.response.ApDeviceListResponse
import com.ai.addxbase.ApCacheSettings
import com.ai.addxbase.DeviceManager
import com.ai.addxbase.UserManager
import com.ai.addxbase.contentprovider.MyApp
import com.ai.addxbase.cache.CacheDoubleUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.blankj.rxbus.RxBus
import kotlin.LazyThreadSafetyMode

class APDeviceManager private constructor() {
    private val TAG = "APDeviceManager"
    /**
     * Only getApConn and setApConn read or write this flag; nothing in this class sets it from the
     * Wi-Fi state.
     */
    var mIsApConn = false // whether to connect to AP wifi
    /**
     * Insertion order is meaningful here: getAPDeviceListExcludeIsDeleted reverses it to list the
     * most recently inserted entry first.
     */
    var mDataMap = linkedMapOf<String, DeviceBean>() // key: userId + "_" + userSn

    companion object {
        // The SYNCHRONIZED lazy runs the constructor, and so the cache load in init, only once,
        // even if several threads read INSTANCE at the same time.
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            APDeviceManager()
        }

        @JvmStatic
        val INSTANCE: APDeviceManager
            get() = lazyInstance.value

        private const val KEY_LOCAL_CACHE_KEY_AP_DEVICES = "key_local_cache_key_ap_devices"
    }

    /**
     * For example, user id 42 and userSn "abc" give "42_abc". A null userSn is rendered into the
     * key as the text null.
     */
    private fun getMapKey(userSn: String?) = "${UserManager.getInstance().userId}_$userSn"

    /**
     * A persisted map is adopted only when the ApCacheSettings linked-hash flag is already set. If
     * data exists without the flag, that data is removed. If nothing was persisted, the flag is
     * set and the map starts empty.
     */
    init {
        val map = CacheDoubleUtils.getInstance(false).getSerializable(KEY_LOCAL_CACHE_KEY_AP_DEVICES)
        if (map == null) {
            Logger.d(TAG, "serializable NULL to save")
            ApCacheSettings.getInstance().setApCacheLinkedHashMode()
            mDataMap = linkedMapOf()
        } else {
            if (ApCacheSettings.getInstance().apCacheLinkedHashMode) {
                Logger.d(TAG, "mDataMap---init-----")
                mDataMap = map as LinkedHashMap<String, DeviceBean>
            } else {
                Logger.d(TAG, "mDataMap---init---remove--KEY_LOCAL_CACHE_KEY_AP_DEVICES")
                CacheDoubleUtils.getInstance(false).remove(KEY_LOCAL_CACHE_KEY_AP_DEVICES)
                ApCacheSettings.getInstance().setApCacheLinkedHashMode()
                mDataMap = linkedMapOf()
            }
        }
    }

    /**
     * A null bean, or an mApType that is false or null, gives false.
     */
    fun isApDevice(deviceBean: DeviceBean?) = deviceBean?.mApType == true

    /**
     * 返回本地保存的AP设备列表
     */
    fun getLocalAPDeviceList(): List<DeviceBean> {
        // The prefix includes the underscore, so user "1" does not match keys such as "12_x" that
        // belong to user "12".
        val curUId = UserManager.getInstance().userId
        val temlist = mutableListOf<DeviceBean>()
        mDataMap.forEach(action = {
            if (it.key.startsWith("$curUId" + "_")) {
                temlist.add(it.value)
            }
        })
        Logger.d(TAG, "getAPDeviceList----list: " + JSON.toJSONString(temlist))
        return temlist
    }

    /*
     * 返回本地保存的AP设备列表(去掉已被软删除的)
     */
    fun getAPDeviceListExcludeIsDeleted(): List<DeviceBean> {
        val curUId = UserManager.getInstance().userId
        val temlist = mutableListOf<DeviceBean>()
        // Iterates over a copied entry list. isDelete == false skips soft-deleted entries and
        // entries where the flag is null. The final reverse puts the newest insertion first.
        mDataMap.asIterable().toMutableList().forEach(action = {
            if (it.value.isDelete == false && it.key.startsWith("$curUId" + "_")) {
                temlist.add(it.value)
            }
        })
        temlist.reverse()
        Logger.d(TAG, "getAPDeviceListExcludeIsDeleted----list: " + JSON.toJSONString(temlist))
        return temlist
    }

    /**
     * 返回本地保存的某个AP设备信息
     */
    fun getLocalApDeviceInfo(userSn: String): DeviceBean? {
        // Finds only entries stored under the current user id; returns null if none matches.
        val key = getMapKey(userSn)
        Logger.d(TAG, "aplist---getLocalApDeviceInfo--bean:" + JSON.toJSONString(mDataMap[key]))
        return mDataMap[key]
    }

    /**
     * 返回本地保存的某个AP设备信息
     */
    fun getLocalApDeviceInfoBySn(sn: String): DeviceBean? {
        val curUId = UserManager.getInstance().userId
        // Linear scan that returns the first match for the current user, in insertion order.
        mDataMap.forEach {
            if (sn == it.value.serialNumber && it.key.startsWith("$curUId" + "_")) {
                return it.value
            }
        }
        return null
    }

    /**
     * 返回本地保存的某个AP设备信息,参数传ssid
     */
    fun getApDeviceInfoBySsid(ssid: String): DeviceBean? {
        // An empty ssid returns null at once, without scanning the map.
        if (ssid.isEmpty()) {
            return null
        }
        val curUId = UserManager.getInstance().userId
        mDataMap.toList().forEach {
            if (ssid == it.second.apDeviceSSID && it.first.startsWith("$curUId" + "_")) {
                return it.second
            }
        }
        return null
    }

    /**
     * 返回本地保存的某个AP设备信息, 参数是使用当前WIFI查询
     */
    fun getApDeviceInfoByCurrentWifi(): DeviceBean? {
        // The connected network's ssid is not used directly. Its BSSID is mapped through
        // ApCacheSettings to a stored AP ssid, and the ssid/bssid pair is also recorded through
        // BindSharePrefrence. When no Wi-Fi info is available the result is null.
        val wifiBean = NetworkUtil2.getWifiInfo(MyApp.getInstance())
        val ssid = if (wifiBean == null) {
            ""
        } else {
            Logger.d(TAG, "getApDeviceInfoByCurrentWifi---it.bssid  : ${wifiBean.bssid}" + "  ---ssid:${wifiBean.ssid}" + "--id:${wifiBean.networkId}")
            val ssidV = ApCacheSettings.getInstance().getApDeviceSsidByBssid(wifiBean.bssid)
            BindSharePrefrence.INSTANCE.saveWifiBssid(wifiBean.ssid, wifiBean.bssid)
            ssidV
        }
        Logger.d(TAG, "getApDeviceInfoByCurrentWifi---------ssid: $ssid")
        return if (ssid.isEmpty()) {
            null
        } else {
            getApDeviceInfoBySsid(ssid)
        }
    }

    /**
     * 更新或添加某个AP设备信息
     */
    fun saveAPDeviceToLocal(bean: DeviceBean): Boolean {
        // Without a userSn the key cannot be formed, so the method returns false and leaves both
        // the map and the persisted cache unchanged.
        if (bean?.userSn.isNullOrEmpty()) {
            Logger.d(TAG, "saveAPDeviceToLocal userSN is null")
            return false
        }
        Logger.d(TAG, "aplist---saveAPDeviceToLocal input:" + JSON.toJSONString(bean))
        val key = getMapKey(bean?.userSn)
        // Removing the key before re-putting it moves the device to the end of insertion order. A
        // re-saved device therefore comes first in the reversed list.
        if (mDataMap.containsKey(key)) { // replace
            Logger.d(TAG, "aplist---saveAPDeviceToLocal local contain this device origin:" + JSON.toJSONString(mDataMap[key]))
            mDataMap.remove(key)
        }

        // The caller's bean itself is modified: ip and port are overwritten with fixed values and
        // the save time is stamped in epoch seconds.
        bean?.mIp = "192.168.1.2"
        bean?.mPort = 443
        bean?.saveToLocalTime = (System.currentTimeMillis() / 1000).toInt()

        Logger.d(TAG, "aplist---saveAPDeviceToLocal end:" + JSON.toJSONString(bean))
        mDataMap[key] = bean

        updateInternalApDeviceBeanToLocal()
        return true
    }

    /**
     * 用本地保存的信息补全设备上报的数据后保存
     */
    fun updateAPDeviceFromDevcieToLocal(bean: DeviceBean): Boolean {
        // Unlike saveAPDeviceToLocal, this only refreshes a device that is already stored. An
        // unknown userSn returns false.
        if (bean?.userSn.isNullOrEmpty()) {
            Logger.d(TAG, "updateAPDeviceFromDevcieToLocal userSN is null")
            return false
        }
        val key = getMapKey(bean?.userSn)

        val localDeviceBean = mDataMap[key]
        Logger.d(TAG, "aplist---updateAPDeviceFromDevcieToLocal input bean:" + JSON.toJSONString(bean))
        Logger.d(TAG, "aplist---updateAPDeviceFromDevcieToLocal begin localDeviceBean:" + JSON.toJSONString(localDeviceBean))
        if (localDeviceBean == null) {
            Logger.d(TAG, "aplist---updateAPDeviceFromDevcieToLocal local not exist this device userSn:${bean.userSn}")
            return false
        }
        // Identity and AP fields, deviceName and copyApData all come from the local copy, so those
        // values win over the device report, while the report's other fields are kept. Putting to
        // an existing key keeps the entry's position in the map.
        copyServerDeviceInfo(bean, localDeviceBean)

        bean.deviceName = localDeviceBean.deviceName
        bean.copyApData(localDeviceBean)

        Logger.d(TAG, "aplist---updateAPDeviceFromDevcieToLocal end:" + JSON.toJSONString(bean))
        mDataMap[key] = bean

        updateInternalApDeviceBeanToLocal()
        return true
    }

    /**
     * 更新设备名称
     */
    fun updateLocalApDeviceName(userSn: String?, name: String) {
        // An empty name is ignored. For a key that is not stored, the ?. writes do nothing, but
        // the map is still persisted and the refresh event is still posted.
        if (TextUtils.isEmpty(name)) {
            Logger.w(TAG, "updateLocalApDeviceName---name is null")
            return
        }
        val key = getMapKey(userSn)
        mDataMap[key]?.deviceName = name
        mDataMap[key]?.saveToLocalTime = (System.currentTimeMillis() / 1000).toInt()
        // Clearing the flag marks the rename as not yet pushed, so an empty server list will not
        // delete this entry.
        mDataMap[key]?.isApSyncServer = false
        updateInternalApDeviceBeanToLocal()
        RxBus.getDefault().post("", "EVENT_AP_DEVICE_LIST_REFRESH")
    }

    /**
     * Add, Add/Update, remove
     */
    fun serverApDeviceSyncToLocal(serverBeanList: List<DeviceBean>) {
        Logger.d(TAG, "----aplist----serverApDeviceSyncToLocal---serverBeanList:" + JSON.toJSONString(serverBeanList))
        // An empty server list removes only entries marked as synced, for the current userId.
        // Local edits not yet pushed (isApSyncServer false) survive.
        if (serverBeanList.isEmpty()) {
            val curUId = UserManager.getInstance().userId
            // Keys are collected first and removed after the loop, because removing entries from a
            // LinkedHashMap inside its own forEach throws ConcurrentModificationException.
            val listUserSnKeyToDel = mutableListOf<String>()
            mDataMap.forEach {
                if (it.value.isApSyncServer && it.key.startsWith("$curUId" + "_")) {
                    listUserSnKeyToDel.add(it.key)
                }
            }
            listUserSnKeyToDel.forEach { key ->
                Logger.d(TAG, "----aplist----serverApDeviceSyncToLocal--delete from location userId-usersn:$key")
                mDataMap.remove(key)
            }
        } else {
            // A non-empty list only adds or replaces entries. Local entries that are absent from
            // the list are kept.
            serverBeanList.forEach { serverBean ->
                val key = getMapKey(serverBean.userSn)
                if (mDataMap.contains(key)) { // update
                    val localTime = mDataMap[key]?.saveToLocalTime!!
                    // The server bean wins only when its lastAct is strictly greater than the
                    // local time. For example, local 1000 and server 1000 keeps the local bean.
                    if (localTime < serverBean.lastAct) {
                        mDataMap[key] = serverBean
                    } else {
                        Logger.d(TAG, "----aplist----serverApDeviceSyncToLocal---local time > server time--")
                    }
                } else { //add
                    mDataMap[key] = serverBean
                }
            }
        }

        updateInternalApDeviceBeanToLocal()
    }

    /**
     * Writes the entire map under one cache key on every call. The method is public, so a caller
     * that mutates a bean returned by a getter can persist the change with it.
     */
    fun updateInternalApDeviceBeanToLocal() {
        Logger.d(TAG, "updateInternalApDeviceBeanToLocal---------------list" + JSON.toJSONString(mDataMap.values))
        CacheDoubleUtils.getInstance(false).put(KEY_LOCAL_CACHE_KEY_AP_DEVICES, mDataMap)
    }

    /**
     * 删除某个AP设备本地缓存 (isNeedSyncToServer为true时软删除)
     */
    fun deleteApDeviceFromLocal(userSn: String, isNeedSyncToServer: Boolean = true) {
        // Acts only when the current user has this userSn. In both modes the DeviceManager entry
        // is removed by serial number.
        val key = getMapKey(userSn)
        if (mDataMap.containsKey(key)) {
            // 删除DeviceCache
            DeviceManager.getInstance().remove(mDataMap[key]?.serialNumber!!)
            // A soft delete keeps the entry, marked deleted and unsynced. It is then hidden only
            // by getAPDeviceListExcludeIsDeleted and is still returned by the other lookups.
            if (isNeedSyncToServer) {
                mDataMap[key]?.isDelete = true
                mDataMap[key]?.saveToLocalTime = (System.currentTimeMillis() / 1000).toInt()
                mDataMap[key]?.isApSyncServer = false
            } else {
                mDataMap.remove(key)
            }

            updateInternalApDeviceBeanToLocal()
            RxBus.getDefault().post("", "EVENT_AP_DEVICE_LIST_REFRESH")
        }
    }

    /**
     * 当前是否AP wifi连接状态
     */
    fun getApConn() = mIsApConn

    /**
     * 当前是否AP wifi连接状态
     */
    fun setApConn(isApConn: Boolean) {
        mIsApConn = isApConn
    }

    /**
     * 标记为已完成同步服务器
     */
    fun setApDeviceSynced(beanList: List<DeviceBean>) {
        Logger.d(TAG, "----aplist----setApDeviceSynced------beanList:" + JSON.toJSONString(beanList))
        // An empty list returns without writing the cache.
        if (beanList.isEmpty()) {
            return
        }
        // Matching is done by comparing map keys, so only entries under the current user id are
        // marked as synced.
        beanList.forEach { serverBean ->
            mDataMap.forEach { localItem ->
                if (getMapKey(serverBean.userSn) == localItem.key) {
                    localItem.value.isApSyncServer = true
                }
            }
        }

        updateInternalApDeviceBeanToLocal()
    }

    /**
     * 更新设备密码
     */
    fun updateAPPassword(userSn: String, password: String) {
        // As with the name update, a key that is not stored leaves the map unchanged, but the map
        // is still persisted and the refresh event posted.
        val key = getMapKey(userSn)
        mDataMap[key]?.apDeviceSSIDPassword = password
        mDataMap[key]?.saveToLocalTime = (System.currentTimeMillis() / 1000).toInt()
        mDataMap[key]?.isApSyncServer = false

        updateInternalApDeviceBeanToLocal()
        RxBus.getDefault().post("", "EVENT_AP_DEVICE_LIST_REFRESH")
    }

    /**
     * 将AP本地的完整DeviceBean数据, 同步到source device里
     */
    fun wrapWholeApDeviceInfo(sourceFromDevice: DeviceBean) {
        val key = getMapKey(sourceFromDevice.userSn)
        // Does nothing when the device is not stored locally.
        val localDeviceBean = mDataMap[key] ?: return

        sourceFromDevice.copyApData(localDeviceBean)
    }

    /**
     * A null source sets all ten fields on dst to null.
     */
    fun copyServerDeviceInfo(dst: DeviceBean, source: DeviceBean?) {
        dst.serialNumber = source?.serialNumber
        dst.userSn = source?.userSn
        dst.modelNo = source?.modelNo
        dst.icon = source?.icon
        dst.smallIcon = source?.smallIcon
        dst.apDeviceSSID = source?.apDeviceSSID
        dst.apDeviceSSIDPassword = source?.apDeviceSSIDPassword
        dst.apDeviceSSIDSafePassword = source?.apDeviceSSIDSafePassword
        dst.apInfo = source?.apInfo
        dst.apLanguage = source?.apLanguage
    }

    /**
     * The settings JSON is parsed into a fresh bean, which is marked as synced and stamped with
     * the current time. That time is later compared against server lastAct during a merge.
     */
    fun parseServerDeviceApInfo(serverDataBean: ApDeviceListResponse.ApDeviceInfo): DeviceBean? {
        try {
            val objDeviceSource =
                JSON.parseObject(serverDataBean.settings, DeviceBean::class.java)
            objDeviceSource.saveToLocalTime = (System.currentTimeMillis() / 1000).toInt()
            objDeviceSource.isApSyncServer = true
            objDeviceSource.lastAct = serverDataBean.lastAct
            objDeviceSource.apLanguage = serverDataBean.language

            // When apInfo is present it is parsed as a JSON object and its values are copied in as
            // strings. A port that does not parse as an Int throws, and the exception is caught
            // below, so the whole bean is discarded.
            if (objDeviceSource.apInfo != null) {
                val obj = JSON.parseObject(objDeviceSource.apInfo) as JSONObject
                objDeviceSource.apDeviceSSID = "${obj.get("ssid")}"
                objDeviceSource.apDeviceSSIDPassword = "${obj.get("password")}"
                objDeviceSource.apDeviceSSIDSafePassword = "${obj.get("safePassword")}"
                objDeviceSource.mIp = "${obj.get("asideServerIp")}"
                objDeviceSource.mPort = "${obj.get("asideServerPort")}".toInt()
            }
            return objDeviceSource
        } catch (e: Exception) {
            Logger.d(TAG, "parseServerDeviceApInfoInSetting----exception")
        }
        return null
    }

    /**
     * Serializes the complete bean with fastjson, in the same form that parseServerDeviceApInfo
     * reads from settings.
     */
    fun parseLocalDeviceApInfo(deviceBean: DeviceBean): String {
        return JSON.toJSONString(deviceBean)
    }
}
