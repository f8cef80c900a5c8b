/*
 * Maps device model codes and event tag names to drawable and string resource ids, normalizes the
 * bind device type, builds default location choices and adds shared fields to bind analytics
 * events. The icon getters match a case-insensitive prefix, but the bind charge and reset getters
 * need the exact upper-case code. Tag lookups first ask the theme provider created when the file
 * loads, and use the built-in tables only when it returns nothing. Every lookup ends in a default
 * resource, so unknown or null input still yields an id.
 */
@file:JvmName("GlobalStaticVariableKt")

package com.ai.addxbase

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import com.belvovia.common.permission.PermissionHelper
import com.belvovia.common.utils.ColorUtils
import com.ai.addx.model.LocationBean
import com.ai.addxbase.contentprovider.MyApp
import com.ai.addxbase.theme.ThemeGlobalBaseProvider
import com.ai.addxbase.util.AppUtils
import java.util.Locale

/**
 * Being a compile-time constant, it is inlined into callers, so code guarded by it is fixed when
 * they are compiled.
 */
const val SUPPORT_SPORT_TRACK = false;

/**
 * App内定制实现
 */
private var themeGlobalRes:ThemeGlobalBaseProvider? = ThemeGlobalBaseProvider.create()

/**
 * 处理设置中的设备类型
 * 旧的类型名会被映射为新的类型名，未知类型按"CG0"处理
 */
var deviceBindType = "CG0"
    set(value) {
        // Only the setter normalizes; the initial "CG0" is stored as is. Matching is exact and
        // case-sensitive: "B2" and "CB2" both store "CB1", "G0" stores "CG0", and "cg1" or any
        // unlisted value stores "CG0".
        field = when (value) {
            "B0"   -> "CB0"
            "B2"   -> "CB1"
            "G0"   -> "CG0"
            "G1"   -> "CG1"
            "CB0"  -> "CB0"
            "CB1"  -> "CB1"
            "CB2"  -> "CB1"
            "CG0"  -> "CG0"
            "CG1"  -> "CG1"
            "CG2"  -> "CG2"
            "CK0"  -> "CK0"
            "CS0"  -> "CS0"
            else   -> "CG0"
        }
    }

/**
 * Prefixes are tried in order and ignore case, so "cb2-x" gives ic_add_device_b2 and "g1abc" gives
 * ic_device_detail_g1; null and unmatched types get ic_device_detail_g0.
 */
fun getSettingDeviceIcon(type: String?): Int {
    if (type != null) {
        return when {
            type.startsWith("CB0", true) -> {
                R.mipmap.ic_add_device_b0
            }
            type.startsWith("B0", true)  -> {
                R.mipmap.ic_add_device_b0
            }
            type.startsWith("CB1", true) -> {
                R.mipmap.ic_device_detail_b1
            }
            type.startsWith("CB2", true) -> {
                R.mipmap.ic_add_device_b2
            }
            type.startsWith("CG0", true) -> {
                R.mipmap.ic_device_detail_g0
            }
            type.startsWith("G0", true)  -> {
                R.mipmap.ic_device_detail_g0
            }
            type.startsWith("CG1", true) -> {
                R.mipmap.ic_device_detail_g1
            }
            type.startsWith("G1", true)  -> {
                R.mipmap.ic_device_detail_g1
            }
            type.startsWith("CG2", true) -> {
                R.mipmap.ic_device_detail_g2
            }
            type.startsWith("CK0", true) -> {
                R.mipmap.ic_add_device_k0
            }
            type.startsWith("CS0", true) -> {
                R.mipmap.ic_add_device_s0
            }
            else                         -> {
                R.mipmap.ic_device_detail_g0
            }
        }
    }
    return R.mipmap.ic_device_detail_g0
}

/**
 * 获得设备小图标
 */
fun getDeviceLittleIcon(modelName: String): Int {
    // Same prefix rules as getSettingDeviceIcon but with the small icon set; unmatched names fall
    // back to ic_little_g0.
    return when {
        modelName.startsWith("CB0", true) -> {
            R.mipmap.ic_little_b0
        }
        modelName.startsWith("B0", true)  -> {
            R.mipmap.ic_little_b0
        }
        modelName.startsWith("CB1", true) -> {
            R.mipmap.ic_little_b1
        }
        modelName.startsWith("CB2", true) -> {
            R.mipmap.ic_little_b2
        }
        modelName.startsWith("CG0", true) -> {
            R.mipmap.ic_little_g0
        }
        modelName.startsWith("G0", true)  -> {
            R.mipmap.ic_little_g0
        }
        modelName.startsWith("CG1", true) -> {
            R.mipmap.ic_little_g1
        }
        modelName.startsWith("G1", true)  -> {
            R.mipmap.ic_little_g1
        }
        modelName.startsWith("CG2", true) -> {
            R.mipmap.ic_little_g2
        }
        modelName.startsWith("CK0", true) -> {
            R.mipmap.ic_little_k0
        }
        modelName.startsWith("CS0", true) -> {
            R.mipmap.ic_little_s0
        }
        else                              -> {
            R.mipmap.ic_little_g0
        }
    }
}


