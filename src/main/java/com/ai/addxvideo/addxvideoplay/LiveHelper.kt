/*
 * Companion-object helpers for the live-view screen. They switch a player view between portrait
 * and fullscreen, show one-time guide dialogs and simple notification dialogs, fill a
 * live-connection report entry, and choose the "Main" or "Sub" stream for a device. No state lives
 * in the class. The guide dialogs rely on persisted flags in SharePreManager, which are cleared
 * before the dialog is built, so each guide appears at most once per flag reset.
 */
package com.ai.addxvideo.addxvideoplay

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.belvovia.common.utils.CommonUtil
import com.belvovia.common.utils.LogUtils
import com.belvovia.common.utils.NetworkUtils
import com.belvovia.common.utils.PackageUtils
import com.belvovia.common.utils.PhoneHardwareUtil
import com.belvovia.common.utils.ScreenUtils
import com.ai.addx.model.DeviceBean
import com.ai.addx.model.request.ReporLiveCommonEntry
import com.ai.addxbase.A4xContext
import com.ai.addxbase.AccountManager
import com.ai.addxbase.contentprovider.MyApp
import com.ai.addxbase.helper.SharePreManager
import com.ai.addxbase.theme.ThemeGlobalBaseProvider
import com.ai.addxbase.view.NotificationDialog
import com.ai.addxbase.view.dialog.CustomLayoutDialog
import com.ai.addxvideo.R
import com.ai.addxvideo.addxvideoplay.addxplayer.IVideoPlayer
import com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer.AddxVideoWebRtcPlayer
import com.facebook.common.util.UriUtil
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

