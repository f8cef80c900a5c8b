/*
 * Keeps two string-to-string maps in a private preferences file: SSID to BSSID, and user SN to
 * BSSID. Each map is stored as one JSON object string under its own preference key. Each save
 * reads the stored JSON, adds or replaces one entry, and writes the whole object back. Each get
 * parses the stored JSON again and returns an empty string when nothing is stored for that key.
 * One lazily built instance over the app context is shared, and callers can register listeners to
 * hear when either key changes.
 */
package com.ai.addxbase.bluetooth

import android.content.Context
import android.content.SharedPreferences
import com.ai.addxbase.contentprovider.MyApp
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import kotlin.LazyThreadSafetyMode

/**
 * 需要保存到sharedpreferences 并提供对外访问的属性
 */
class BindSharePrefrence private constructor(context: Context) {

    private val preferences: SharedPreferences = context.getSharedPreferences("a4x_bind", Context.MODE_PRIVATE)

    companion object {
        // SYNCHRONIZED lazy builds exactly one instance on first access from any thread, so MyApp
        // must already be available at that point.
        val INSTANCE: BindSharePrefrence by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            BindSharePrefrence(MyApp.getInstance())
        }
    }

    /**
     * 保存绑定过程中,wifi配网时  wifiSSID 与 bssid
     */
    fun saveWifiBssid(ssid:String,bssid:String) {
        val str = preferences.getString("save_wifi_bssid", "")
        val jsonObject: JSONObject
        if (str.isNullOrEmpty()) {
            jsonObject = JSONObject()
        } else {
            jsonObject = JSON.parseObject(str)
        }

        // A repeated SSID overwrites its earlier value, e.g. {"Home":"aa"} saved with
        // ("Home","bb") becomes {"Home":"bb"}.
        jsonObject[ssid] = bssid

        // apply updates the in-memory value at once and writes to disk in the background, so a
        // following get already sees the new entry.
        preferences.edit().putString("save_wifi_bssid", jsonObject.toJSONString()).apply()
    }

    fun getWifiBssid(ssid: String):String {
        val str = preferences.getString("save_wifi_bssid", "")

        str?.takeIf(String::isNotEmpty)?.let {
            // The as? cast turns a stored non-string value into an empty string instead of
            // throwing.
            return JSON.parseObject(it)[ssid] as? String ?: ""
        }
        return ""
    }

    fun saveWifiSsidByUserSn(usersn: String,bssid:String) {
        val str = preferences.getString("save_wifi_user_sn_bssid", "")
        val jsonObject: JSONObject
        if (str.isNullOrEmpty()) {
            jsonObject = JSONObject()
        } else {
            jsonObject = JSON.parseObject(str)
        }

        // Uses a separate preference key from the SSID map, so SN entries and SSID entries never
        // collide even when a string is used as both.
        jsonObject[usersn] = bssid

        preferences.edit().putString("save_wifi_user_sn_bssid", jsonObject.toJSONString()).apply()
    }

    fun getWifiSsidByUserSn(usersn:String):String {
        val str = preferences.getString("save_wifi_user_sn_bssid", "")

        str?.takeIf(String::isNotEmpty)?.let {
            return JSON.parseObject(it)[usersn] as? String ?: ""
        }
        return ""
    }

    fun registerChangeListener(listener:SharedPreferences.OnSharedPreferenceChangeListener?) {
        preferences.registerOnSharedPreferenceChangeListener(listener)
    }

    fun unRegister(listener:SharedPreferences.OnSharedPreferenceChangeListener?) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener)
    }
}
