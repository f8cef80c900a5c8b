/*
 * Shows the home camera list for the selected location and keeps it in step with the server, the
 * network state, playback and the do-not-disturb timer. Loading runs in a chain: listLocation
 * feeds the location observer, which calls listDevice. The device observer rebuilds deviceMap, and
 * filterDeviceByLocation copies the chosen location's devices into items, which DeviceAdapter
 * displays. Thumbnails come from a separate request and are merged into the device beans by serial
 * number. The list switches between a linear layout and a two-column staggered grid, and players
 * are stopped or released on scroll, page, lifecycle and network events. items, deviceMap and
 * allLocation are created in onViewCreated, so every observer and callback that reads them depends
 * on that having run.
 */
package com.ai.guard.vicohome.modules.home

import android.annotation.SuppressLint
import android.animation.ValueAnimator
import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Pair
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.belvovia.common.utils.LogUtils
import com.belvovia.common.utils.NetStateChangeHelper
import com.belvovia.common.utils.NetworkUtil
import com.belvovia.common.utils.NetworkUtils
import com.belvovia.common.utils.SizeUtils
import com.belvovia.common.utils.ViewModelHelper
import com.ai.addx.model.DeviceBean
import com.ai.addx.model.LocationBean
import com.ai.addx.model.MultiItemDevice
import com.ai.addx.model.response.AllDeviceResponse
import com.ai.addx.model.response.DeviceThumbImageResponse
import com.ai.addx.model.response.NotDisturbResponse
import com.ai.addxbase.ADDXBind
import com.ai.addxbase.AccountManager
import com.ai.addxbase.OrientationSensorListener
import com.ai.addxbase.WakeLockManager
import com.ai.addxbase.helper.SharePreManager
import com.ai.addxbase.mvvm.BaseFragment
import com.ai.addxbase.mvvm.CameraViewModel
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxbase.supportZendeskChatServer
import com.ai.addxbase.theme.ThemeCameraViewBase
import com.ai.addxbase.theme.ThemeOnItemClickListener
import com.ai.addxbase.util.ToastUtils
import com.ai.addxbase.view.SpacesItemDecoration
import com.ai.addxbase.view.dialog.CommonCornerDialog
import com.ai.addxnet.ApiClient
import com.ai.addxnet.HttpSubscriber
import com.ai.addxsettings.dialog.CommonBottomDialog
import com.ai.addxsettings.ui.DeviceSettingActivity
import com.ai.addxvideo.addxvideoplay.AddxBaseVideoView
import com.ai.addxvideo.addxvideoplay.IAddxView
import com.ai.addxvideo.addxvideoplay.IAddxViewCallback
import com.ai.addxvideo.addxvideoplay.LiveAddxVideoView
import com.ai.addxvideo.addxvideoplay.SimpleAddxViewCallBack
import com.ai.addxvideo.track.other.TrackManager
import com.ai.guard.vicohome.AddxInternalApp
import com.ai.guard.vicohome.MyApp
import com.ai.guard.vicohome.R
import com.ai.guard.vicohome.modules.HomeActivity
import com.ai.guard.vicohome.modules.home.voiceTalk.NotDisturbViewModel
import com.ai.guard.vicohome.viewmodel.AccountViewModel
import com.ai.a4xstandarddesign.CustomerRecycleView
import com.ai.guard.vicohome.weiget.window.CommonPopwindow
import com.airbnb.lottie.LottieAnimationView
import com.blankj.rxbus.RxBus
import com.chad.library.adapter.base.BaseQuickAdapter
import com.handmark.pulltorefresh.library.PullToRefreshBase
import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * Acts as its own listener for adapter child clicks, network state changes and toolbar item
 * clicks; these are registered in initAdapter, onViewCreated and initToolBar respectively.
 */
