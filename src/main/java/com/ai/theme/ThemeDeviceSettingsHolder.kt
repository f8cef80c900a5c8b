/*
 * Binds a device settings screen. onCreate looks up the item rows, registers each in mSportMap
 * under a numeric code, and routes taps on them to one OnItemClickListener along with that code.
 * The top icon's taps go to the same listener. Later calls fill the header from a BaseInfo, drive
 * the pull-to-refresh spinner, and show or hide rows by code, hiding any of the four group
 * containers that is left with no visible row. onCreate must run before onDestroy, the display
 * setters and setRefreshing, because they read the lateinit fields it sets.
 */
package com.ai.theme

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import com.belvovia.common.utils.LogUtils
import com.belvovia.common.utils.StatusBarUtil
import com.ai.addx.theme2.R
import com.ai.addxbase.theme.ThemeSettingsViewBase
import com.ai.addxbase.view.BatteryView
import com.ai.addxbase.view.CommonSettingItemView
import com.ai.addxbase.view.refreshview.AddxPullToRefreshScollView
import com.base.resmodule.view.MyToolBar
import com.bumptech.glide.Glide
import com.handmark.pulltorefresh.library.PullToRefreshBase

class ThemeDeviceSettingsHolder: ThemeSettingsViewBase() {

    /**
     * Maps an item code to its row view. setItemVisibleOrNot expects these same codes, and the
     * click listener receives them.
     */
    private lateinit var mSportMap: HashMap<Int, View>
    private lateinit var content: View
    private lateinit var mContext: Context
    private lateinit var mRefreshListener: OnRefreshListener
    /**
     * Group containers whose visibility setItemVisibleOrNot derives from the rows directly inside
     * them.
     */
    private lateinit var parent: HashSet<View>
    /**
     * Cleared after the first refresh request and never set again, so only that first start is
     * delayed.
     */
    private var isFirst: Boolean = true

    private lateinit var mListener: OnItemClickListener
    override fun getLayoutId(): Int {
        return R.layout.theme_2_device_setting
    }

    override fun setOnItemClickListener(listener: OnItemClickListener) {
        mListener = listener
    }

    override fun onDestroy() {
        // After this, setItemVisibleOrNot finds no rows, so it hides all four groups.
        mSportMap.clear()
    }

