/*
 * Shows a pull-to-refresh list of cameras reached through a device hotspot, plays live video in
 * its rows and moves the phone's Wi‑Fi onto a device hotspot when a row asks for it.
 * Pull-to-refresh, the retry button and bus events ask CameraViewModel for data; the
 * mApDeviceListData observer rebuilds items in place and notifies DeviceAdapter, whose
 * AddxViewCallBack calls back here for starts, connects and play-state changes. pendingUserSn is
 * the device whose hotspot login is in progress; it is cleared when
 * EVENT_REFRESH_DEVICE_PLAYER_VIEW arrives for it, and its timeout is cancelled on back and on
 * destroy. refreshDataWithoutAnim reads the lateinit cameraViewModel, so addListeners must run
 * before loadBgData or any refresh.
 */
package com.ai.guard.vicohome.modules.home

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvovia.common.utils.DensityUtils
import com.belvovia.common.utils.Logger
import com.belvovia.common.utils.NetworkUtil
import com.ai.addx.model.DeviceBean
import com.ai.addx.model.MultiItemDevice
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ai.addxbase.bluetooth.APDeviceManager
import com.ai.addxbase.bluetooth.ApLoginManager
import com.ai.addxbase.bluetooth.LocalWebSocketClient
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbase.mvvm.CameraViewModel
import com.ai.addxbase.WakeLockManager
import com.ai.addxbase.WifiGuideNavigator
import com.ai.addxbase.util.ToastUtils
import com.ai.addxbase.view.dialog.CommonCornerDialog
import com.ai.addxsettings.ADDXSettings
import com.ai.addxvideo.addxvideoplay.AddxBaseVideoView
import com.ai.addxvideo.addxvideoplay.IAddxView
import com.ai.addxvideo.addxvideoplay.AddxViewCallBack
import com.ai.addxvideo.addxvideoplay.addxplayer.AddxPlayerManager
import com.ai.guard.vicohome.MyApp
import com.ai.guard.vicohome.modules.HomeActivity
import com.ai.a4xstandarddesign.CustomerRecycleView
import com.blankj.rxbus.RxBus
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.ai.guard.vicohome.R

/**
 * Row child clicks come in through onItemChildClick, and the row's player events through the
 * AddxViewCallBack set in initView.
 */
class ApDeviceListActivity : BaseToolBarActivity(), BaseQuickAdapter.OnItemChildClickListener {

    private var customerRecycleView: CustomerRecycleView? = null
    private var devicesRecycleView: RecyclerView? = null

    private var layoutManager: RecyclerView.LayoutManager? = null

    /**
     * The same list instance is handed to DeviceAdapter, so it is cleared and refilled in place
     * and then notifyDataSetChanged is called; assigning a new list would leave the adapter
     * showing the old one.
     */
    private var items: MutableList<MultiItemDevice>? = null

    private var adapter: DeviceAdapter? = null

    private lateinit var cameraViewModel: CameraViewModel

    private var emptyView: View? = null
    private var emptyContainer: ViewGroup? = null
    private var errorRetry: ViewGroup? = null
    private var mTvAddCamera: TextView? = null