class CameraFragment : BaseFragment(), BaseQuickAdapter.OnItemChildClickListener,
    NetStateChangeHelper.NetStateChangeListener, ThemeOnItemClickListener {

    /**
     * Created on the first 2082 toolbar click; its selectedId decides which location
     * filterDeviceByLocation shows, and while it is null the first location in allLocation is
     * used.
     */
    private var titlePopupWindowWarpper: TitlePopupWindowWarpper? = null
    /**
     * Built on first access; onViewCreated calls its onCreate with the fragment's view before the
     * toolbar, list style and disturb-view calls reach it.
     */
    internal val viewHolder: ThemeCameraViewBase by lazy {
        viewHolderFactory()
    }
    /**
     * Wraps the same items list instance, so changing items and then calling notifyDataSetChanged
     * is how the list on screen changes.
     */
    private var adapter: DeviceAdapter? = null
    /**
     * Rebuilt on every filter pass; entries use item type 1 or 2 in list mode and 3 or 4 in split
     * mode, and changeUIMode converts between the two sets.
     */
    internal lateinit var items: MutableList<MultiItemDevice>
    /**
     * Cleared and refilled on each location result; filterDeviceByLocation falls back to index 0,
     * so it must hold at least one location whenever filtering runs.
     */
    private lateinit var allLocation: MutableList<LocationBean>
    /**
     * Keyed by location name in insertion order, plus the localized all-devices key, which holds
     * every device, and the shared-devices key, which holds devices whose adminId is not the
     * current user.
     */
    private lateinit var deviceMap: MutableMap<String, MutableList<DeviceBean>>

    private var layoutManager: RecyclerView.LayoutManager? = null
    private var emptyContainer: ViewGroup? = null
    private var errorContainer: ViewGroup? = null
    private var errorRetry: ViewGroup? = null
    private var tvErrorTips: TextView? = null
    private var ivErrorIcon: ImageView? = null
    var commonPopwindow: CommonPopwindow? = null
    private var setNotDisturbDialog: CommonCornerDialog? = null
    private var refreshDataAnimRunnable: Runnable? = null
    private var emptyView: View? = null
    private var autoRunnable: Runnable? = null
    private var ivCover: View? = null
    /**
     * When non-null, every filterDeviceByLocation pass schedules AutoPlayFromNotifyTask;
     * startAutoLiving sets it.
     */
    internal var autoPlaySn: String? = null
    /**
     * Read by autoPlayFromNotifyNow to also open the alarm dialog after entering full screen.
     */
    private var doAlarm = false
    /**
     * Last successful thumbnail response; refreshThumbImg matches its entries to devices by
     * serialNumber and applies it again after each device reload.
     */
    private var mDeviceList: List<DeviceThumbImageResponse.DataBean>? = null
    /**
     * Cleared only after a thumbnail response with data arrives and set again on pull-to-refresh,
     * so ordinary reloads skip the thumbnail request once one has succeeded.
     */
    @Volatile
    private var mNeedRefresh = true //是否更新缩略图
    /**
     * Created in onCreate; it is registered in onResume and onVisible and unregistered in onPause
     * and onInvisible.
     */
    private var mOrientationSensorListener: OrientationSensorListener? = null

    /**
     * Captured in onActivityCreated together with the mode and speakerphone state it had at that
     * moment.
     */
    private var audioManager: AudioManager? = null
    private var countDownTimer: CountDownTimer? = null
    /**
     * False means a linear list and true means a two-column grid; only changeUIMode flips it.
     */
    private var isSplitMode: Boolean = false
    private var originalAudioMode = 0
    private var originalSpeakerphoneOn = false

    /**
     * Replaced on every mode switch; changeUIMode removes the current decoration before adding the
     * new one, so decorations do not pile up.
     */
    lateinit var dividerItemDecoration: RecyclerView.ItemDecoration
    private lateinit var autoPlayScrollListener: RecyclerView.OnScrollListener

    private lateinit var notDisturbViewViewModel: NotDisturbViewModel
    private val mAccountViewModel: AccountViewModel by lazy {
        ViewModelHelper.get(AccountViewModel::class.java, this)
    }
    /**
     * Taken from the activity's ViewModelProvider, so the same instance is shared with any other
     * fragment of that activity.
     */
    private lateinit var cameraViewModel: CameraViewModel

    /**
     * Pull-to-refresh wrapper; devicesRecycleView is its inner refreshable RecyclerView.
     */
    private var customerRecycleView: CustomerRecycleView? = null
    internal var devicesRecycleView: RecyclerView? = null

    private var tvErrorMsg: TextView? = null
    /**
     * A single animator serves both showing and hiding the error banner; the update listener reads
     * isShowing to pick the direction.
     */
    private var valueAnimator: ValueAnimator? = null
    /**
     * True while the error banner is shown or growing; it guards against starting the same
     * animation twice.
     */
    private var isShowing: Boolean = false
    /**
     * Built once and reused; choosing yes stores a preference that stops the mobile-data playback
     * prompt.
     */
    var mNetWorkDialog: CommonCornerDialog? = null
    /**
     * Debounce flag for changeUIMode; it stays false for 1000 ms after each mode switch.
     */
    @Volatile
    var changeModeEnable = true

    /**
     * Restarts the network check, and reloads with the pull spinner only when no player is in full
     * screen.
     */
    override fun onForeground() {
        super.onForeground()
        AddxInternalApp.setShouldShowTransfer(true)
        mAccountViewModel.checkNetworkConnection()
        if (adapter?.getFullPlayer() == null) {
            refreshDataWithAnim()
        }
    }

    /**
     * Stops the periodic network check that onForeground and showErrorMsg start.
     */
    override fun onBackground() {
        super.onBackground()
        AddxInternalApp.setShouldShowTransfer(false)
        mAccountViewModel.stopNetWorkCheck()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_device
    }

    /**
     * The orientation listener is built here, before any view exists, because onResume and
     * onVisible register it without a null check.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setScreenOriListener()
    }

    /**
     * Order matters: the collections exist before the observers and adapter that use them,
     * initRecycleView sets devicesRecycleView and initEmptyView sets emptyView before initAdapter
     * binds to both, and the first reload comes last once everything is wired.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewHolder.onCreate(requireActivity(), view)
        notDisturbViewViewModel = ViewModelHelper.get(NotDisturbViewModel::class.java, this)
        cameraViewModel = ViewModelProvider(requireActivity()).get(CameraViewModel::class.java)
        allLocation = ArrayList()
        deviceMap = LinkedHashMap()
        items = ArrayList()
        ivCover = view.findViewById(R.id.iv_cover)
        tvErrorMsg = view.findViewById(R.id.tv_error_msg)

        addRxObservers()
        initNoDisturbView()
        initToolBar(view)
        initEmptyView()
        initRecycleView(view)
        initAdapter()
        addListener()
        NetStateChangeHelper.getInstance().addListener(this)
        // Clears the shared chat-support flag before the account view model asks again, so a stale
        // value is not reused.
        supportZendeskChatServer = null
        mAccountViewModel.checkIsSupportZendeskChat()
        refreshDataWithoutAnim()

    }

    /**
     * Every observer is bound to viewLifecycleOwner, so none of them fires after the view is
     * destroyed.
     */
    private fun addRxObservers() {
        notDisturbViewViewModel.setNotDisturbLiveData.observe(viewLifecycleOwner, Observer { response: NotDisturbResponse? ->
            if (response != null && response.result >= 0 && response.data.isShield) {
                val timeSlot = response.data.timeSlot
                val currentTime = response.data.currentTime
                // Remaining seconds = timeSlot minus the time already elapsed since timeSet; for
                // example timeSlot 3600, timeSet 1000 and currentTime 1600 leave 3000 seconds for
                // the counter, while zero or less starts nothing.
                val diff = timeSlot - (currentTime - response.data.timeSet)
                if (diff > 0) {
                    startShowNotDisturbCounterAnim(diff)
                }
            } else {
                ToastUtils.showShort(R.string.open_fail_retry)
            }
        })
        // Codes 1 and 2 filter with whatever deviceMap already holds; code 0 chains to listDevice,
        // and the device observer does the filtering.
        cameraViewModel!!.getListLocationLiveData().observe(viewLifecycleOwner, Observer { listLocationPair: Pair<Int, List<LocationBean>> ->
            if (customerRecycleView!!.isRefreshing) {
                customerRecycleView!!.onRefreshComplete()
            }
            // allLocation must be refilled before filterDeviceByLocation runs, because that method
            // picks the selected node from it.
            allLocation!!.clear()
            allLocation!!.addAll(listLocationPair.second)
            val code = listLocationPair.first
            if (code == 2 || code == 1) {
                filterDeviceByLocation(code!!)
            } else if (code == 0) {
                cameraViewModel!!.listDevice()
            }
        })
        // A successful network check collapses the banner and stops further checks.
        mAccountViewModel.mNetWrokCheckData.observe(viewLifecycleOwner, Observer {
            LogUtils.d(TAG, "mNetWrokCheckData SUCCESS")
            hideErrorMsg()
        })

        // Bound to the view lifecycle, so wake-up results stop arriving once the view is destroyed.
        mAccountViewModel.wakeUpGetDeviceLiveData.observe(viewLifecycleOwner, Observer { stateWithDevicePair: kotlin.Pair<RxViewModel.State, kotlin.Pair<String?, DeviceBean?>?> ->
            when (stateWithDevicePair.first) {
                // Both error states close the loading dialog that LOADING opened.
                RxViewModel.State.ERROR, RxViewModel.State.NET_ERROR -> {
                    ToastUtils.showShort(R.string.open_fail_retry)
                    dismissLoadDialog()
                }
                // Only the woken device is refreshed in the adapter, using the DeviceBean in the
                // inner pair, which may be null.
                RxViewModel.State.SUCCESS -> {
                    dismissLoadDialog()
                    ToastUtils.showShort(R.string.setup_success)
                    //update state when device success
                    adapter?.refreshDeviceDataAndItem(stateWithDevicePair.second?.second)
                }
                RxViewModel.State.LOADING -> showLoadDialog()
            }
        })

        // On code 0 this rebuilds deviceMap from the response and then filters; on codes 1 and 2
        // it only filters the existing map.
        cameraViewModel!!.getListDeviceLiveData()!!.observe(viewLifecycleOwner, Observer { listLocationPair: Pair<Int, AllDeviceResponse?> ->
            if (customerRecycleView!!.isRefreshing) {
                customerRecycleView!!.onRefreshComplete()
            }
            val code = listLocationPair.first
            if (code == 2 || code == 1) {
                filterDeviceByLocation(code!!)
            } else if (code == 0) {
                val allDeviceResponse = listLocationPair.second
                val list = if (allDeviceResponse != null && allDeviceResponse.data != null) {
                    allDeviceResponse.data.list
                } else {
                    null
                }
                val deviceInterfaces = list!!
                // Example: A in kitchen, B with no location and C in kitchen owned by another user
                // give all:[A,B,C], kitchen:[A,C], unknown:[B], shared:[C]; the all-devices key is
                // inserted first.
                deviceMap!!.clear()
                deviceMap!![getString(R.string.all_device)] = deviceInterfaces
                for (sn in deviceInterfaces) {
                    // The bean itself is rewritten, so later reads of locationName, including the
                    // location lookup below, see "unknown".
                    if (sn.locationName == null) {
                        sn.locationName = "unknown"
                    }
                    var registerSns = deviceMap!![sn.locationName]
                    if (registerSns == null) {
                        registerSns = ArrayList()
                    }
                    registerSns.add(sn)
                    deviceMap!![sn.locationName] = registerSns
                }
                val sharedSns: MutableList<DeviceBean> = ArrayList()
                for (sn in deviceInterfaces) {
                    if (sn.adminId != AccountManager.getInstance().userId) {
                        sharedSns.add(sn)
                    }
                }
                // Filled after the location loop, so this key follows all location keys in the
                // map's order.
                deviceMap!![getString(R.string.shared_devices)] = sharedSns
                // Filters before refreshThumbImg so the cached thumbnail list is applied to the
                // newly loaded beans and pushed to the players the adapter now holds.
                filterDeviceByLocation(0)
                refreshThumbImg()
            }
        })

        // Null is ignored; a failed result shows a toast; a positive remaining time shows the
        // counter; an expired or unshielded state brings back the normal disturb view and
        // collapses the counter.
        notDisturbViewViewModel.getNotDisturbStatueLiveData.observe(viewLifecycleOwner, Observer { response: NotDisturbResponse? -> //取消，结束，正常页面，倒计时
            if (response == null) {
                return@Observer
            }
            if (response.result >= 0) {
                if (response.data.isShield) {
                    val timeSlot = response.data.timeSlot
                    val currentTime = response.data.currentTime
                    val diff = timeSlot - (currentTime - response.data.timeSet)
                    if (diff > 0) {
                        startShowNotDisturbCounterAnim(diff)
                    } else {
                        viewHolder.setDisturbViewVisible(View.VISIBLE)
                        startHideNotDisturbCounterAnim()
                    }
                } else {
                    viewHolder.setDisturbViewVisible(View.VISIBLE)
                    startHideNotDisturbCounterAnim()
                }
            } else {
                ToastUtils.showShort(R.string.open_fail_retry)
            }
        })

        // true means the close request succeeded, so the counter is collapsed; false only shows
        // the failure toast.
        notDisturbViewViewModel.closeNotDisturbLiveData.observe(viewLifecycleOwner, Observer { status: Boolean ->
            if (status) {
                startHideNotDisturbCounterAnim()
            } else {
                ToastUtils.showShort(R.string.open_fail_retry)
            }
        })
    }

    /**
     * Tapping the counter panel asks whether to end do-not-disturb.
     */
    private fun initNoDisturbView() {
        val llNoDisturbCounter = requireView().findViewById<RelativeLayout>(R.id.ll_no_disturb_counter)
        llNoDisturbCounter.setOnClickListener { v: View? ->
            showCloseNoDisturbDialog()
        }
    }

    /**
     * Reads the audio mode and speakerphone state once, when the activity is available.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        audioManager = activity?.getSystemService(Context.AUDIO_SERVICE) as AudioManager //初始化AudioManager对象
        originalAudioMode = audioManager!!.mode
        originalSpeakerphoneOn = audioManager!!.isSpeakerphoneOn
    }

    /**
     * Does nothing while a player is full screen, so the list is not rebuilt under it. The
     * location request always runs and drives the device load; thumbnails are requested only in
     * list mode and only while mNeedRefresh is set.
     */
    private fun refreshDataWithoutAnim() {
        LogUtils.d(TAG, "refreshDataWithoutAnim---------------------------")
        if (isInFullScreen()) return
        val context = context
        if (context != null) {
            cameraViewModel!!.listLocation(context)
            if (!isSplitMode && mNeedRefresh) {
                toRequestAndRefreshThumbImg()
            }
        }
    }

    private fun isInFullScreen(): Boolean {
        return null != adapter?.getFullPlayer()
    }

    /**
     * All subscriptions are keyed to this fragment and are removed together by RxBus unregister in
     * onDestroy.
     */
    private fun addListener() {
        RxBus.getDefault().subscribe(this, "REFRESH_DEVICE_LIST", object : RxBus.Callback<Any>() {
            override fun onEvent(o: Any) {
                refreshDataWithoutAnim()
            }
        })
        RxBus.getDefault().subscribe(this, "EVENT_SET_NOT_DISTURB", object : RxBus.Callback<Int>() {
            override fun onEvent(o: Int) {
                notDisturbViewViewModel.setNotDisturb(o)
            }
        })
        // Auto-play started this way never opens the alarm dialog.
        RxBus.getDefault().subscribe(this, "EVENT_AUTO_LIVEING_BY_PIR", object : RxBus.Callback<String>() {
            override fun onEvent(sn: String) {
                startAutoLiving(sn, false)
            }
        })
        // A null serial number is ignored; otherwise the wake result comes back through
        // wakeUpGetDeviceLiveData.
        RxBus.getDefault().subscribe(this, "EVENT_WAKE_UP_SLEEP_DEVICE", object : RxBus.Callback<String>() {
            override fun onEvent(sn: String?) {
                if (sn != null) {
                    mAccountViewModel.wakeupDeviceAndLoadSingleDevice(sn)
                }
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Binds the error page views inside the empty view; retry runs the same animated refresh as
     * onForeground.
     */
    private fun initErrorContainer(viewGive: View?) {
        if (viewGive != null) {
            errorContainer = viewGive.findViewById<View>(R.id.ll_error_container) as ViewGroup?
            tvErrorTips = viewGive.findViewById<View>(R.id.tv_error_tips) as TextView?
            ivErrorIcon = viewGive.findViewById<View>(R.id.iv_error_icon) as ImageView?
            errorRetry = viewGive.findViewById<View>(R.id.ll_error_retry) as ViewGroup?
            errorRetry?.setOnClickListener {
                refreshDataWithAnim()
            }
        }
    }

    /**
     * The empty and error containers share the adapter's empty view, so each page shows one
     * container and hides the other.
     */
    private fun showEmptyPage() {
        errorContainer!!.visibility = View.INVISIBLE
        emptyContainer!!.visibility = View.VISIBLE
    }

    /**
     * Sets the failed-information text that the 2082 popup handler later compares against to tell
     * this page from the network page.
     */
    private fun showGetInfoFailedPage() {
        errorContainer!!.visibility = View.VISIBLE
        emptyContainer!!.visibility = View.INVISIBLE
        tvErrorTips!!.setText(R.string.failed_information)
        ivErrorIcon!!.setImageResource(R.mipmap.error_failed_get_info)
    }

    private fun showNetworkErrorPage() {
        errorContainer!!.visibility = View.VISIBLE
        emptyContainer!!.visibility = View.INVISIBLE
        tvErrorTips!!.setText(R.string.error_no_net)
        ivErrorIcon!!.setImageResource(R.mipmap.error_network_unavailable)
    }

    // code: 0 success, 1 no network, 2 request failed
    private fun filterDeviceByLocation(code: Int) {
        // The sentinel stays only when no popup exists yet; if no location has that id the loop
        // never matches and the first location is shown.
        var selectId = -666
        if (titlePopupWindowWarpper != null) {
            selectId = titlePopupWindowWarpper!!.selectedId
        }
        // The first location is the fallback, so the method needs a non-empty allLocation.
        var selectNode = allLocation[0]
        for (node in allLocation) {
            if (selectId == node.id) {
                node.isSelect = true
                selectNode = node
                break
            } else {
                node.isSelect = false
            }
        }
        items.clear()
        val selectName = selectNode.locationName
        // A location name with no entry gives null, warpData adds nothing, and the empty or error
        // page for the code is shown.
        val deviceInters = deviceMap[selectName]
        warpData(deviceInters, items)
        // With no items the page reflects the code; with items the old list stays and codes 1 and
        // 2 only show a toast.
        if (items.isEmpty()) {
            when (code) {
                0 -> showEmptyPage()
                1 -> showNetworkErrorPage()
                2 -> showGetInfoFailedPage()
            }
        } else {
            // For code 1 the toast is skipped when the login state is -2, -1 or 0.
            when (code) {
                1 -> {
                    val loginInfo = AccountManager.getInstance().info
                    if (loginInfo != null) {
                        when (loginInfo.state) {
                            -2, -1, 0 -> {
                            }
                            else -> ToastUtils.showShort(R.string.phone_no_net)
                        }
                    }
                }
                2 -> ToastUtils.showShort(R.string.failed_to_get_information_and_try)
            }
        }
        // The do-not-disturb status is fetched only when devices are shown; an empty list hides
        // the disturb view and collapses the counter.
        if (items.isNotEmpty()) {
            notDisturbViewViewModel.getNotDisturbStatue()
        } else {
            viewHolder.setDisturbViewVisible(View.INVISIBLE)
            startHideNotDisturbCounterAnim()
        }

        // The toolbar title shows the name of the chosen location.
        adapter!!.notifyDataSetChanged()
        viewHolder.setCameraText(selectName)
        // A pending auto-play target is retried after every rebuild until something clears
        // autoPlaySn.
        if (autoPlaySn != null) {
            autoPlayFromNotify()
        }
    }

    /**
     * Wraps each device with item type 3 in split mode or 1 in list mode; a null destination is
     * left alone and a null source adds nothing.
     */
    private fun warpData(deviceInters: List<DeviceBean>?, dest: MutableList<MultiItemDevice>?) {
        if (dest == null) {
            return
        }
        if (deviceInters != null) {
            for (intf in deviceInters) {
                dest.add(MultiItemDevice(if (isSplitMode) {
                    3
                } else {
                    1
                }, intf))
            }
        }
    }

    /**
     * The adapter gets this fragment, the empty view, the child click listener and the player
     * callbacks, and binds to devicesRecycleView, so initRecycleView must run first.
     */
    private fun initAdapter() {
        adapter = DeviceAdapter(items)
        adapter!!.setCurrentFragment(this)
        adapter!!.setEmptyView(emptyView)
        adapter!!.setOnItemChildClickListener(this)
        adapter!!.bindToRecyclerView(devicesRecycleView)
        adapter!!.setAddxViewCallBack(object : SimpleAddxViewCallBack(), IAddxViewCallback {
            // New state 2 recomputes the bottom padding through relayoutDeviceListBottomPadding;
            // any other state restores a 120 dp bottom padding.
            override fun onPlayStateChanged(currentState: Int, oldState: Int) {
                if (currentState == 2) {
                    relayoutDeviceListBottomPadding()
                } else {
                    devicesRecycleView!!.setPaddingRelative(0, 0, 0, SizeUtils.dp2px(120f))
                }
                //对WakeLock进行管理
                try {
                    // The wake lock is held while any player is playing or preparing and released
                    // otherwise; an exception is only logged.
                    if (adapter?.hasCurrentPlayingOrPreparingPlayerView()!!) {
                        WakeLockManager.getInstance().acquire()
                    } else {
                        WakeLockManager.getInstance().release()
                    }
                } catch (e: Exception) {
                    LogUtils.d(TAG, "mWakeLock---------exception:" + e.message)
                }
            }

            // Posts a dialog-dismiss event and stops every other player, leaving only the
            // full-screen one running.
            override fun onClickFullScreen(path: View?, addxBaseVideoView: AddxBaseVideoView) {
                RxBus.getDefault().post(Any(), "EVENT_DISMISS_ACTIVITY_DIALOG")
                adapter?.stopOtherPrepraingOrPlayingView(addxBaseVideoView)
            }

            // A playing view is let through. In split mode the adapter's player-count limit
            // decides the result. In list mode every other player is stopped and the click
            // proceeds.
            override fun onClickStart(v: View?, addxBaseVideoView: AddxBaseVideoView): Boolean {
                if (addxBaseVideoView.isPlaying()) {
                    return true
                } else {
                    return if (isSplitMode) {
                        adapter!!.toLimitMaxPlayerCount(isSplitMode, addxBaseVideoView)
                    } else {
                        adapter?.stopOtherPrepraingOrPlayingView(addxBaseVideoView)
                        return true
                    }
                }
            }

            // Same rules as onClickStart.
            override fun onClickUnderline(v: View?, addxBaseVideoView: AddxBaseVideoView): Boolean {
                if (addxBaseVideoView.isPlaying()) {
                    return true
                } else {
                    return if (isSplitMode) {
                        adapter!!.toLimitMaxPlayerCount(isSplitMode, addxBaseVideoView)
                    } else {
                        adapter?.stopOtherPrepraingOrPlayingView(addxBaseVideoView)
                        return true
                    }
                }
            }

            override fun onClickRefresh(v: View?, itemView: AddxBaseVideoView) {
                adapter?.refreshDeviceList()
            }

            // Leaves full screen first, stops playback, opens device settings for this bean and
            // reports the half-screen settings event.
            override fun onToSetting(bean: DeviceBean) {
                this@CameraFragment.onBackPressed()
                adapter?.stopCurrentPlayingPlayerView()
                jumpToActivity(DeviceSettingActivity::class.java, bean)
                reportToSettingEvent()
            }

            override fun onBackPressed() {
                this@CameraFragment.onBackPressed()
            }

            override fun toLimitMaxPlayerCount(isSplitMode: Boolean, addxView: IAddxView) {
                adapter?.toLimitMaxPlayerCount(isSplitMode, addxView)
            }

            // Same path as the replay child click: switches HomeActivity to page 1002 and posts
            // the device under FILTER_RECORD.
            override fun toLibrary(bean: DeviceBean) {
                val homeActivity = activity as HomeActivity?
                if (homeActivity != null) {
                    homeActivity.selectFragmentPage(1002)
                    RxBus.getDefault().post(bean, "FILTER_RECORD")
                }
            }

            override fun toShare(bean: DeviceBean) {

            }

            override fun isSupportGuide() {
            }
        })
    }


    /**
     * Debounced by changeModeEnable. Players of the mode being left are stopped and their renders
     * released, then the flag flips. The layout manager and decoration are swapped, item types are
     * remapped, and the adapter is notified. Split mode then schedules auto-play, and the switch
     * is re-enabled after one second.
     */
    private fun changeUIMode() {
        if (!changeModeEnable) {
            return
        }
        changeModeEnable = false
        if (null != devicesRecycleView) {
            devicesRecycleView!!.removeItemDecoration(dividerItemDecoration)
        }
        // Called with the old isSplitMode, so the adapter tears down the players of the mode being
        // left.
        adapter?.stopVideoViews(isSplitMode)
        adapter?.releaseVideoViewRenders(isSplitMode)
        isSplitMode = !isSplitMode
        viewHolder.setUiMode(isSplitMode)
        // Switching back to list mode uses a vertical divider and a LinearLayoutManager, reloads
        // data and cancels any pending split auto-play.
        if (!isSplitMode) {
            setDeviceListTwoSideMargin(resources.getDimension(R.dimen.dp_16))
            adapter?.setStopType("changeMode")
            adapter?.stopCurrentPlayingPlayerView()
            // 线性布局
            dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
            devicesRecycleView!!.addItemDecoration(dividerItemDecoration)
            layoutManager = LinearLayoutManager(context)
            viewHolder.setRecycleViewStyle(isSplitMode, devicesRecycleView!!)
            devicesRecycleView!!.layoutManager = layoutManager
            // Maps split types back to list types: 3 becomes 1 and 4 becomes 2.
            val it = items.iterator()
            while (it.hasNext()) {
                val device = it.next()
                if (device.itemType == 3) {
                    device.itemType = 1
                } else if (device.itemType == 4) {
                    device.itemType = 2
                }
            }
            refreshDataWithoutAnim()
            if (null != autoRunnable) {
                devicesRecycleView!!.removeCallbacks(autoRunnable)
            }
        } else {

            // The grid gets a 1 dp side margin, while list mode uses 16 dp.
            setDeviceListTwoSideMargin(resources.getDimension(R.dimen.dp_1))

            adapter?.setStopType("changeMode")
            adapter?.stopCurrentPlayingPlayerView()
            // Grid spacing decoration for two spans, sized from dp_1.
            dividerItemDecoration = SpacesItemDecoration(2, resources.getDimension(R.dimen.dp_1).toInt(), true, true, true, true)
            devicesRecycleView!!.addItemDecoration(dividerItemDecoration)
            // 瀑布式布局
            layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            devicesRecycleView!!.layoutManager = layoutManager
            // Maps list types to split types: 1 becomes 3 and 2 becomes 4.
            val it = items.iterator()
            while (it.hasNext()) {
                val device = it.next()
                if (device.itemType == 1) {
                    device.itemType = 3
                } else if (device.itemType == 2) {
                    device.itemType = 4
                }
            }
        }
        adapter!!.notifyDataSetChanged()
        // Returns at once in list mode; in split mode it schedules playback of the first visible
        // cells.
        autoPlayWhenSplit(isSplitMode)
        devicesRecycleView?.postDelayed({
            changeModeEnable = true
        }, 1000)
    }

    /**
     * Replaces any pending auto-play task and turns off pull-to-refresh while it waits. After 600
     * ms it either shows the mobile-data prompt or starts the players in positions 0 to 3, then
     * turns pull-to-refresh back on.
     */
    private fun autoPlayWhenSplit(splitMode: Boolean) {
        if (!splitMode) {
            return
        }
        if (autoRunnable != null) {
            devicesRecycleView!!.removeCallbacks(autoRunnable)
        }
        autoRunnable = Runnable {
            // On 4G with the prompt preference still on, only the dialog is shown and no player is
            // started.
            if (NetworkUtil.is4G(context) && SharePreManager.getInstance(context).showNetworkDialog()) {
                showNetWorkDialog()
            } else {
                // findViewByPosition returns null for positions not laid out, so with fewer than
                // four visible cells only those present start.
                for (i in 0 until 4) {
                    val view = layoutManager!!.findViewByPosition(i)
                    if (view != null) {
                        val rlParent = view.findViewById<FrameLayout>(R.id.rl_parent)
                        if (rlParent != null) {
                            val child = rlParent.getChildAt(0)
                            if (child != null && child is LiveAddxVideoView) {
                                child.setDeviceState(true, false)
                            }
                        }
                    }
                }
            }

            if (splitMode) {
                customerRecycleView?.setPullToRefreshEnabled(true)
            }
        }
        if (splitMode) {
            customerRecycleView?.setPullToRefreshEnabled(false)
        }
        devicesRecycleView!!.postDelayed(autoRunnable, 600)
    }

    /**
     * The dialog is built on first use and reused; show is skipped while it is already visible.
     * Choosing yes turns the preference off until onNetConnected turns it on again on mobile data.
     */
    fun showNetWorkDialog() {
        if (mNetWorkDialog == null) {
            mNetWorkDialog = CommonCornerDialog(requireContext())
                .setRightClickListener(View.OnClickListener {
                    SharePreManager.getInstance(context).setShowNetworkDialog(false)
                })
                .setLeftText(R.string.no)
                .setRightText(R.string.yes)
                .setMessage(R.string.wlan_enable_play)
            mNetWorkDialog?.setCanceledOnTouchOutside(false)
        }
        if (mNetWorkDialog?.isShowing == false) {

            mNetWorkDialog?.show()
        }
    }

    /**
     * Replaces any pending auto-play with AutoPlayFromNotifyTask, run 10 ms later on the
     * RecyclerView's handler, after the notifyDataSetChanged that called this.
     */
    private fun autoPlayFromNotify() {
        if (autoRunnable != null) {
            devicesRecycleView!!.removeCallbacks(autoRunnable)
        }
        autoRunnable = AutoPlayFromNotifyTask(this)
        devicesRecycleView!!.postDelayed(autoRunnable, 10)
    }

    /**
     * Expects a non-null item view. Returns true when it has no player container or the container
     * is empty. Otherwise it returns false, after a LiveAddxVideoView child has turned on the PIR
     * toast, gone full screen through its own full-screen button and, if doAlarm, opened the alarm
     * dialog.
     */
    fun autoPlayFromNotifyNow(findViewByPosition: View?): Boolean {
        val child = findViewByPosition!!.findViewById<ViewGroup>(R.id.rl_parent)
        if (child == null || child.childCount == 0) {
            return true
        }
        val addxBaseVideoView = child.getChildAt(0)
        if (addxBaseVideoView is LiveAddxVideoView) {
            val addxVideoView = addxBaseVideoView
            addxVideoView.setShowPirToast(true)
            addxVideoView.onClick(addxVideoView.fullScreenBtn)
            if (doAlarm) {
                addxVideoView.showAlarmDialog(null)
            }
        }
        LogUtils.d(TAG, "autoLiving snNo=$autoPlaySn,doAlarm=$doAlarm")
        return false
    }

    /**
     * The empty view is inflated without a parent and later given to the adapter; it holds both
     * the empty and error pages. Add camera reports a tracking event and starts the bind flow.
     */
    private fun initEmptyView() {
        val inflater = LayoutInflater.from(context)
        emptyView = inflater.inflate(R.layout.layout_device_empty_page, null)
        emptyContainer = emptyView?.findViewById<View>(R.id.rl_empty_container) as ViewGroup?
        initErrorContainer(emptyView)
        val addCamera = if (emptyView == null) null else emptyView!!.findViewById<View>(R.id.add_camera) as TextView?
        addCamera?.setOnClickListener {
            val trackManager = TrackManager.get()
            trackManager.reportEvent(trackManager.getSegmentation(TrackManager.Bind.HOME_ADDCAMERA_CLICK))
            ADDXBind.lanchBind(requireActivity())
        }
    }

    /**
     * Cancels any pending spinner post, resets the refresh state without animation, then posts a
     * refreshing state. That restarts the spinner and the refresh listener from initRecycleView,
     * which does the actual reload.
     */
    fun refreshDataWithAnim() {
        LogUtils.d(TAG, "refreshDataWithAnim---------------------------")
        if (refreshDataAnimRunnable != null) {
            customerRecycleView!!.removeCallbacks(refreshDataAnimRunnable)
        }
        customerRecycleView!!.onRefreshCompleteNoAnim()
        refreshDataAnimRunnable = Runnable {
            customerRecycleView!!.isRefreshing = true
        }
        customerRecycleView!!.post(refreshDataAnimRunnable)
    }

    /**
     * Pull-from-start refresh only. A pull cancels pending auto-play, stops and releases players
     * with stop type "refresh", and reloads including thumbnails.
     */
    private fun initRecycleView(view: View) {
        customerRecycleView = view.findViewById<View>(R.id.recycle_view_device) as CustomerRecycleView?
        customerRecycleView?.mode = PullToRefreshBase.Mode.PULL_FROM_START
        if (customerRecycleView != null && customerRecycleView!!.loadingLayoutProxy != null) {
            customerRecycleView!!.loadingLayoutProxy!!.setRefreshingLabel(null) //设置刷新进行时候的标签
        }
        customerRecycleView?.setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener<RecyclerView> {
            override fun onRefresh(refreshView: PullToRefreshBase<RecyclerView>) {
                if (null != autoRunnable) {
                    devicesRecycleView!!.removeCallbacks(autoRunnable)
                }
                LogUtils.d(TAG, "devicelist----refreshing---------------------------")
                adapter?.setStopType("refresh")
                adapter?.stopVideoViews(isSplitMode)
                adapter?.releaseVideoViews(isSplitMode)
                // Set before the reload call, so this pull fetches thumbnails again.
                mNeedRefresh = true
                refreshDataWithoutAnim()
            }
        })
        customerRecycleView?.loadingLayoutProxy?.setLastUpdatedLabel("") //设置刷新辅助说明文字
        // The inner RecyclerView is what the adapter, layout managers, decorations and posted
        // runnables all use.
        devicesRecycleView = customerRecycleView?.refreshableView
        // init Default listview ui mode background
        viewHolder.setListViewContainerBg(view, isSplitMode)
        devicesRecycleView?.clipToPadding = false
        // Assigned here but not added to the list; the first changeUIMode removes it, which has
        // nothing to remove.
        dividerItemDecoration = com.belvovia.common.ui.SpacesItemDecoration(0, -0x272728, SizeUtils.dp2px(1f), 0)
        viewHolder.setRecycleViewStyle(false, devicesRecycleView!!)
        layoutManager = LinearLayoutManager(context)
        devicesRecycleView?.layoutManager = layoutManager
        // Releases players scrolled out of view, unless they are in full screen. Entries are
        // removed through the iterator so the map can change while it is walked.
        devicesRecycleView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                //判断是当前layoutManager是否为LinearLayoutManager
                if (dy == 0) {
                    // Vertical scrolls only; calls with dy 0, such as after a layout pass, change
                    // nothing.
                    return
                }
                if (layoutManager is LinearLayoutManager) {
                    val linearManager: LinearLayoutManager = layoutManager as LinearLayoutManager
                    //获取第一个可见view的位置
                    val firstItemPosition = linearManager.findFirstVisibleItemPosition()
                    //获取最后一个可见view的位置
                    val lastItemPosition = linearManager.findLastVisibleItemPosition()
                    val manager = AddxVideoManager.getAllStartedManager()
                    if (manager.size >= 1) {
                        val iterator = manager.entries.iterator()
                        while (iterator.hasNext()) {
                            val entry = iterator.next()
                            val value = entry.value
                            val viewPos = value.playPosition
                            val tags = value.playTag
                            // Example: with positions 3 to 5 visible, a player at 7 is paused,
                            // completed and released, while one at 4 is kept.
                            if (tags == "LiveViewHolder" && (viewPos < firstItemPosition || viewPos > lastItemPosition)) {
                                if (value.listener() != null && !value.isFullState) {
                                    value.listener().onVideoPause()
                                    value.listener().onCompletion()
                                    value.releaseMediaPlayer()
                                    iterator.remove()
                                }
                            }
                        }
                    }
                } else if (layoutManager is StaggeredGridLayoutManager) {
                    // In the grid the visible range runs from column 0's first position to column
                    // 1's last, and all video managers are scanned rather than only started ones.
                    val staggeredManager: StaggeredGridLayoutManager = layoutManager as StaggeredGridLayoutManager
                    val firstVisiablePosition = IntArray(2)
                    val lastVisiablePosition = IntArray(2)
                    staggeredManager.findFirstVisibleItemPositions(firstVisiablePosition)
                    staggeredManager.findLastVisibleItemPositions(lastVisiablePosition)
                    val manager = AddxVideoManager.getAllVideoManager()
                    if (manager.size >= 1) {
                        val iterator = manager.entries.iterator()
                        while (iterator.hasNext()) {
                            val entry = iterator.next()
                            val value = entry.value
                            val viewPos = value.playPosition
                            val tags = value.playTag
                            // Grid players are completed and released without the pause call made
                            // in list mode.
                            if (tags == "LiveViewHolder" && (viewPos < firstVisiablePosition[0] || viewPos > lastVisiablePosition[1])) {
                                if (value.listener() != null && !value.isFullState) {
                                    value.listener().onCompletion()
                                    value.releaseMediaPlayer()
                                    iterator.remove()
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Network checking always stops here. The banner animates only if it was shown. A running
     * animator is not restarted: its remaining frames read the flipped flag, so height switches
     * from value to 50 dp minus value.
     */
    private fun hideErrorMsg() {
        mAccountViewModel.stopNetWorkCheck()
        if (!isShowing) return
        isShowing = false
        if (valueAnimator != null) {
            if (!valueAnimator!!.isRunning) {
                valueAnimator!!.start()
                LogUtils.d(TAG, "hideErrorMsg start")
            }
        }
    }

    /**
     * The text is updated every time, but the grow animation starts only when the banner was
     * hidden; then network checking starts so hideErrorMsg can close it once a check succeeds.
     */
    fun showErrorMsg(msg: Int) {
        tvErrorMsg!!.setText(msg)
        if (isShowing) return
        isShowing = true
        // Fixed target height of 50 dp, converted to pixels; it is the upper bound of both
        // animation directions.
        val measuredHeight = SizeUtils.dp2px(50f)
        LogUtils.d(TAG, "showErrorMsg  measuredHeight = $measuredHeight")
        if (valueAnimator == null) {
            valueAnimator = ValueAnimator.ofFloat(0f, measuredHeight.toFloat())
            valueAnimator!!.duration = 300
            valueAnimator!!.addUpdateListener { animation ->
                if (tvErrorMsg == null) {
                    return@addUpdateListener
                }
                // Showing sets height to the value; hiding sets 50 dp minus the value, so at value
                // 20 px a 131 px target gives 111 px.
                val value = animation.animatedValue as Float
                if (isShowing) {
                    LogUtils.d(TAG, "show " + value.toInt())
                    tvErrorMsg!!.layoutParams.height = value.toInt()
                } else {
                    tvErrorMsg!!.layoutParams.height = (measuredHeight - value).toInt()
                    LogUtils.d(TAG, "hide " + tvErrorMsg!!.layoutParams.height)
                }
                // Setting the same params object back makes the view lay out again with the new
                // height.
                tvErrorMsg!!.layoutParams = tvErrorMsg!!.layoutParams
            }
        }
        if (valueAnimator != null) {
            if (!valueAnimator!!.isRunning) {
                LogUtils.e(TAG, "showErrorMsg start")
                valueAnimator!!.start()
            }
        }
        mAccountViewModel.checkNetworkConnection()
    }

    private fun initToolBar(view: View) {

        viewHolder.attachToolbar(view.findViewById<View>(R.id.toobar_group) as ViewGroup)
        viewHolder.setOnItemClickListener(this)
    }


    override fun onStart() {
        super.onStart()
        LogUtils.d(TAG, "onStart------onStart--------")
    }

    /**
     * Do-not-disturb status is fetched on every resume so the counter matches the server.
     */
    override fun onResume() {
        LogUtils.d(TAG, "onResume------onResume--------")
        super.onResume()
        notDisturbViewViewModel.getNotDisturbStatue()
        mOrientationSensorListener!!.register()

    }

    /**
     * While the adapter is requesting a permission, the banner and orientation listener are left
     * as they are. Otherwise the banner follows current connectivity and orientation sensing
     * starts.
     */
    override fun onVisible() {
        super.onVisible()
        mAccountViewModel.checkIsSupportZendeskChat()
        if (adapter != null && adapter!!.permissionRequesting) {
            return
        }
        if (tvErrorMsg != null) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                hideErrorMsg()
            } else {
                showErrorMsg(R.string.phone_no_net)
            }
        }
        mOrientationSensorListener!!.register()
    }

    /**
     * Stops playback with stop type "changePage" and stops orientation sensing while the page is
     * hidden.
     */
    override fun onInvisible() {
        super.onInvisible()
        adapter?.setStopType("changePage")
        adapter?.stopCurrentPlayingPlayerView()
        mOrientationSensorListener!!.unRegister()
    }

    /**
     * Cancels pending auto-play so it cannot fire on a paused page.
     */
    override fun onPause() {
        super.onPause()
        LogUtils.d(TAG, "onPause")
        if (null != autoRunnable) {
            devicesRecycleView!!.removeCallbacks(autoRunnable)
        }
        mOrientationSensorListener!!.unRegister()
    }

    /**
     * Player state is saved before players are stopped with stop type "background", and both
     * happen before super.onStop.
     */
    override fun onStop() {
        LogUtils.d(TAG, "onStop")
        adapter?.saveAllPlayerState()
        adapter?.setStopType("background")
        adapter?.stopCurrentPlayingPlayerView()
        super.onStop()
    }

    /**
     * Returns true when back was used to leave full screen; in list mode the bottom padding is
     * recomputed and the other players' UI is refreshed.
     */
    override fun onBackPressed(): Boolean {
        val fullPlayer = adapter?.getFullPlayer()
        if (fullPlayer != null) {
            fullPlayer.backToNormal()
            if (!isSplitMode) {
                relayoutDeviceListBottomPadding()
            }
            adapter?.updateOtherNotInPlayingOrPreparingUI()
            return true
        }
        return false
    }

    /**
     * The countdown is cancelled with the view and the network listener added in onViewCreated is
     * removed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        countDownTimer?.cancel() //取消
        NetStateChangeHelper.getInstance().removeListener(this)
    }

    /**
     * Cancels both posted runnables, removes every RxBus subscription made by addListener and
     * releases all video managers.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (null != refreshDataAnimRunnable) {
            customerRecycleView!!.removeCallbacks(refreshDataAnimRunnable)
        }
        if (null != autoRunnable) {
            devicesRecycleView!!.removeCallbacks(autoRunnable)
        }
        RxBus.getDefault().unregister(this)
        AddxVideoManager.releaseAll()
    }

    /**
     * position indexes items, so it must match the adapter's current data.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
        when (view.id) {
            R.id.item_share -> {
                val device = items[position].data as DeviceBean
                if (AccountManager.getInstance().userId == device.adminId) {
                } else {
                }
            }
            R.id.item_replay -> {
                // Switches HomeActivity to page 1002 and posts the device under FILTER_RECORD.
                val homeActivity = activity as HomeActivity?
                if (homeActivity != null) {
                    homeActivity.selectFragmentPage(1002)
                    RxBus.getDefault().post(items[position].data, "FILTER_RECORD")
                }
            }
            R.id.item_setting -> {
                // Uses the adapter passed to this callback, cast to DeviceAdapter, to stop
                // playback before opening settings.
                val deviceAdapter = adapter as DeviceAdapter?
                if (adapter != null) {
                    deviceAdapter!!.stopCurrentPlayingPlayerView()
                }
                jumpToActivity(DeviceSettingActivity::class.java, items[position].data as DeviceBean)
                reportToSettingEvent()
            }
        }
    }

    /**
     * The settings click is reported with live_player_way set to halfscreen.
     */
    private fun reportToSettingEvent() {
        val segmentation = TrackManager.get()
            .getSegmentation(TrackManager.EventPair.LIVE_CAMERA_SETTING_CLICK)
        segmentation["live_player_way"] = "halfscreen"
        TrackManager.get().reportEvent(segmentation)
    }

    /**
     * Shows the failed-information text rather than the no-network text, and tells the adapter the
     * network is gone.
     */
    override fun onNetDisconnected() {
        LogUtils.d(TAG, "onNetDisconnected  isShowing : $isShowing")
        showErrorMsg(R.string.failed_to_get_information_and_try)
        adapter?.refreshDeviceListWhenNetChange(false)
    }

    /**
     * On mobile data without Wi-Fi, the 4G prompt preference is turned on again and the adapter
     * shows its no-Wi-Fi tip; in all cases the banner closes and the list reloads with the
     * spinner.
     */
    override fun onNetConnected(networkType: Int) {
        LogUtils.d(TAG, "onNetConnected  networkType:$networkType  isShowing : $isShowing")
        val reportEvent = NetworkUtil.isMobileData(context) && !NetworkUtils.isWifiConnected(context)
        if (reportEvent) {
            SharePreManager.getInstance(context).setShowNetworkDialog(true)
        }
        if (reportEvent) {
            adapter?.netNoWifiTip(context)
        }
        hideErrorMsg()
        refreshDataWithAnim()
    }

    /**
     * Stores the target and reloads; auto-play then starts from filterDeviceByLocation once the
     * device list arrives. The reload is skipped while a player is full screen.
     */
    fun startAutoLiving(snNo: String?, doAlarm: Boolean) {
        autoPlaySn = snNo
        this.doAlarm = doAlarm
        refreshDataWithoutAnim()
    }

    /**
     * Volume change is delegated to the adapter; nothing happens before the adapter exists.
     */
    fun raiseVolume() {
        if (null != adapter) {
            adapter?.adjustVolume(true)
        }
    }

    fun lowerVolume() {
        if (null != adapter) {
            adapter?.adjustVolume(false)
        }
    }

    /**
     * Options come from the 2083 toolbar click; the chosen position is turned into seconds and
     * sent to setNotDisturb.
     */
    private fun showOpenNoDisturbDialog(array: Array<String>) {
        val dialog = CommonBottomDialog.Builder(requireActivity()).displayedValues(array)
            .title(getString(R.string.do_not_disturb))
            .subTitle(getString(R.string.do_not_disturb_describ))
            .LayoutId(R.layout.dialog_no_disturb_dialog)
            .itemClick(object : CommonBottomDialog.OnItemClickListener {
                override fun onItemClick(pos: Int, item: String) {
                    setNotDisturb(
                        when (pos) {
                            // Position 0 maps to 1800 s, 1 to 3600 s and 2 to 43200 s; any other
                            // position falls back to 1800 s.
                            0 -> 1800
                            1 -> 3600
                            2 -> 43200
                            else -> 1800
                        }
                    )
                }
            })
            .create()
        dialog.setCancelable(true)
        dialog.show()
    }

    /**
     * The result comes back through setNotDisturbLiveData, which starts the counter.
     */
    fun setNotDisturb(second: Int) {
        notDisturbViewViewModel.setNotDisturb(second)
    }

    /**
     * The countdown always restarts. The panel animation runs only if the panel is not yet
     * visible: it slides down from 70 dp above while fading in and growing to 128 by 40 dp, then
     * plays its animation and becomes tappable.
     */
    private fun startShowNotDisturbCounterAnim(remainTime: Int) {
        countDownTimer?.cancel()
        // remainTime is in seconds: 3000 s gives a 3,000,000 ms timer ticking every second.
        countDownTimer = CameraFragmentCountDownTimer(this, remainTime, remainTime * 1000L, 1000)
        countDownTimer!!.start()

        val llNoDisturbCounter = requireView().findViewById<RelativeLayout>(R.id.ll_no_disturb_counter)
        if (llNoDisturbCounter.visibility == View.VISIBLE) { //免打扰时间展示面板
            return
        }
        val targetWidth = SizeUtils.dp2px(128f)
        val targetHeight = SizeUtils.dp2px(40f)
        val illNoDisturbCounter = requireView().findViewById<RelativeLayout>(R.id.ll_no_disturb_counter)
        val layoutParams = illNoDisturbCounter.layoutParams
        LogUtils.d(TAG, "startShowNotDisturbCounterAnim")
        requireView().findViewById<RelativeLayout>(R.id.ll_no_disturb_counter).translationY = SizeUtils.dp2px(-70f).toFloat()
        requireView().findViewById<RelativeLayout>(R.id.ll_no_disturb_counter).alpha = 0f
        requireView().findViewById<RelativeLayout>(R.id.ll_no_disturb_counter).animate()
            .translationY(0f)
            .alpha(1f)
            .setDuration(300)
            .withStartAction {
                viewHolder.setDisturbViewVisible(View.INVISIBLE)
                val illNoDisturbCounter = requireView().findViewById<RelativeLayout>(R.id.ll_no_disturb_counter)
                illNoDisturbCounter.visibility = View.VISIBLE
            }
            .setUpdateListener(ValueAnimator.AnimatorUpdateListener { animator: ValueAnimator ->
                val factor = animator.animatedValue as Float
                // factor is the animation fraction from 0 to 1, so at 0.5 the panel is 64 by 20
                // dp.
                layoutParams.height = (targetHeight * factor).toInt()
                layoutParams.width = (targetWidth * factor).toInt()
                val illNoDisturbCounter = requireView().findViewById<RelativeLayout>(R.id.ll_no_disturb_counter)
                illNoDisturbCounter.layoutParams = layoutParams
            })
            .withEndAction {
                // repeatCount 0 plays the open animation once; earlier listeners are removed first
                // so they do not pile up over repeated shows.
                val animNoDisturb = requireView().findViewById<LottieAnimationView>(R.id.anim_no_disturb)
                animNoDisturb.repeatCount = 0
                requireView().findViewById<LottieAnimationView>(R.id.anim_no_disturb).removeAllAnimatorListeners()
                requireView().findViewById<LottieAnimationView>(R.id.anim_no_disturb).setAnimation(R.raw.open_no_disturb)
                requireView().findViewById<LottieAnimationView>(R.id.anim_no_disturb).repeatMode = ValueAnimator.REVERSE
                requireView().findViewById<LottieAnimationView>(R.id.anim_no_disturb).playAnimation()

                val illNoDisturbCounter = requireView().findViewById<RelativeLayout>(R.id.ll_no_disturb_counter)
                illNoDisturbCounter.isEnabled = true
            }
            .start()
    }


    /**
     * A new dialog is built on each tap and cannot be cancelled by back; End sends
     * closeNotDisturb, whose result reaches closeNotDisturbLiveData.
     */
    private fun showCloseNoDisturbDialog() {
        setNotDisturbDialog = CommonCornerDialog(requireContext()).setLeftText(R.string.cancel).setRightText(R.string.End).setMessage(getString(R.string.end_do_not_disturb)).setRightClickListener(View.OnClickListener { v -> notDisturbViewViewModel.closeNotDisturb() })
        setNotDisturbDialog?.setCancelable(false)
        setNotDisturbDialog?.show()
    }

    /**
     * The countdown is cancelled even when the panel is already hidden. A visible panel shrinks,
     * and the time text is hidden and taps are disabled at the start; the two further steps then
     * run in a chain.
     */
    internal fun startHideNotDisturbCounterAnim() {
        countDownTimer?.cancel() //取消
        val illNoDisturbCounter = requireView().findViewById<RelativeLayout>(R.id.ll_no_disturb_counter)
        if (illNoDisturbCounter.visibility != View.VISIBLE) {
            return
        }
        val illNoDisturbCounter2 = requireView().findViewById<RelativeLayout>(R.id.ll_no_disturb_counter)
        val layoutParams = illNoDisturbCounter2.layoutParams
        val targetTransY = SizeUtils.dp2px(-70f).toFloat()
        // Width goes from 40 + 88 = 128 dp at the start, matching the shown panel, down to 40 dp
        // at the end.
        val roundWidth = SizeUtils.dp2px(88f)
        val hideWidth = SizeUtils.dp2px(40f)
        requireView().findViewById<RelativeLayout>(R.id.ll_no_disturb_counter).clearAnimation()

        // step3 gets the 70 dp upward offset, the layout params and the 40 dp width; step2 is
        // given step3, and the end action runs step2.
        val step3 = CameraFragmentAnimStep3(this, targetTransY, layoutParams, hideWidth)
        val step2 = CameraFragmentAnimStep2(this, step3)
        requireView().findViewById<RelativeLayout>(R.id.ll_no_disturb_counter).clearAnimation()
        requireView().findViewById<RelativeLayout>(R.id.ll_no_disturb_counter).animate()
            .setDuration(200)
            .setUpdateListener { animator: ValueAnimator ->
                val factor = 1f - animator.animatedValue as Float
                layoutParams.width = hideWidth + (roundWidth * factor).toInt()
                requireView().findViewById<RelativeLayout>(R.id.ll_no_disturb_counter).layoutParams = layoutParams
            }
            .withStartAction {
                requireView().findViewById<TextView>(R.id.tv_no_disturb_time).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.ll_no_disturb_counter).isEnabled = false
            }
            .withEndAction(CameraFragmentAnimEnd(step2))
            .start()
    }

    /**
     * Only a response with result of at least 0 and data stores the list, applies it and clears
     * mNeedRefresh; any failure leaves mNeedRefresh set so the next reload asks again.
     */
    private fun toRequestAndRefreshThumbImg() {
        ApiClient.getInstance().deviceThumbImage(object : HttpSubscriber<DeviceThumbImageResponse?>() {
            override fun doOnNext(allDeviceResponse: DeviceThumbImageResponse?) {
                if (allDeviceResponse?.result!! >= 0 && allDeviceResponse.data != null) {
                    mDeviceList = allDeviceResponse.data
                    refreshThumbImg()
                    mNeedRefresh = false
                }
            }

            override fun onNetworkException(): Boolean {
                return true
            }

            override fun doOnError(e: Throwable) {
                e.printStackTrace()
            }

            override fun onTimeOut(): Boolean {
                return true
            }
        })
    }

    /**
     * Needs a non-empty deviceMap and thumbnail list. Each device in the all-devices list takes
     * time and URL from the first entry with the same serialNumber. Every device is pushed to the
     * adapter even without a match.
     */
    private fun refreshThumbImg() {
        if (deviceMap != null && deviceMap!!.size > 0 && mDeviceList != null && mDeviceList!!.size > 0) {
            // deviceMap is only filled together with the all-devices key, so a non-empty map
            // always holds it.
            val registeredList = deviceMap!![getString(R.string.all_device)]!!
            for (device in registeredList) {
                if (mDeviceList == null || mDeviceList!!.size == 0) {
                } else {
                    for (i in 0 until mDeviceList!!.size) {
                        if (device.serialNumber == mDeviceList!![i].serialNumber) {
                            device.thumbImgTime = mDeviceList!![i].lastPushTime
                            device.thumbImgUrl = mDeviceList!![i].lastPushImageUrl
                            break
                        }
                    }
                }
                adapter?.setPlayerViewThumbImg(device)
            }
        } else {
            return
        }
    }

    /**
     * 全屏或者分屏情况下的左右开头间距
     */
    private fun setDeviceListTwoSideMargin(margin: Float) {
        // Margins are changed only when the list sits in a RelativeLayout, and are written into
        // the existing params object.
        if (customerRecycleView?.layoutParams is RelativeLayout.LayoutParams) {

            (customerRecycleView?.layoutParams as RelativeLayout.LayoutParams).marginStart = margin.toInt()
            (customerRecycleView?.layoutParams as RelativeLayout.LayoutParams).marginEnd = margin.toInt()
        }
    }

    /**
     * Runs 300 ms later. With no current player the padding is 0. Otherwise it is screen height
     * minus dp_400 minus a 16:9 player height: a 2340 by 1080 screen with dp_400 at 1050 px gives
     * 2340 - 1050 - 607 = 683.
     */
    private fun relayoutDeviceListBottomPadding() {
        devicesRecycleView?.postDelayed({
            val currentPlayingPlayerView = adapter?.getCurrentPlayingPlayerView()
            if (currentPlayingPlayerView == null || currentPlayingPlayerView.isEmpty()) {
                devicesRecycleView!!.setPaddingRelative(0, 0, 0, 0)
                return@postDelayed
            }
            val screenHeight = SizeUtils.getScreenHeight(MyApp.getInstance())
            val navigationBarHeight = context?.resources?.getDimension(R.dimen.dp_400)?.toInt()!!
            val playerViewHeight = SizeUtils.getScreenWidth(MyApp.getInstance()) * 9 / 16
            val padding = screenHeight - navigationBarHeight - playerViewHeight
            devicesRecycleView!!.setPaddingRelative(0, 0, 0, padding)
        }, 300)
    }

    /**
     * 2081 switches the list mode, 2082 opens the location picker, 2083 opens the do-not-disturb
     * options and 2084 opens the popup menu.
     */
    override fun onClickListener(v: View, id: Int) {
        when (id) {
            2081 -> changeUIMode()
            2082 -> {
                if (titlePopupWindowWarpper == null) {
                    titlePopupWindowWarpper = TitlePopupWindowWarpper(context)
                    // The filter code is rebuilt from the visible page: the failed-information
                    // text gives 2, any other visible error gives 1 and no error gives 0, so the
                    // same page style is kept for the new location.
                    titlePopupWindowWarpper!!.setOnItemClickListener { location: Int ->
                        if (errorContainer!!.visibility == View.VISIBLE) {
                            if (tvErrorTips!!.text.toString() == getString(R.string.failed_information)) {
                                filterDeviceByLocation(2)
                            } else {
                                filterDeviceByLocation(1)
                            }
                        } else {
                            filterDeviceByLocation(0)
                        }
                        adapter?.stopCurrentPlayingPlayerView()
                        titlePopupWindowWarpper!!.dismiss()
                    }
                }
                // ivCover is shown while the picker is open and hidden when it is dismissed;
                // allLocation is passed again on every open.
                titlePopupWindowWarpper!!.setOnDismissiListener(PopupWindow.OnDismissListener {
                    ivCover!!.visibility = View.INVISIBLE
                })
                titlePopupWindowWarpper!!.setLocations(allLocation)
                titlePopupWindowWarpper!!.show(requireView().findViewById<FrameLayout>(R.id.toobar_group))
                ivCover!!.visibility = View.VISIBLE
            }
            2083 -> {
                val displayedValues = arrayOf(getString(R.string.min30), getString(R.string.h1), getString(R.string.h12))
                showOpenNoDisturbDialog(displayedValues)
            }
            2084 -> {
                // The button turns -135 degrees and the window alpha drops to 0.9 while the menu
                // is open; dismissing turns it back and restores alpha 1.
                v.animate().setDuration(200).rotation((-135).toFloat()).start()
                val location = IntArray(2)
                v.getLocationInWindow(location)
                // 0.9的亮度
                val lp = requireActivity().window.attributes
                if (commonPopwindow == null) {
                    commonPopwindow = CommonPopwindow(requireActivity(), false)
                }
                commonPopwindow!!.update()
                commonPopwindow!!.showAtLocation(v, Gravity.RIGHT or Gravity.TOP, SizeUtils.dp2px(12f), location[1] + v.height + SizeUtils.dp2px(5f))
                lp.alpha = 0.9f
                requireActivity().window.attributes = lp
                commonPopwindow!!.setOnDismissListener {
                    v.animate().setDuration(200).rotation(0f).start()
                    lp.alpha = 1f
                    requireActivity().window.attributes = lp
                }
            }
        }
    }

    /**
     * Built once. In list mode, landscape, reverse landscape and portrait call changeVideoScreen
     * with (true, false), (true, true) and (false, false); split mode ignores rotation.
     */
    fun setScreenOriListener() {
        if (mOrientationSensorListener == null) {
            mOrientationSensorListener = object : OrientationSensorListener() {
                @SuppressLint("SourceLockedOrientationActivity")
                override fun landscapeScreen() {
                    LogUtils.d("dd", "mOrientationSensorListener-----landscapeScreen")
                    if (!isSplitMode) {
                        adapter?.changeVideoScreen(true, false)
                    }
                }

                override fun landscapeReverseScreen() {
                    LogUtils.d("dd", "mOrientationSensorListener-----landscapeReverseScreen")
                    if (!isSplitMode) {
                        adapter?.changeVideoScreen(true, true)
                    }
                }

                @SuppressLint("SourceLockedOrientationActivity")
                override fun portraitScreen() {
                    LogUtils.d("dd", "mOrientationSensorListener-----portraitScreen")
                    if (!isSplitMode) {
                        adapter?.changeVideoScreen(false, false)
                    }
                }
            }
        }
    }

}