    override fun onCreate(context: Context, content: View) {
        mContext = context
        this.content = content
        // getIdentifier returns 0 when the theme defines no such color. In that case the toolbar
        // background and the status bar keep their defaults, while the title and back icon still
        // turn white.
        val startColorByTheme = context.resources.getIdentifier("theme_2_settings_page_start_color", "color", context.packageName)
        val myToolBar = content.findViewById<MyToolBar>(R.id.my_tool_bar)
        if (startColorByTheme != 0) {
            myToolBar.setBgColor(context.resources.getColor(startColorByTheme))
        }
        myToolBar.titleTextView.setTextColor(Color.WHITE)
        myToolBar.leftImageView.imageTintList = ColorStateList.valueOf(Color.WHITE)
        if (startColorByTheme != 0) {
            // The context is cast to Activity here, so a themed color requires onCreate to receive
            // an Activity.
            StatusBarUtil.setStatusBarColor(
                context as Activity?,
                (context as Activity).resources.getColor(
                    startColorByTheme
                )
            )
        }

        mSportMap = HashMap<Int, View>()

        mSportMap[2001] = content.findViewById<View>(R.id.rl_motion_detection)
        mSportMap[2013] = content.findViewById<View>(R.id.rl_ai_analysis)
        mSportMap[2002] = content.findViewById<View>(R.id.rl_notification_setting)
        mSportMap[2003] = content.findViewById<View>(R.id.rl_activity_zones)
        mSportMap[2004] = content.findViewById<View>(R.id.rl_sdcard_7day)
        mSportMap[2005] = content.findViewById<View>(R.id.sleep_setting)
        mSportMap[2006] = content.findViewById<View>(R.id.firmware_info)
        mSportMap[2007] = content.findViewById<View>(R.id.sdcard_info)
        mSportMap[2008] = content.findViewById<View>(R.id.light_settings)
        mSportMap[2009] = content.findViewById<View>(R.id.voice_settings)
        mSportMap[2010] = content.findViewById<View>(R.id.high_settings)
        mSportMap[2011] = content.findViewById<View>(R.id.share_settings)
        mSportMap[2015] = content.findViewById<View>(R.id.share_item)
        mSportMap[2012] = content.findViewById<View>(R.id.tv_unbind_device)

        parent = HashSet()
        parent.add(content.findViewById<View>(R.id.group_device_fireware))
        parent.add(content.findViewById<View>(R.id.group_device_light))
        parent.add(content.findViewById<View>(R.id.group_settings))
        parent.add(content.findViewById<View>(R.id.group_sport))

        val iterator = mSportMap.entries.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            // Each lambda captures its own entry, so a tap reports that row's code. mListener is
            // only read at tap time, so it must be set by then or the lateinit access throws.
            next.value.setOnClickListener { mListener.onClickListener(it, next.key) }
        }
        content.findViewById<FrameLayout>(R.id.top_icon_container).setOnClickListener {
            // 2051 is not a key in mSportMap, so setItemVisibleOrNot never hides this container.
            mListener.onClickListener(it,2051)
        }
        (content.findViewById<View>(R.id.refresh_scroll_view) as AddxPullToRefreshScollView).setOnRefreshListener(
            object : PullToRefreshBase.OnRefreshListener<ScrollView?> {
                override fun onRefresh(refreshView: PullToRefreshBase<ScrollView?>) {
                    LogUtils.d("ThemeDeviceSettingsHolder", "onRefresh")
                    // The pull gesture is forwarded as is, so setRefreshListener must have been
                    // called before the user pulls.
                    mRefreshListener.onRefresh()
                }
            })
    }

    override fun setDeviceBaseInfo(info: BaseInfo) {
        // A null or blank name leaves the previously shown text in place; the location below
        // follows the same rule.
        if (!info.deviceName.isNullOrBlank()) {
            content.findViewById<TextView>(R.id.camera_name).text = info.deviceName
        }
        if (!info.supportBattery) {
            content.findViewById<BatteryView>(R.id.iv_device_power).visibility = View.GONE
        } else {
            content.findViewById<BatteryView>(R.id.iv_device_power).visibility = View.VISIBLE
            content.findViewById<BatteryView>(R.id.iv_device_power)
                .setCharging(info.charging, info.batteryLevel)
            content.findViewById<BatteryView>(R.id.iv_device_power).setColorWhite()
        }
        content.findViewById<ImageView>(R.id.wifi_icon).setImageLevel(info.calculateSignalLevel)
        content.findViewById<ImageView>(R.id.wifi_icon)
            .setImageLevel(info.calculateSignalLevel)
        content.findViewById<TextView>(R.id.wifi_text)
            .setText(
                when (info.calculateSignalLevel) {
                    0 -> R.string.no_wifi_signal
                    1 -> R.string.weak
                    2 -> R.string.good
                    3 -> R.string.strong
                    else -> R.string.strong
                }
            )
        content.findViewById<TextView>(R.id.device_state_text).text = info.stateString
        if (!info.locationName.isNullOrBlank())
            content.findViewById<TextView>(R.id.device_location_text).text = info.locationName
        // A null icon keeps whatever image the view already shows, without loading the
        // placeholder.
        if (info.deviceIcon != null) {
            Glide.with(mContext).load(info.deviceIcon)
                .placeholder(R.mipmap.ic_camera_place_holder_big)
                .into(content.findViewById<View>(R.id.icon) as ImageView)
        }
    }

    /**
     * The int is passed unchanged to the firmware row, which must be a CommonSettingItemView for
     * the cast to succeed.
     */
    override fun setFirewearRedPointVisiblity(invisible: Int) {
        (content.findViewById<View>(R.id.firmware_info) as CommonSettingItemView)
            .setRedPointVisible(invisible)
    }

    override fun setRefreshing(refresh: Boolean) {
        LogUtils.d("ThemeDeviceSettingsHolder","setRefreshing : $refresh")

        if (refresh) {
            val lvLive = content.findViewById<View>(R.id.refresh_scroll_view) as AddxPullToRefreshScollView
            // A refresh request that arrives while the spinner is already running ends that
            // refresh and returns, so no second one starts.
            if (lvLive.isRefreshing) {
                lvLive.onRefreshComplete()
                return
            }
            // The first start runs 200 ms later; every later start is only posted to the view's
            // queue.
            if (isFirst) {
                isFirst = false
                lvLive.postDelayed(
                    Runnable {
                        lvLive.setRefreshing()
                    }, 200L
                )
            } else {
                lvLive.post(
                    Runnable {
                        lvLive.setRefreshing()
                    }
                )
            }
        } else {
            val lvLive =
                content.findViewById<View>(R.id.refresh_scroll_view) as AddxPullToRefreshScollView
            // Completion is posted rather than run directly, so it queues behind a start posted
            // without delay.
            lvLive.post(
                Runnable {
                    lvLive.onRefreshComplete()
                }
            )
        }
    }

    override fun setRefreshListener(listener: OnRefreshListener) {
        mRefreshListener = listener
    }

    override fun setItemVisibleOrNot(
        itemInfos: HashSet<Int>
    ) {
        // Collects the direct parents of rows that stay visible.
        val keys = HashSet<View>()
        val i = mSportMap.entries.iterator()
        while (i.hasNext()) {
            val item = i.next()
            // A code in itemInfos that has no row is ignored, and any row whose code is missing is
            // hidden.
            if (itemInfos.contains(item.key)) {
                item.value.visibility = View.VISIBLE
                //keep the item's group visible
                keys.add(item.value.parent as View)
            } else {
                item.value.visibility = View.GONE
            }
        }
        val it = parent.iterator()
        while (it.hasNext()) {
            val item = it.next()
            // A group stays visible only when a visible row sits directly inside it. For example,
            // itemInfos = {2001} shows only rl_motion_detection, and only its parent among the
            // four groups, if it is one of them, stays visible. An empty set hides every row and
            // all four groups.
            if (keys.contains(item)) {
                item.visibility = View.VISIBLE
            } else {
                item.visibility = View.GONE
            }
        }
    }
}