/**
 * 绑定设备时，提示插上插座
 */
fun getBindChargeIcon(modelName: String): Int {
    // Exact, case-sensitive match, so "CB0-X" takes the else branch. "CG0" and unknown models get
    // the language-dependent image from getGoDrawable, while "CG1" and "CG2" reuse the images
    // getBindResetIcon returns.
    return when (modelName) {
        "CB0" -> {
            R.mipmap.ic_device_bind_charge_b0
        }
        "CB1" -> {
            R.mipmap.ic_device_bind_charge_b1
        }
        "CG0" -> {
            getGoDrawable()
        }
        "CG1" -> {
            R.mipmap.ic_bind_reset_g1
        }
        "CG2" -> {
            R.mipmap.ic_bind_reset_g2
        }
        "CK0" -> {
            R.mipmap.ic_device_bind_charge_k0
        }
        "CS0" -> {
            R.mipmap.ic_device_bind_charge_s0
        }
        else  -> {
            getGoDrawable()
        }
    }
}

/**
 * 获取Go Drawable
 */
fun getGoDrawable(): Int {
    // Only the language code is compared, so every Chinese locale variant gets the cn image; all
    // other languages except Japanese get the default.
    val locale = LanguageUtils.getSupportLocalBySaveLocal()
    return when (locale.language) {
        Locale.CHINA.language -> R.mipmap.ic_device_reboot_cn
        Locale.JAPAN.language -> R.mipmap.ic_device_reboot_jp
        else                  -> R.mipmap.ic_device_reboot
    }
}


/**
 * 跳转到重置界面
 */
fun getBindResetIcon(modelName: String): Int {
    // Exact, case-sensitive match; "CG0" and every unlisted model share ic_bind_double_click.
    return when (modelName) {
        "CB0" -> {
            R.mipmap.ic_bind_reset_b0
        }
        "CB1" -> {
            R.mipmap.ic_bind_reset_b1
        }
        "CG0" -> {
            R.mipmap.ic_bind_double_click
        }
        "CG1" -> {
            R.mipmap.ic_bind_reset_g1
        }
        "CG2" -> {
            R.mipmap.ic_bind_reset_g2
        }
        "CK0" -> {
            R.mipmap.ic_bind_reset_k0
        }
        "CS0" -> {
            R.mipmap.ic_bind_reset_s0
        }
        else  -> {
            R.mipmap.ic_bind_double_click
        }
    }
}

/**
 * 获取本地的位置
 * @param isFirstLoad 为true时默认选中前门
 */
fun getBindLocalLocation(isFirstLoad: Boolean): ArrayList<LocationBean> {
    // A new list on each call, with labels resolved from the application context at that moment,
    // so they follow the current language.
    val mLocalLocationList = ArrayList<LocationBean>()
    mLocalLocationList.add(LocationBean(MyApp.instance.getString(R.string.livingroom)))
    // Front door is the second entry and is marked selected only when isFirstLoad is true.
    LocationBean(MyApp.instance.getString(R.string.front_door)).let {
        it.isSelected = isFirstLoad
        mLocalLocationList.add(it)
    }
    mLocalLocationList.add(LocationBean(MyApp.instance.getString(R.string.garden)))
    mLocalLocationList.add(LocationBean(MyApp.instance.getString(R.string.office)))
    mLocalLocationList.add(LocationBean(MyApp.instance.getString(R.string.back_door)))
    mLocalLocationList.add(LocationBean(MyApp.instance.getString(R.string.garage)))
    return mLocalLocationList
}


fun getTagImageByTag(tag: String?): Int {
    // A non-null id from the theme provider wins; the table below is used when there is no
    // provider or it returns null.
    themeGlobalRes?.getTagImageByTag(tag)?.let {
        return it
    }

    // A null or unknown tag gets library_tag_unknown; all four vehicle tags share library_vehicle.
    return when (tag) {
        "person" -> {
            R.mipmap.library_person
        }
        //快递
        "package" -> {
            R.mipmap.library_package
        }
        //丢放包裹
        "package_drop_off" -> {
            R.mipmap.library_down
        }
        //拿走包裹
        "package_pick_up" -> {
            R.mipmap.library_up
        }
        //动物
        "pet" -> {
            R.mipmap.library_pet
        }
        //车辆离开
        "vehicle_out" -> {
            R.mipmap.library_vehicle
        }
        //普通车辆标签
        "vehicle" -> {
            R.mipmap.library_vehicle
        }
        //车辆到达
        "vehicle_enter" -> {
            R.mipmap.library_vehicle
        }
        //快递待取
        "package_exist" -> {
            R.mipmap.library_stay
        }
        //车辆停留
        "vehicle_held_up" -> {
            R.mipmap.library_vehicle
        }
        else -> {
            R.mipmap.library_tag_unknown
        }
    }
}


/**
 * 塞入对应的内部颜色
 */
