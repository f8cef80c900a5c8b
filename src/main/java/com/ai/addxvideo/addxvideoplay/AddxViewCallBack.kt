package com.ai.addxvideo.addxvideoplay

import android.view.View
import com.ai.addx.model.DeviceBean

/**
 * The callbacks of a list of live views that names the camera (DeviceBean) rather than its view,
 * as the hotspot camera list takes them (DeviceAdapter hands the views' IAddxViewCallback calls on
 * to it). toConnectApDevice asks for the phone to join and log in to the camera's hotspot first.
 */
interface AddxViewCallBack {
    fun toLibrary(bean: DeviceBean)
    fun onClickRefresh(v: View?)
    fun onClickUnderline(v: View?, bean: DeviceBean): Boolean
    fun onClickErrorTip(v: View?, bean: DeviceBean): Boolean
    fun onClickStart(v: View?, bean: DeviceBean): Boolean
    fun onPlayStateChanged(state: Int, pager: Int)
    fun isSupportGuide()
    fun onToSetting(deviceBean: DeviceBean)
    fun toShare(bean: DeviceBean)
    fun onFullScreenStateChange(isFullScreen: Boolean, playerView: DeviceBean)
    fun toLimitMaxPlayerCount(needLimit: Boolean, player: IAddxView)
    fun toConnectApDevice(userSn: String)
}