class LiveHelper {
    companion object {//isReverse横屏反方向
        /**
         * Returns true whenever the view is already fullscreen, even when it stays fullscreen, and
         * returns false for a null view. From portrait it returns true only when fullscreen is
         * requested and the player is playing or preparing. isReverse is passed to startFullScreen
         * so the landscape direction can follow the sensor.
         */
        fun changeVideoScreen(tmpplayer: AddxBaseVideoView?, isFullScreen: Boolean, isReverse: Boolean): Boolean {
            tmpplayer ?: return false
            // Example: fullscreen view with isFullScreen=false calls backToNormal and returns
            // true. Fullscreen view with isFullScreen=true changes nothing but still returns true.
            if (tmpplayer.mIsFullScreen) {
                //全屏
                if (!isFullScreen) {
                    //横转竖
                    LogUtils.d("d", "mOrientationSensorListener----changeVideoScreen------full to normal")
                    tmpplayer.backToNormal()
                }
                return true
            } else {
                //竖屏
                if (isFullScreen && (tmpplayer.isPlaying() || tmpplayer.isPrepareing())) {
                    //竖转横
                    LogUtils.d("d", "mOrientationSensorListener----changeVideoScreen------normal to full")
                    tmpplayer.startFullScreen(isReverse)
                    return true
                }
            }
            // Reached when portrait is requested while already in portrait, or when fullscreen is
            // requested but the player is neither playing nor preparing.
            return false
        }

        fun checkShowPreLocationGuideDialog(context: Context) {
            val shouldShow = SharePreManager.getInstance(context).shouldShowPrelocationGuide()
            if (!shouldShow) return
            // The flag is cleared before the dialog is built, so a failure while showing still
            // suppresses the guide next time. The read uses the passed context and the write uses
            // the app instance.
            SharePreManager.getInstance(MyApp.getInstance()).setShowPreLocationGuide(false)
            val activity: Activity = CommonUtil.scanForActivity(context)
            // Only the exact SCREEN_ORIENTATION_LANDSCAPE value counts as fullscreen. Any other
            // requested orientation gets the portrait styling below.
            val isFullScreenOrientation = activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            val dialog = CustomLayoutDialog.Builder(context)
                .layout(R.layout.dialog_pre_location_guide)
                .fullScrren(isFullScreenOrientation)
                .show()
            dialog.findViewById<TextView>(R.id.ok).setOnClickListener { dialog.dismiss() }
            // The guide image is loaded by Fresco from a res-scheme URI whose path is the resource
            // id. Auto-play is enabled so an animated image runs without user action.
            dialog.findViewById<SimpleDraweeView>(R.id.iv_guide_image)
                .controller = Fresco.newDraweeControllerBuilder()
                .setUri(
                    Uri.Builder()
                        .scheme(UriUtil.LOCAL_RESOURCE_SCHEME) // "res"
                        .path(
                            R.mipmap.pre_location_guide.toString()
                        )
                        .build()
                )
                .setAutoPlayAnimations(true)
                .build()
            // Touching outside does not close the dialog; only the OK button dismisses it.
            dialog.setCanceledOnTouchOutside(false)
            // Portrait styling uses dark text, a transparent root that fills the width and wraps
            // its height, and an icon tinted with the theme color. Landscape gets a white tint
            // instead.
            if (!isFullScreenOrientation) {
                dialog.findViewById<TextView>(R.id.title).setTextColor(context.resources.getColor(R.color.black_333))
                dialog.findViewById<TextView>(R.id.content_1)
                    .setTextColor(context.resources.getColor(R.color.black_333))
                dialog.findViewById<RelativeLayout>(R.id.root).setBackgroundColor(Color.TRANSPARENT)
                val layoutParams =
                    FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                dialog.findViewById<RelativeLayout>(R.id.root).layoutParams = layoutParams
                dialog.findViewById<ImageView>(R.id.image).imageTintList = ColorStateList.valueOf(context.resources.getColor(R.color.theme_color))
            } else {
                val paramOk = dialog.findViewById<TextView>(R.id.ok).layoutParams
                // Integer math: the width is multiplied before dividing. For example, a 2400 px
                // screen gives 4800 / 5 = 960 px for the OK button.
                paramOk.width = ScreenUtils.getScreenWidth(A4xContext.getInstance().getmContext()) * 2 / 5
                dialog.findViewById<TextView>(R.id.ok).layoutParams = paramOk
                dialog.findViewById<ImageView>(R.id.image).imageTintList = ColorStateList.valueOf(context.resources.getColor(R.color.white))
            }
        }

        //检测是否显示引导
        fun checkShouldShowGuide(context: Context, bean: DeviceBean, isSportMoveMode: Boolean, isSportMoveModeSelect: Boolean) {
            // Nothing happens unless the motion-tracking mode was just selected. The guide then
            // shows only while its persisted flag is still set.
            if (isSportMoveModeSelect) {
                val shouldShow = SharePreManager.getInstance(MyApp.getInstance()).shouldShowSportTrackGuide()
                if (shouldShow) {
                    // The flag is cleared before any dialog is shown, so the guide is offered once
                    // even if the user never taps a button.
                    SharePreManager.getInstance(MyApp.getInstance()).setShouldShowSportTrackGuide(false)
                    val activity: Activity = CommonUtil.scanForActivity(context)
                    val isFullScreenOrientation = activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    // The theme provider may supply its own dialog. When it returns one, that
                    // dialog is shown instead of the built-in layout, with an empty Runnable as
                    // its callback.
                    val sportMoveDialog = ThemeGlobalBaseProvider.create()?.getSportMoveDialog(activity, Runnable { })
                    if (sportMoveDialog != null) {
                        sportMoveDialog.show()
                    } else {
                        val dialog = CustomLayoutDialog.Builder(context)
                            .layout(R.layout.dialog_sport_track)
                            .fullScrren(isFullScreenOrientation)
                            .show()
                        dialog.findViewById<View>(R.id.guide_setting).setOnClickListener { dialog.dismiss() }
                        dialog.findViewById<View>(R.id.ok).setOnClickListener { dialog.dismiss() }
                        dialog.setCanceledOnTouchOutside(false)
                        // The title is always overwritten with the motion-tracking string,
                        // whatever text the layout defines.
                        val title = dialog.findViewById<TextView>(R.id.title)
                        title.text = context.getString(R.string.motion_tracking)
                        if (!isFullScreenOrientation) {
                            val nickName = title
                            nickName.setTextColor(context.getResources().getColor(R.color.black_333))
                            dialog.findViewById<TextView>(R.id.content_1).setTextColor(context.resources.getColor(R.color.black_333))
                            dialog.findViewById<View>(R.id.content_2).visibility = View.GONE
                            dialog.findViewById<View>(R.id.guide_setting).visibility = View.GONE
                            val layoutParams =
                                FrameLayout
                                    .LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                            dialog.findViewById<View>(R.id.root).setBackgroundColor(Color.TRANSPARENT)
                            dialog.findViewById<View>(R.id.root).layoutParams = layoutParams
                        } else {
                            val paramOk = dialog.findViewById<View>(R.id.ok).layoutParams
                            // Same two-fifths width rule as the location guide, here measured from
                            // the passed context.
                            paramOk.width = ScreenUtils.getScreenWidth(context) * 2 / 5
                            dialog.findViewById<View>(R.id.ok).layoutParams = paramOk
                        }
                        // content_2 and guide_setting end up hidden in both orientations, so their
                        // click listener can never fire in practice.
                        dialog.findViewById<View>(R.id.content_2).visibility = View.GONE
                        dialog.findViewById<View>(R.id.guide_setting).visibility = View.GONE
                    }
                }
            }
        }

        /**
         * info is a string resource id. When it is null, the message is the "other payment not
         * detected" text formatted with the WeChat payment name. The dialog cannot be cancelled,
         * and its button only dismisses it.
         */
        fun showUnSupportPayDialog(context: Activity, info: Int? = null) {
            val dialog = NotificationDialog(context)
            dialog.setCancelable(false)
            if (info != null) {
                dialog.setMessage(context.resources.getString(info))
            } else {
                dialog.setMessage(context.resources.getString(
                    R.string.other_payment_not_detected,
                    context.resources.getString(R.string.android_payment_payway_wechat)
                ))
            }
            dialog.setOnButtonClickedListener { dialog.dismiss() }
            dialog.show()
        }

        /**
         * The dialog cannot be cancelled. The button runs the callback first and dismisses the
         * dialog afterwards, so the callback sees the dialog still open.
         */
        fun showNoAccessDialog(context: Activity, runnable: Runnable) {
            val dialog = NotificationDialog(context)
            dialog.setCancelable(false)
            dialog.setBtnText(R.string.got_it)
            dialog.setMessage(context.resources.getString(R.string.no_access))
            dialog.setOnButtonClickedListener {
                runnable.run()
                dialog.dismiss()
            }
            dialog.show()
        }

        /**
         * Fills the given entry, or a fresh one by default, and returns that same object. This
         * lets a caller pre-set fields and then have the common device, app and network fields
         * added on top.
         */
        fun getNewLiveReportData(
            iAddxPlayer: IVideoPlayer?,
            dataSourceBean: DeviceBean?,
            isSeccess: Boolean,
            entry: ReporLiveCommonEntry = ReporLiveCommonEntry(),
        ): ReporLiveCommonEntry {
            // Both values start as empty strings, so non-WebRTC players report "". For a WebRTC
            // player without a connection, the safe calls turn them into null.
            var trackId: String? = ""
            var failReason: String? = ""
            if (iAddxPlayer is AddxVideoWebRtcPlayer) {
                trackId = iAddxPlayer.getConnection()?.getIotServiceInfo()?.data?.traceId
                failReason = iAddxPlayer.getConnection()?.connectionProcess
            }
            entry.serialNumber = dataSourceBean?.serialNumber
            entry.liveId = trackId
            val connectLog = iAddxPlayer?.playerStatInfo?.playInfo
            entry.connectLog = connectLog
            var version = dataSourceBean?.firmwareId
            // When a display SHA exists, the version reads firmware id plus SHA in parentheses.
            // For example, firmware "1.2.3" with SHA "ab12" gives "1.2.3(ab12)". Otherwise it is
            // the bare firmware id, or null without a device.
            if (!dataSourceBean?.displayGitSha.isNullOrEmpty()) {
                version = String.format(Locale.CHINA, "%s(%s)", dataSourceBean?.firmwareId, dataSourceBean?.displayGitSha)
            }
            entry.connect_device_version = version
            // The display model number is preferred; the raw model number is used when it is null
            // or empty.
            entry.connect_device_model =
                if (dataSourceBean?.displayModelNo.isNullOrEmpty()) dataSourceBean?.modelNo else dataSourceBean?.displayModelNo
            entry.connect_device = dataSourceBean?.serialNumber
            entry.user_id = AccountManager.getInstance().userId.toString()
            entry.country = A4xContext.getInstance().countryNo
            entry.version_name = PackageUtils.getAppVersionName(A4xContext.getInstance().getmContext())
            entry.version_code = PackageUtils.getAppVersionCode(A4xContext.getInstance().getmContext()).toString()
            // Any connection that is not Wi-Fi, including no connection at all, is reported as
            // "4g".
            entry.network = if (NetworkUtils.isWifiConnected(A4xContext.getInstance().getmContext())) {
                "wifi"
            } else "4g"
            entry.device_name = PhoneHardwareUtil.getSystemModel()
            entry.error_msg = failReason
            entry.stream_protocol = dataSourceBean?.deviceModel?.streamProtocol
            entry.p2p_connection_type = iAddxPlayer?.playerStatInfo?.p2ptype
            // The result is encoded as 1 for success and 0 for failure.
            entry.live_result = if (isSeccess) 1 else 0
            return entry
        }

        /**
         * Returns "Main" or "Sub". With a resolution list, the stored live resolution is ranked
         * against the device's other levels. Without a list, a stored HD boolean decides.
         */
        fun getCurrentRatioType(bean: DeviceBean): String {
            val defaultRatio = "Sub"
            if (bean.deviceSupport?.deviceSupportResolutionV1 != null
                && bean.deviceSupport?.deviceSupportResolutionV1!!.size > 0) {
                val ratioResolutionStr = SharePreManager.getInstance(MyApp.getInstance()).getLiveRatio(bean)
                LogUtils.e("TAG", "AddxWebRtc--player---ratioResolution:${ratioResolutionStr.value}")
                // The stored resolution string is matched against each entry's resolution. The
                // matching entry's level, lowercased, becomes hd, and every other valid level goes
                // into currentRatioList.
                var sourceStr = ratioResolutionStr.value
                var hd = ""
                val currentRatioList = ArrayList<String>()
                //String -> sd hd 2k 4k
                val resolutionMap = HashMap<String, Int>()
                // Rank table for the known levels. Any level outside these four keys cannot be
                // compared.
                resolutionMap["sd"] = 1
                resolutionMap["hd"] = 2
                resolutionMap["2k"] = 3
                resolutionMap["4k"] = 4
                bean.deviceSupport?.deviceSupportResolutionV1?.forEach {
                    if (!it.resolutionLevel.isNullOrEmpty() && !it.resolution.isNullOrEmpty()) {
                        if (sourceStr == it.resolution) {
                            hd = it.resolutionLevel!!.lowercase(Locale.getDefault())
                        } else {
                            currentRatioList.add(it.resolutionLevel!!.lowercase(Locale.getDefault()))
                        }
                    }
                }

                // Only the first other level that both sides can rank decides. For example, levels
                // sd and hd with the stored resolution matching the hd entry give hd=2 versus
                // sd=1, so "Main". If the stored resolution matches the sd entry, 1 > 2 is false,
                // so "Sub".
                if (currentRatioList.size > 0) {
                    for (it1 in currentRatioList) {
                        if (resolutionMap.containsKey(hd) && resolutionMap.containsKey(it1)) {
                            return if ((resolutionMap[hd]!! > resolutionMap[it1]!!)) {
                                "Main"
                            } else {
                                defaultRatio
                            }
                        }
                    }
                }
                // "Main" is also the answer when no other level exists, when nothing matched (hd
                // stays "" and is not in the map), or when no pair could be ranked.
                return "Main"
            } else {
                // A device without a resolution list falls back to the persisted HD flag: true
                // maps to "Main", false to "Sub".
                return if (SharePreManager.getInstance(MyApp.getInstance()).getLiveRatioHd(bean)) "Main" else defaultRatio
            }
        }
    }
}