    /**
     * Kept so that a pending indicator post can be removed by a later refreshDataWithAnim or by
     * onDestroy.
     */
    private var refreshDataAnimRunnable :Runnable? = null
    override fun clickBackButton(): Boolean {
        onBackPressed()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * The pending login timeout is cancelled first. Then a fullscreen player is only returned to
     * normal; otherwise, if the phone is on a device hotspot, a dialog asks before disconnecting;
     * if not, all players are released and the screen closes.
     */
    override fun onBackPressed() {
        pendingUserSn?.let { if (it.isNotEmpty()) {
            ApLoginManager.INSTANCE.cancelTimeoutScheduler(it)
        } }
        if(adapter?.fullPlayer != null){
            adapter?.fullPlayer?.backToNormal()
            // The bottom padding is recomputed 300 ms after leaving fullscreen, the same delay
            // used for play state 2.
            this.devicesRecycleView?.postDelayed(Runnable {
                relayoutDeviceListBottomPadding()
            },300)
        }else {

            val connectedWifiToApDevice = ApLoginManager.isConnectedWifiToApDevice()
            Logger.d(
                TAG,
                "connectedDevice-------connectedDevice is null:${connectedWifiToApDevice == null}"
            )
            // A non-null result means the phone's Wi‑Fi is joined to a device hotspot, so leaving
            // needs confirmation.
            if (connectedWifiToApDevice != null) {
                CommonCornerDialog(this)
                    .setMessage(R.string.home_back_hotspot)
                    .setLeftText(R.string.cancel)
                    .setRightText(R.string.ok)
                    .setRightClickListener {
                        Logger.d(TAG, "connectedDevice-------to disconnectCurrentAp")
                        ApLoginManager.INSTANCE.disconnectCurrentAp()
                        AddxPlayerManager.getInstance().releaseAll()
                        // Only the OK button disconnects, releases players and finishes; Cancel
                        // keeps the screen and the connection.
                        finish()
                    }.show()
            } else {
                AddxPlayerManager.getInstance().releaseAll()
                super.onBackPressed()
            }
        }
    }
    /**
     * position indexes items, which is filled only after initView, so the !! assumes the list
     * exists.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
        when (view.id) {
            R.id.iv_library -> {
                //Go recording directly
                val homeActivity = activity as HomeActivity? ?: return
                homeActivity.selectFragmentPage(11111002)
                RxBus.getDefault().post(items!![position].data, "FILTER_RECORD")
            }

            R.id.item_setting -> {
                (adapter as DeviceAdapter?)?.stopCurrentPlayingPlayerView()
                ADDXSettings.startSetting(
                    this,
                    items!![position].data as DeviceBean
                )
            }
        }
    }


    override fun getToolBarTitle(): String {
        return getString(R.string.home_device_hotspot)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_ap_device_list_addx_a4x
    }

    override fun loadBgData() {
        // Loads without the indicator; nothing is loaded while a player is fullscreen.
        refreshDataWithoutAnim()
    }

    override fun initView() {
        myToolBar.titleToMiddle()

        this.customerRecycleView = findViewById<CustomerRecycleView>(R.id.recycle_view_device)
        customerRecycleView?.mode = PullToRefreshBase.Mode.PULL_FROM_START
        customerRecycleView?.loadingLayoutProxy?.setRefreshingLabel(null)
        // A pull sets stop type "refresh" before stopping the player, reloads the list, then asks
        // for device info from only the first row whose device is already logged in over the local
        // socket. A row with a null userSn makes the !! throw.
        customerRecycleView?.setOnRefreshListener { refreshView ->
            Logger.d(TAG, "devicelist----refreshing---------------------------")
            adapter?.setStopType("refresh")
            adapter?.stopCurrentPlayingPlayerView()
            refreshDataWithoutAnim()
            if(!items.isNullOrEmpty()){
                LocalWebSocketClient.INSTANCE.apply {
                    items!!.find { isLogined((it.data as DeviceBean).userSn!!) }?.let {
                        ApLoginManager.INSTANCE.commandGetDeviceInfoFromDevice((it.data as DeviceBean).userSn!!)
                    }
                }
            }
        }
        customerRecycleView?.loadingLayoutProxy?.setLastUpdatedLabel("")
        devicesRecycleView = customerRecycleView?.refreshableView as RecyclerView?
        devicesRecycleView?.clipToPadding = false

        layoutManager = LinearLayoutManager(context)
        devicesRecycleView?.setLayoutManager(layoutManager)

        // Inflated with no parent; the adapter shows it when items is empty.
        emptyView =
            LayoutInflater.from(context).inflate(R.layout.layout_device_empty_page, null)

        emptyContainer = emptyView?.findViewById(R.id.rl_empty_container)
        val errorContainer = emptyView?.findViewById<ViewGroup>(R.id.ll_error_container)
        val errorTips = emptyView?.findViewById<TextView>(R.id.tv_error_tips)
        val errorIcon = emptyView?.findViewById<ImageView>(R.id.iv_error_icon)
        errorRetry = emptyView?.findViewById(R.id.ll_error_retry)
        // Retry from the empty page shows the indicator instead of loading silently.
        errorRetry?.setOnClickListener {
            refreshDataWithAnim()
        }
        mTvAddCamera = emptyView?.findViewById<TextView>(R.id.add_camera)
        mTvAddCamera?.visibility = View.GONE

        // items must exist before the adapter is built on it; the adapter is then given the empty
        // view, this click listener and the RecyclerView.
        items = ArrayList()

        adapter = DeviceAdapter(items)
        adapter?.setApTpye()
        adapter?.setEmptyView(emptyView)
        adapter!!.onItemChildClickListener = this
        adapter!!.bindToRecyclerView(devicesRecycleView)
        adapter?.setAddxViewCallBack(object : AddxViewCallBack{
            override fun toLibrary(bean: DeviceBean) {
                val homeActivity = activity as HomeActivity? ?: return
                homeActivity.selectFragmentPage(11111002)
                RxBus.getDefault().post(bean, "FILTER_RECORD")
            }

            override fun onClickRefresh(v: View?) {
                refreshDataWithAnim()
            }

            override fun onClickUnderline(v: View?, bean: DeviceBean): Boolean {
                // Underline, error tip and start clicks all go through onClickStartBtn, which
                // always returns true.
                return onClickStartBtn(bean)
            }

            override fun onClickErrorTip(v: View?, bean: DeviceBean): Boolean {
                return onClickStartBtn(bean)
            }

            override fun onClickStart(v: View?, bean: DeviceBean): Boolean {
                return onClickStartBtn(bean)
            }

            // Outside fullscreen, state 2 recomputes the bottom padding after 300 ms; any other
            // state sets a fixed 120 dp. The wake lock is then held while any player is playing or
            // preparing, so the screen stays on during live view.
            override fun onPlayStateChanged(state: Int, pager: Int) {
                if(adapter?.fullPlayer == null){
                    if(state == 2){
                        this@ApDeviceListActivity.devicesRecycleView?.postDelayed(Runnable {
                            relayoutDeviceListBottomPadding()
                        }, 300)
                    }
                    else{
                        this@ApDeviceListActivity.devicesRecycleView!!.setPaddingRelative(0, 0, 0, DensityUtils.dp2px(120f))
                    }
                }

                try {
                    // With a null adapter the !! throws and the catch only logs, so the wake lock
                    // is left as it was.
                    if (adapter?.hasCurrentPlayingOrPreparingPlayerView()!!) {
                        WakeLockManager.getInstance().acquire()
                    } else {
                        WakeLockManager.getInstance().release()
                    }
                } catch ( e: Exception) {
                    Logger.d(TAG, "mWakeLock---------exception:${ e.message}")
                }
            }

            override fun isSupportGuide() {//不支持一键换网模式
            }

            override fun onToSetting(deviceBean: DeviceBean) {
                adapter?.stopCurrentPlayingPlayerView()
            }

            override fun toShare(bean: DeviceBean) {

            }

            override fun onFullScreenStateChange(isFullScreen: Boolean, playerView: DeviceBean) {
                if (isFullScreen) {
                    // Entering fullscreen asks other listeners to close their dialogs.
                    RxBus.getDefault().post(Any(), "EVENT_DISMISS_ACTIVITY_DIALOG")
                }
            }

            override fun toLimitMaxPlayerCount(needLimit: Boolean, player: IAddxView) {
                adapter?.toLimitMaxPlayerCount(needLimit,player)

            }

            // Starting a connect stops the playing view and cancels the timeout of any earlier
            // pending device before this userSn becomes the pending one.
            override fun toConnectApDevice(userSn: String) {
                adapter?.stopCurrentPlayingPlayerView()
                if(!TextUtils.isEmpty(pendingUserSn)) {
                    ApLoginManager.INSTANCE.cancelTimeoutScheduler(pendingUserSn?:return)
                }
                pendingUserSn = userSn
                toChangeNet(userSn)

            }
        })

    }

    /**
     * Stops other preparing or playing views only when this row's view exists and is not already
     * playing; e.g. tapping start on a stopped row while another row plays stops the other row. A
     * missing view changes nothing.
     */
    fun onClickStartBtn(sn: DeviceBean): Boolean {
        val videoView: AddxBaseVideoView? = adapter?.getVideoView(sn.serialNumber)
        // Starting one player stops the others that are preparing or playing
        if (videoView != null && !videoView.isPlaying()) {
            adapter?.stopOtherPrepraingOrPlayingView(videoView)
        }
        return true
    }


    /**
     * Holds the most recent login callback; nothing here reads it back.
     */
    private var mApLoginManagerCallback: ApLoginManager.Callback? = null
    /**
     * Volatile because it is read from bus callbacks as well as from UI callbacks.
     */
    @Volatile
    private var pendingUserSn: String? = null


    /**
     * With Wi‑Fi off, only a dialog leading to system Wi‑Fi settings is shown. Otherwise a loading
     * dialog covers the connect: an already logged-in device just gets an info request, and any
     * other device's stored hotspot is scanned for and joined.
     */
    fun toChangeNet(userSn: String) {
        if (!NetworkUtil.getWifiEnabled(this)) {
            CommonCornerDialog(this)
                .setMessage(R.string.open_wifi_ap)
                .setRightText(R.string.go_set)
                .setRightClickListener { openWifiSettings(it) }
                .show()
            return
        }

        showLoadingDialog()
        if (userSn.isNotEmpty()) {
            if (LocalWebSocketClient.INSTANCE.isLogined(userSn)) {
                ApLoginManager.INSTANCE.commandGetDeviceInfoFromDevice(userSn)
                dismissLoadingDialog()
                return
            }

            // Stored hotspot details for this device; a missing record or SSID makes the !! below
            // throw, and a missing password is passed as an empty string.
            val apBean: DeviceBean? =
                APDeviceManager.INSTANCE.getLocalApDeviceInfo(userSn)
            val ssid = apBean?.apDeviceSSID
            val password = apBean?.apDeviceSSIDPassword ?: ""
            Logger.d(TAG, "to scanAndConnectWifiToLogin-------ssid:$ssid")
            val apLoginManagerCallback = object : ApLoginManager.Callback {
                // Each outcome dismisses the loading dialog and cancels the timeout scheduler;
                // success also requests device info, whose arrival comes back as
                // EVENT_REFRESH_DEVICE_PLAYER_VIEW.
                override fun onLoginSuccess(deviceSn: String) {

                    Logger.d(TAG, "mApLoginManagerCallback----onLoginSuccess---ssid:$ssid")
                    ApLoginManager.INSTANCE.commandGetDeviceInfoFromDevice(deviceSn)
                    dismissLoadingDialog()
                    ApLoginManager.INSTANCE.cancelTimeoutScheduler(deviceSn)
                }

                override fun onLoginFail(deviceSn: String) {
                    Logger.d(TAG, "mApLoginManagerCallback----onLoginFail---ssid:$ssid")

                    dismissLoadingDialog()
                    ApLoginManager.INSTANCE.cancelTimeoutScheduler(deviceSn)
                }

                override fun onLoginTimeout(deviceSn: String) {
                    Logger.d(TAG, "mApLoginManagerCallback----onLoginTimeout---ssid:$ssid")
                    dismissLoadingDialog()
                    // On timeout the user is sent to the manual Wi‑Fi guide for this device and
                    // SSID.
                    WifiGuideNavigator.jumpToChangeWifiGuide(this@ApDeviceListActivity.context, deviceSn,ssid)
                    ApLoginManager.INSTANCE.cancelTimeoutScheduler(deviceSn)
                }
            }
            this@ApDeviceListActivity.mApLoginManagerCallback = apLoginManagerCallback

            ApLoginManager.INSTANCE.scanAndConnectWifiToLogin(this@ApDeviceListActivity,apBean?.serialNumber!!,
                userSn,
                ssid!!,
                password,
                apLoginManagerCallback)
        } else {
            Logger.e("aplist------guide--error: userSn is null")
        }
    }

    private fun openWifiSettings(view: View) {
        this@ApDeviceListActivity.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
    }

    override fun addListeners() {
        // The ViewModel is scoped to this activity, so it survives configuration changes with the
        // screen.
        cameraViewModel = ViewModelProvider(this).get(CameraViewModel::class.java)
        cameraViewModel.mApDeviceListData.observe(this) {
             // Any result, good or bad, ends a running pull-to-refresh first.
             customerRecycleView!!.apply {
                if (isRefreshing) {
                    onRefreshComplete()
                }
            }
            // Code 0 rebuilds the list; 1 and 2 show a server error and keep the old rows; other
            // codes are ignored.
            when (it.first) {
                0 -> {
                    val list = mutableListOf<DeviceBean>()
                    it.second?.apply {
                        list.addAll(this)

                    }

                    items?.clear()
                    if(list.isNotEmpty()){
                        list.forEach {
                            // Every device becomes a row of type 1; for example three beans give
                            // three rows, and an empty or null list shows the empty container.
                            items?.add(MultiItemDevice(1, it))
                        }
                    }

                    if(items.isNullOrEmpty()){
                        emptyContainer?.setVisibility(View.VISIBLE)
                    }else{
                        emptyContainer?.setVisibility(View.GONE)
                    }

                    Logger.d(
                        TAG,
                        "EVENT_AP_DEVICE_REFRESH-------TYPE_SUCCESS------items--size:${items?.size}"
                    )
                    adapter?.notifyDataSetChanged()
                }
                1, 2 -> {
                    ToastUtils.showShort(R.string.server_error)
                }
                else -> {}
            }
        }
        // Voice-switch events are forwarded to the adapter's players.
        RxBus.getDefault().subscribe(this,"LIVE_RECEIVER_VOICE_SWITCH",object : RxBus.Callback<String>() {
            override fun onEvent(t: String?) {
                adapter?.setPlayerViewVoice(t)
            }
        })
        RxBus.getDefault().subscribe(
            this,
            "EVENT_AP_DEVICE_LIST_REFRESH",
            object : RxBus.Callback<String>() {

                override fun onEvent(t: String) {

                    Logger.d(
                        TAG,
                        "EVENT_AP_DEVICE_REFRESH-------to getLocalApDeviceNotifyUI-"
                    )

                    // The check is true when the adapter is null or a player is playing or
                    // preparing, so the list is never rebuilt under a live player or during a
                    // pull.
                    if (adapter?.hasCurrentPlayingOrPreparingPlayerView() != false
                        || customerRecycleView!!.isRefreshing) {
                        return
                    }

                    cameraViewModel.getLocalApDeviceNotifyUI()

                }


            })
        RxBus.getDefault().subscribe(
            this,
            "PERMISSION_LOCATION_OK",
            object : RxBus.Callback<String>() {
                override fun onEvent(userSn: String) {
                }
            })

        // A device that finished its info exchange may be the one waiting to start.
        RxBus.getDefault().subscribe(
            this, "EVENT_REFRESH_DEVICE_PLAYER_VIEW",
            object : RxBus.Callback<DeviceBean>() {
                override fun onEvent(deviceBean: DeviceBean) {
                    Logger.d(
                        TAG,
                        "EVENT_REFRESH_DEVICE_PLAYER_VIEW--deviceBean.userSn:${deviceBean.userSn}"
                    )

                    // The camera whose start waited for its info plays now.
                    if (deviceBean.userSn == pendingUserSn) adapter?.getVideoViewByBean(deviceBean)?.let {
                        pendingUserSn = null
                        it.refreshVideoView(deviceBean)
                        it.setDeviceState(true, true)
                    }
                    // Unlike the other refresh events, this one reloads even while a player runs.
                    cameraViewModel.getLocalApDeviceNotifyUI()


                }
            })

        RxBus.getDefault().subscribe(
            this,
            "REFRESH_DEVICE_LIST",
            object : RxBus.Callback<Any?>() {
                override fun onEvent(any: Any?) {
                    // Same gate as EVENT_AP_DEVICE_LIST_REFRESH.
                    if (adapter?.hasCurrentPlayingOrPreparingPlayerView() != false
                        || customerRecycleView!!.isRefreshing) {
                        return
                    }
                    cameraViewModel.getLocalApDeviceNotifyUI()
                }
            })

    }
    override fun onStop() {
        Logger.d(TAG, "onStop")
        // Player state is saved before stopping, with stop type "background" set so the stop is
        // marked as caused by leaving the screen.
        adapter?.saveAllPlayerState()
        adapter?.setStopType("background")
        adapter?.stopCurrentPlayingPlayerView()
        super.onStop()
    }

    fun refreshDataWithAnim() {
        Logger.d(TAG, "refreshDataWithAnim---------------------------")
        // A still-queued indicator post is removed so repeated taps leave at most one queued.
        refreshDataAnimRunnable?.let {
            customerRecycleView!!.removeCallbacks(it)
        }

        // The indicator is reset without animation and then set again on the next post, so it
        // restarts visibly even if it was already showing.
        customerRecycleView!!.onRefreshCompleteNoAnim()
        refreshDataAnimRunnable = Runnable { showRefreshingIndicator() }
        customerRecycleView!!.post(refreshDataAnimRunnable!!)
    }

    private fun showRefreshingIndicator() {
        customerRecycleView!!.isRefreshing = true
    }

    private fun refreshDataWithoutAnim() {
        Logger.d(TAG, "refreshDataWithoutAnim---------------------------")
        // While a player is fullscreen the list is left alone.
        if (adapter?.fullPlayer != null) {
            return
        }
        cameraViewModel.getApDeviceList()
    }
    override fun onDestroy() {
            super.onDestroy()
            // The hotspot is dropped whenever the screen is destroyed, not only after the back
            // dialog.
            ApLoginManager.INSTANCE.disconnectCurrentAp()
            refreshDataAnimRunnable?.let {
                customerRecycleView!!.removeCallbacks(it)
            }
            // Posted before unregistering, so other subscribers are told to reload their device
            // lists.
            RxBus.getDefault().post(Any(), "REFRESH_DEVICE_LIST")
            RxBus.getDefault().unregister(this)
            // A login still pending at this point has its timeout cancelled.
            pendingUserSn?.let { if (it.isNotEmpty()) {
            ApLoginManager.INSTANCE.cancelTimeoutScheduler(it)
        } }

    }

    /**
     * With a player showing, padding is screen height minus dp_400 minus a 16:9 player height at
     * full width, in whole pixels; e.g. 2000 px high, dp_400 = 1100 px and 1080 px wide give 2000
     * − 1100 − 607 = 293 px. Otherwise padding is 0.
     */
    private fun relayoutDeviceListBottomPadding() {
        if (adapter?.currentPlayingPlayerView?.isNotEmpty() == true) {
            val paddingBottom =
                DensityUtils.getScreenHeight(
                    MyApp.getInstance()
                ) - this@ApDeviceListActivity!!.resources.getDimension(R.dimen.dp_400).toInt() - DensityUtils.getScreenWidth(
                    MyApp.getInstance()
                ) * 9 / 16
            devicesRecycleView?.setPaddingRelative(0, 0, 0, paddingBottom)
        } else {
            devicesRecycleView?.setPaddingRelative(0, 0, 0, 0)

        }
    }
}