fun replaceInternalStringOrColors(context: Context, intput: String): String {

    // Every occurrence of the placeholder becomes "#" plus the hex form of R.color.theme_color
    // from this context's resources, e.g. "color:%THEME_COLOR%" turns into "color:#" followed by
    // that value.
    if (intput.contains(THEME_COLOR)) {
        return intput.replace(
                THEME_COLOR,
                "#${
                    ColorUtils.toHexString(
                            context.resources.getColor(R.color.theme_color),
                            false
                    )
                }"
        )
    }
    return intput
}


/**
 * 绑定设备埋点
 * 补充绑定来源、绑定方式和权限状态
 */
/** The same, called on the event's map. */
@JvmName("withBindCommonOn")
@Suppress("UNCHECKED_CAST")
fun HashMap<String, Any?>.withBindCommon(): HashMap<String, Any?> =
        withBindCommon(this as HashMap<String, Any>) as HashMap<String, Any?>

/**
 * Writes three keys into the given map, overwriting any existing values, and returns that same
 * map. The extension above casts its receiver and delegates here, so both forms change the
 * caller's map.
 */
fun withBindCommon(segmentation: HashMap<String, Any>): HashMap<String, Any> {
    segmentation.put(
            //重新绑定时为更换WiFi，否则为添加相机
            "bind_from",
            run {
                // "changeWifi" needs a builder that is present, not in register mode and flagged
                // as rebind; any other case reports "addCamera".
                val builder = ADDXBind.builder
                if (builder != null && !builder.isRegister && builder.isRebind) "changeWifi" else "addCamera"
            }
    )

    segmentation.put(
            "bind_mode",
            when (ADDXBind.sIsBleBindFlow) {
                // Null means the flag has not been set; true is reported as AP and false as
                // scanCode.
                null  -> "unkown"
                true  -> "AP"
                false -> "scanCode"
            }
    )


    val locationEnabled = AppUtils.isLocationEnabled(MyApp.instance)
    // Location permission counts as open only when both fine and coarse location are granted.
    val permissionsAllGranted = PermissionHelper.isPermissionsAllGranted(
            MyApp.instance,
            arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            )
    )
    // With no Bluetooth adapter this is null, which is not equal to true, so it is reported as
    // close.
    val bluetoothEnabled = BluetoothAdapter.getDefaultAdapter()?.isEnabled == true

    // Fixed order, e.g. "locationService=open,locationPermission=close,bluetooth=open".
    val permissions =
            "locationService=${if (locationEnabled) "open" else "close"},locationPermission=${if (permissionsAllGranted) "open" else "close"},bluetooth=${if (!bluetoothEnabled) "close" else "open"}";

    segmentation.put(
            "permissions",
            permissions
    )

    return segmentation
}

/**
 * 获得对应的设备型号
 * 暂时没有实际的类型
 */
fun getDeviceNameByType(): String {
    return ""
}

/**
 * Computed once on first access and then cached. A map from the theme provider replaces the
 * defaults whole, without merging. The default holds ten tags, each key equal to the TagInfo's
 * last argument, with the same icons as getTagImageByTag's built-in table.
 */
val tagInfos: HashMap<String, TagInfo> by lazy {
    themeGlobalRes?.getAllTagInfos()?.let {
        return@lazy it
    }
    HashMap<String, TagInfo>().apply {
        put("vehicle", TagInfo(R.string.ai_car, R.mipmap.library_vehicle, "vehicle"))
        put(
                "vehicle_enter",
                TagInfo(R.string.vehicle_approaching, R.mipmap.library_vehicle, "vehicle_enter")
        )
        put(
                "vehicle_out",
                TagInfo(R.string.vehicle_leaving, R.mipmap.library_vehicle, "vehicle_out")
        )
        put(
                "vehicle_held_up",
                TagInfo(R.string.vehicle_parked, R.mipmap.library_vehicle, "vehicle_held_up")
        )
        put("pet", TagInfo(R.string.ai_pet, R.mipmap.library_pet, "pet"))
        put("person", TagInfo(R.string.notification_detection_people, R.mipmap.library_person, "person"))
        put("package", TagInfo(R.string.package_tag, R.mipmap.library_package, "package"))
        put(
                "package_drop_off",
                TagInfo(R.string.package_down, R.mipmap.library_down, "package_drop_off")
        )
        put(
                "package_pick_up",
                TagInfo(R.string.package_up, R.mipmap.library_up, "package_pick_up")
        )
        put(
                "package_exist",
                TagInfo(R.string.package_detained, R.mipmap.library_stay, "package_exist")
        )
    }
}

fun shouldShowChat(): Boolean {
    return true
}

/**
 * Starts as null until assigned, so readers handle three states; Java sees the getter as
 * isSupportZendeskChatServer.
 */
@get:JvmName("isSupportZendeskChatServer")
var supportZendeskChatServer:Boolean? = null;
/**
 * Token that replaceInternalStringOrColors searches for in text.
 */
private const val THEME_COLOR = "%THEME_COLOR%"
