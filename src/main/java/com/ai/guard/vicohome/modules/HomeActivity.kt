/*
 * Hosts the app's main tabbed screen. It builds a map from tab index constants to fragments and
 * hands it to a theme view holder that draws the tabs, then routes tab clicks, volume keys and
 * back presses to the current fragment. Startup runs as a chain: a root check, a storage
 * permission request, then an app version check whose LiveData result either shows an update
 * dialog or falls through to a notification permission guide. Tab index and camera serial extras
 * are read in initView and onNewIntent, kept in fields, and acted on in onResume, and the
 * companion starts this activity with those extras from any context.
 */
package com.ai.guard.vicohome.modules

import android.Manifest
import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import android.view.KeyEvent
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.belvovia.common.utils.AddxThreadPools
import com.belvovia.common.utils.FragmentUtil
import com.belvovia.common.utils.LocalDebugLog
import com.belvovia.common.utils.LogUtils
import com.belvovia.common.utils.NetStateChangeHelper
import com.belvovia.common.utils.SPUtils
import com.belvovia.common.utils.Utils
import com.belvovia.common.utils.ViewModelHelper
import com.ai.addx.model.response.GetLastAppResponse
import com.ai.addxbase.A4xContext
import com.ai.addxbase.ADDXBind
import com.ai.addxbase.AccountManager
import com.ai.addxbase.AddxNode
import com.ai.addxbase.addxmonitor.AddxMonitor
import com.ai.addxbase.helper.SharePreManager
import com.ai.addxbase.mvvm.BaseActivity
import com.ai.addxbase.mvvm.BaseFragment
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxbase.permission.PermissionDialog
import com.ai.addxbase.theme.ThemeMainViewBase
import com.ai.addxbase.util.ToastUtils
import com.ai.addxbase.zendesk.ZendeskManager
import com.ai.addxbind.devicebind.ui.AddDeviceQRCodeActivity
import com.ai.addxbind.devicebind.ui.BlankFinishActivity
import com.ai.addxsettings.ADDXSettings
import com.ai.addxvideo.addxvideoplay.AddxAudioSet
import com.ai.addxvideo.track.other.TrackManager
import com.ai.guard.vicohome.MyApp
import com.ai.guard.vicohome.R
import com.ai.guard.vicohome.modules.home.CameraFragment
import com.ai.guard.vicohome.modules.library.LibraryFragment
import com.ai.guard.vicohome.modules.library.download.LibraryDownloadHelper
import com.ai.guard.vicohome.modules.mine.account.AppConfigViewModel
import com.ai.guard.vicohome.modules.mine.account.MineFragment
import com.ai.guard.vicohome.utils.AppUtils
import com.ai.guard.vicohome.utils.JumpUtils
import com.ai.guard.vicohome.weiget.dialog.AlexaRelationDialog
import com.ai.guard.vicohome.weiget.dialog.AppUpdateDialog
import com.ai.guard.vicohome.weiget.dialog.RootWarningDialog
import com.ai.guard.vicohome.weiget.window.CommonPopwindow
import com.alibaba.fastjson.JSON
import com.blankj.rxbus.RxBus
import com.bugsnag.android.Bugsnag

import ly.count.android.sdk.Countly

class HomeActivity : BaseActivity(), ThemeMainViewBase.OnItemClickListener {


    /**
     * Time of the last back press that showed the exit toast. A second press within
     * BACK_PRESSED_INTERVAL of it sends the task to the background.
     */
    private var currentBackPressedTime: Long = 0
    /**
     * Set true on every resume, so the first back press after returning to this screen always
     * shows the toast, however recent the previous press was.
     */
    private var resetExitClick: Boolean = false
    private var addDevicePopwindow: CommonPopwindow? = null

    private var notificationGuideDialog: PermissionDialog? = null
    /**
     * Remembers that the notification guide was hidden by a configuration change, so the next
     * change shows it again.
     */
    private var hideNotificationOnRotate = false

    private var appConfigViewModel: AppConfigViewModel? = null

    /**
     * Tab index constant to fragment, filled by buildSupportTypesByTenatId. It must be filled
     * before viewHolder.onCreate reads it, or the lateinit access throws.
     */
    private lateinit var mSportMap: LinkedHashMap<Int, Fragment>
    /**
     * Index to select in onResume when needSelectedIndexAfterResume is set.
     */
    private var checkIndexAfterResume: Int = 0
    //更改checkIndex的时候 如果activity不在resume状态 把根据这个flag在resume时更改到对应的Fragment
    private var needSelectedIndexAfterResume: Boolean = false

    /**
     * Set when an intent carries a camera serial number, and cleared in onResume after live view
     * is started, so each intent starts live view at most once.
     */
    private var needAutoPlay: Boolean = false

    private var sn: String? = null

    /**
     * Passed with sn to CameraFragment.startAutoLiving. It is reset to false on each new intent
     * that lacks the extra.
     */
    private var doAlarm: Boolean = false

    /**
     * Built on first access through createViewHolder. Because getLayoutId reads it, it already
     * exists by the time initView uses it.
     */
    private val viewHolder: ThemeMainViewBase by lazy {
        createViewHolder()
    }

    override fun getLayoutId(): Int {
        return viewHolder.layoutId
    }


    /**
     * The order matters here. The fragment map is built before viewHolder.onCreate, and the view
     * model is assigned before the later calls that dereference it with !!. The device tab is
     * selected first, and only then are the auto-live extras read.
     */
    override fun initView() {
        buildSupportTypesByTenatId()
        appConfigViewModel = ViewModelHelper.get(AppConfigViewModel::class.java, this)
        super.initView()
        viewHolder.onCreate(this, findViewById(android.R.id.content), mSportMap)
        viewHolder.setTabSelection(INDEX_DEVICE)
        viewHolder.setOnItemClickListener(this)
        sn = intent.getStringExtra("AUTO_LIVING_SN")
        doAlarm = intent.getBooleanExtra("EXTRA_NOTIFICATION_DO_ALARM", false)
        if (sn != null) {
            needAutoPlay = true
        }
        setCountlyLocation()
        if (AccountManager.getInstance().isLogin) {
            Bugsnag.setUserId(AccountManager.getInstance().sdkUserIdWithEnvNode)
        }
        // The monitor's leftover upload runs on the shared executor, so the work stays off the
        // main thread during startup.
        AddxThreadPools.executor.execute(Runnable {
            val floaxMonitor: AddxMonitor =//启动后发送残留的上传异常
                AddxMonitor.getInstance(this@HomeActivity)
            floaxMonitor.startLastNeedUpload()
        })
        checkDeviceRoot()
        checkShowLinkage()

        //只有第一次登陆时，才校验通知,并进行通知权限的判断
        val fistInstall = AppUtils.checkIsFirstInstall(application)
        // The notification check runs only once, on the first open after a first install, because
        // the first-open flag is set right after it.
        if (fistInstall && !SharePreManager.getInstance(this).getIsFirstOpen()) {
            checkNotificationOpen()
            SharePreManager.getInstance(this).setIsFirstOpen()
        }

        // App-wide foreground and background changes are forwarded only to the current fragment,
        // and only if it is a BaseFragment. The listener is removed in onDestroy.
        com.ai.addxbase.util.AppUtils.registerAppStatusChangedListener(
            this,
            object : Utils.OnAppStatusChangedListener {
                override fun onForeground() {
                    (getCurrentFragment() as? BaseFragment)?.onForeground()
                }

                override fun onBackground() {
                    (getCurrentFragment() as? BaseFragment)?.onBackground()
                }
            })
    }

    /**
     * Registers the tab fragments in a LinkedHashMap, which keeps insertion order. For the first
     * two tenant ids a WebViewFragment with a fixed page is inserted before the device entry. For
     * the third tenant id one with an empty URL is inserted after the mine entry. Any other tenant
     * gets no INDEX_WEBVIEW entry, so the web view branches in addListeners are skipped.
     */
    private fun buildSupportTypesByTenatId() {
        mSportMap = LinkedHashMap()
        if (A4xContext.getInstance().getmTenantId() == "provisionhome") {
            mSportMap.put(
                INDEX_WEBVIEW,
                WebViewFragment.newInstance("https://www.vendor-a.example", "")
            )
        } else if (A4xContext.getInstance().getmTenantId() == "itroncam") {
            mSportMap.put(
                INDEX_WEBVIEW,
                WebViewFragment.newInstance("https://mobile.vendor-b.example", "")
            )
        }
        mSportMap.put(INDEX_DEVICE, CameraFragment())
        mSportMap.put(INDEX_LIBRARY, LibraryFragment())
        mSportMap.put(INDEX_MINE, MineFragment())
        if (A4xContext.getInstance().getmTenantId() == "dzeesHome") {
            mSportMap.put(INDEX_WEBVIEW, WebViewFragment.newInstance("", ""))
        }
    }

    /**
     * Sets the analytics location to the current locale's country code, and only when the SDK is
     * already initialized.
     */
    private fun setCountlyLocation() {
        val countly = Countly.sharedInstance()
        if (countly.isInitialized) {
            val locale = AddxNode.getCurrentLocale(this)
            countly.setLocation(locale!!.country, null, null, null)
        }
    }


    /**
     * This is the first link of the startup chain. A rooted device without the saved opt-out shows
     * the warning dialog first. Every other case goes straight to the storage permission request,
     * and both paths end in checkPermissions.
     */
    private fun checkDeviceRoot() {
        val notRootCheck =
            SPUtils.getInstance(MyApp.getInstance().getApplicationContext())
                .getBoolean("KEY_NOT_SHOW_ROOT_WARNING")
        val isDeviceRooted = AppUtils.isDeviceRooted()
        if (!notRootCheck && isDeviceRooted) {
            showRootWarningDialog()
        } else {
            checkPermissions()
        }
    }

    private fun checkShowLinkage() {
        Log.i(
            TAG,
            SharePreManager.getInstance(activity).getAppLinkageShow().toString() + "link"
        )
        appConfigViewModel?.checkShowAlexa()
    }

    private fun checkShowAlexa() {
        Log.i(
            TAG,
            SharePreManager.getInstance(activity).getAppAlexaNotification().toString() + "alexa"
        )

        if (SharePreManager.getInstance(activity).getAppAlexaNotification()) {
            appConfigViewModel!!.checkShowAlexa()
        }
    }


    /**
     * Uses request code 1010. onRequestPermissionsResult matches that code to continue with
     * checkNewVersion, whether or not the permissions were granted.
     */
    private fun checkPermissions() {
        ActivityCompat.requestPermissions(
            this, arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ), 1010
        )
    }


    /**
     * The left button saves the opt-out so later launches skip the dialog, while the right button
     * continues for this launch only. Both continue with the permission request and close the
     * dialog.
     */
    private fun showRootWarningDialog() {
        val dialog = RootWarningDialog(this)
        dialog.setOnClickListener { di: DialogInterface, i: Int ->
            if (i == R.id.tv_left) {
                SPUtils.getInstance(MyApp.getInstance().getApplicationContext())
                    .put("KEY_NOT_SHOW_ROOT_WARNING", true)
                checkPermissions()
                di.dismiss()
            } else if (i == R.id.tv_right) {
                checkPermissions()
                di.dismiss()
            }
        }
        dialog.show()
    }


    /**
     * Used when the activity is reused, for example by jumpAndSelectIndex with
     * FLAG_ACTIVITY_SINGLE_TOP. A STATE_CHECK_INDEX extra of -1, or a missing one, leaves the
     * current tab alone. The serial number is handled later, in onResume.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val intExtra = intent.getIntExtra(STATE_CHECK_INDEX, -1)
        if (intExtra != -1) {
            selectFragmentPage(intExtra)
        }
        sn = intent.getStringExtra("AUTO_LIVING_SN")
        doAlarm = intent.getBooleanExtra("EXTRA_NOTIFICATION_DO_ALARM", false)
        if (sn != null) {
            needAutoPlay = true
        }
    }

    /**
     * Defers a tab change until the next onResume, for callers that change the tab while this
     * activity is not resumed.
     */
    fun setCheckIndexAfterResume(index: Int) {
        needSelectedIndexAfterResume = true
        checkIndexAfterResume = index
    }


    /**
     * Deferred work is applied here, once the fragments exist. That covers the pending tab
     * selection, the red dot on the mine tab taken from a saved flag, and auto live view on the
     * device tab, which casts the INDEX_DEVICE fragment to CameraFragment. Each pending flag is
     * cleared before it is acted on.
     */
    override fun onResume() {
        super.onResume()
        resetExitClick = true
        RxBus.getDefault().post(Object(), "SET_PUSH_RETRY_TIME")
        AddDeviceQRCodeActivity.setTryCount(0)
        if (needSelectedIndexAfterResume == true) {
            //创建完成后执行滑动
            needSelectedIndexAfterResume = false
            selectFragmentPage(checkIndexAfterResume)
        }
        setMineRedViible(
            if (SPUtils.getInstance(MyApp.getInstance().getApplicationContext())
                    .getBoolean("KEY_ZEN_DESK_RED_POINT_VISIABLE")
            ) View.VISIBLE else View.GONE
        )

        if (needAutoPlay) {
            needAutoPlay = false
            (viewHolder.getFragment(INDEX_DEVICE) as CameraFragment).startAutoLiving(sn, doAlarm)
        }

        checkShowAlexa()
        LibraryDownloadHelper.getInstance().setmBottomHeight(this)

    }


    /**
     * Does nothing when notifications are already enabled. The dialog is not dismissed on confirm,
     * so it stays up while the user is in the system settings. The 1002 branch of onActivityResult
     * closes it once notifications are found enabled.
     */
    private fun checkNotificationOpen() {
        if (isNotificationOpen()) {
            return
        }
        notificationGuideDialog = PermissionDialog(context)
        notificationGuideDialog!!.setTitle(R.string.push_permission)
        notificationGuideDialog!!.setGuideDescGroupVisible(false)
        notificationGuideDialog!!.setGuideImageBg(R.mipmap.permission_bg_push)
        notificationGuideDialog!!.setMessageText(R.string.get_new_pushes)
        notificationGuideDialog!!.setGuideImageBgVisible(true)
        notificationGuideDialog!!.setDismissAfterConfirm(false)
        notificationGuideDialog!!.setConfirmListener {
            JumpUtils.toSystemNotificationSettingForResult(this)
        }
        notificationGuideDialog!!.show()
    }


    public fun getCurrentFragment(): Fragment? {
        return viewHolder.getCurrentFragment()
    }

    /**
     * Hides the notification guide on one configuration change and shows it again on the next. For
     * example, rotating to landscape while it is open dismisses it, and rotating back shows it
     * again.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LogUtils.d(TAG, "newConfig = " + JSON.toJSONString(newConfig))
        //横竖屏切换后对通知引导弹窗进行显隐
        if (null != notificationGuideDialog && notificationGuideDialog!!.isShowing()) {
            hideNotificationOnRotate = true
            notificationGuideDialog!!.dismiss()
        } else if (hideNotificationOnRotate) {
            hideNotificationOnRotate = false
            if (null != notificationGuideDialog) {
                notificationGuideDialog!!.show()
            }
        }

    }

    private fun isNotificationOpen(): Boolean {
        val isNotificationOpen = NotificationManagerCompat.from(context).areNotificationsEnabled()
        LogUtils.d("checkNotificationOpen", isNotificationOpen)
        return isNotificationOpen
    }

    /**
     * If the user chose to ignore updates, the chain skips to the notification check. Otherwise
     * the view model's result arrives through upgradeLiveData in addListeners.
     */
    private fun checkNewVersion() {
        LogUtils.d(
            TAG,
            "checkNewVersion  AppConfigViewModel.ignoreUpdate  " + AppConfigViewModel.ignoreUpdate
        )
        if (AppConfigViewModel.ignoreUpdate) {
            checkNotificationOpen()
        } else {
            appConfigViewModel!!.checkAppNewVersion()
        }
    }


    override fun addListeners() {
        super.addListeners()
        // Handles the version check result. On SUCCESS, the web view tab, if present, loads
        // customizedMenu with its JSON array brackets stripped, so a value shaped like ["x"]
        // becomes x; an empty value loads a fixed page. A newer apkId than the installed version
        // code shows the update dialog, and otherwise the chain ends at the notification check.
        // LOADING also loads the fixed page, and any other state goes to the notification check.
        appConfigViewModel!!.upgradeLiveData
            .observe(this, Observer<Pair<RxViewModel.State, GetLastAppResponse>> { stateGetLastAppResponsePair ->
                val state = stateGetLastAppResponsePair.first
                val lastAppResponse = stateGetLastAppResponsePair.second
                if (state === RxViewModel.State.SUCCESS) {

                    val data = lastAppResponse.data

                    if (mSportMap[INDEX_WEBVIEW] != null) {
                        if (data != null && !TextUtils.isEmpty(data!!.customizedMenu)) {
                            LogUtils.d(
                                TAG,
                                "upgradeLiveData ---SUCCESS---data.customizedMenu:" + data!!.customizedMenu
                            )
                            (mSportMap[INDEX_WEBVIEW] as WebViewFragment).setUrl(
                                data!!.customizedMenu.replace("[\"", "").replace("\"]", "")
                            )
                            (mSportMap[INDEX_WEBVIEW] as WebViewFragment).loadUrl()
                        } else {
                            (mSportMap[INDEX_WEBVIEW] as WebViewFragment).setUrl("https://www.vendor-c.example/")
                            (mSportMap[INDEX_WEBVIEW] as WebViewFragment).loadUrl()
                        }
                    }

                    if (data != null && AppUtils.getAppVersionCode() < data!!.apkId) {
                        AppUpdateDialog.showAppUpdateDialog(
                            this,
                            data,
                            DialogInterface.OnCancelListener { }
                        )
                    } else {
                        checkNotificationOpen()
                    }
                } else if (state === RxViewModel.State.LOADING) {
                    if (mSportMap[INDEX_WEBVIEW] != null) {
                        (mSportMap[INDEX_WEBVIEW] as WebViewFragment).setUrl("https://www.vendor-c.example/")
                        (mSportMap[INDEX_WEBVIEW] as WebViewFragment).loadUrl()
                    }
                } else {

                    checkNotificationOpen()
                }
            } as Observer<Pair<RxViewModel.State, GetLastAppResponse>>)
        // A SUCCESS with a non-null payload means an account link exists. The link dialog is shown
        // only while the saved notification flag is on, and the linkage flag is set to true. A
        // null payload sets the linkage flag to false. Other states change nothing.
        appConfigViewModel!!.accoutLinkedLiveData
            .observe(this, { state ->
                if (state.first == RxViewModel.State.SUCCESS) {
                    if (state.second != null) {
                        if (SharePreManager.getInstance(activity).getAppAlexaNotification()) {
                            shwoAlexaDialog()
                        }
                        if (!SharePreManager.getInstance(activity).getAppLinkageShow())
                            SharePreManager.getInstance(activity).setAppLinkageShow(true)
                    } else
                        SharePreManager.getInstance(activity).setAppLinkageShow(false)
                }
            })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    fun selectFragmentPage(supportType: Int) {
        viewHolder.setTabSelection(supportType)
    }

    fun setEditPanel(show: Boolean, listener: Animator.AnimatorListener? = null) {
        viewHolder.setLibraryEditOptionsAnim(show)
    }

    /**
     * Request 7 rerun the version check only when the result is not RESULT_OK. Request 1002 closes
     * the notification guide once notifications are enabled. Request 1003 starts
     * BlankFinishActivity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.d(TAG, "onActivityResult  requestCode : $requestCode")
        when (requestCode) {
            7 -> {
                if (resultCode != Activity.RESULT_OK) {
                    checkNewVersion()
                }
            }
            1002 -> {
                if (isNotificationOpen()) {
                    if (null != notificationGuideDialog && notificationGuideDialog!!.isShowing()) {
                        notificationGuideDialog!!.dismiss()
                    }
                }
            }
            1003 -> {
                startActivity(Intent(this, BlankFinishActivity::class.java))
            }
        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        LogUtils.d(TAG, "onRequestPermissionsResult  requestCode : $requestCode")
        if (requestCode == 1010)
        //存储权限请求结束后检查新版本
            checkNewVersion()
    }

    /**
     * Tears down what initView and the helpers registered: the view holder, the debug log, bus
     * registrations, network listeners and the app status listener. The view models are then
     * cleared.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewHolder.onDestroy()
        LocalDebugLog.uninstall()
        RxBus.getDefault().unregister(this)
        NetStateChangeHelper.getInstance().clear()
        AppUtils.unregisterAppStatusChangedListener(this)
        if (viewModelStore != null)
            viewModelStore.clear()
    }

    /**
     * The top fragment gets the first chance to consume the back press. When the third-party flag
     * is set, the default back handling runs. Otherwise a press at t=0 shows the toast, a press at
     * t=1500 ms moves the task to the background, and a press at t=2500 ms would show the toast
     * again.
     */
    override fun onBackPressed() {
        val fragment = FragmentUtil.getCurrentTopFragment(supportFragmentManager)
        if (fragment is BaseFragment && fragment.onBackPressed()) {
            return
        }
        if (!A4xContext.getInstance().getmIsThrid()) {
            if (!resetExitClick && System.currentTimeMillis() - currentBackPressedTime <= BACK_PRESSED_INTERVAL) {
                //直接退出
                moveTaskToBack(true)
            } else {
                ToastUtils.showShort(getString(R.string.double_click_exit, "Example Cam"))
                currentBackPressedTime = System.currentTimeMillis()
                resetExitClick = false
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Volume keys adjust the camera fragment's own volume while it is current, and the music
     * stream otherwise. Returning true keeps these keys out of the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                if (viewHolder.getCurrentFragment() is CameraFragment) {
                    (viewHolder.getCurrentFragment() as CameraFragment).raiseVolume()
                } else {
                    AddxAudioSet.raiseMusicVolume(this)
                }
                return true
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                if (viewHolder.getCurrentFragment() is CameraFragment) {
                    (viewHolder.getCurrentFragment() as CameraFragment).lowerVolume()
                } else {
                    AddxAudioSet.lowerMusicVolume(this)
                }
                return true
            }
            else -> return super.onKeyDown(keyCode, event)
        }
    }


    override fun setStatueBarDark(): Boolean {
        return true
    }

    override fun setStatusBarToTranslucent(): Boolean {
        return false
    }


    fun setMineRedViible(visible: Int) {
        viewHolder.setMainRedPointVisible(visible)
    }

    /**
     * Both the close and help buttons turn off the saved notification flag. checkShowAlexa and the
     * linked-account observer only act while that flag is on, so the dialog is not offered again.
     * Help also opens the help articles.
     */
    private fun shwoAlexaDialog() {
        val alexaRelationDialog = AlexaRelationDialog(this)
        alexaRelationDialog.setOnClickListener { di: DialogInterface, i: Int ->
            if (i == com.ai.addxbind.R.id.close) {
                SharePreManager.getInstance(activity).setAppAlexaNotification(false)
                di.dismiss()
            } else {
                if (i == R.id.help) {
                    SharePreManager.getInstance(activity).setAppAlexaNotification(false)
                    ZendeskManager.getInstance()
                        .showArticles(this, ZendeskManager.Article.ALEXA_MAIN_DIALOG)
                    di!!.dismiss()
                }
            }
        }
        alexaRelationDialog.show()
    }


    /**
     * Type codes come from the view holder's click callback. The library actions use safe casts,
     * so they do nothing when that tab's fragment is missing or of another type.
     */
    override fun onClickListener(view: View, type: Int) {
        when (type) {
            1002 -> {
                ADDXSettings.launchScanFriendQRPageForResult(this)
            }
            1010 -> {

                TrackManager.get()
                    .reportEvent(TrackManager.get().getSegmentation(TrackManager.Bind.HOME_ADDCAMERA_CLICK))
                ADDXBind.lanchBind(context, ADDXBind.Builder())
            }
            2061 -> {
                (viewHolder.getFragment(INDEX_LIBRARY) as? LibraryFragment)?.downloadLibraryVideo()
            }
            2062 -> {
                (viewHolder.getFragment(INDEX_LIBRARY) as? LibraryFragment)?.deleteLibraryVideo()
            }
        }
    }

    fun pirClicked() {
        val fragment = mSportMap[INDEX_LIBRARY] as LibraryFragment
    }


    companion object {
        private const val BACK_PRESSED_INTERVAL = 2000L
        const val INDEX_DEVICE = 1001
        const val INDEX_LIBRARY = 1002
        const val INDEX_MINE = 1003
        const val INDEX_WEBVIEW = 1004
        val STATE_CHECK_INDEX: String = "STATE_CHECK_INDEX"


        /**
         * FLAG_ACTIVITY_SINGLE_TOP lets an instance already on top receive the index through
         * onNewIntent. FLAG_ACTIVITY_NEW_TASK is added when the context is not an activity. A null
         * context throws at startActivity.
         */
        fun jumpAndSelectIndex(context: Context?, index: Int) {
            val intent = Intent(context, HomeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.putExtra(STATE_CHECK_INDEX, index)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context!!.startActivity(intent)
        }


        /**
         * Opens the device tab, and the serial number and alarm flag trigger live view in the next
         * onResume.
         */
        fun startAutoLiving(context: Context?, snNo: String, doAlarm: Boolean) {
            val intent = Intent(context, HomeActivity::class.java)
            intent.putExtra(HomeActivity.STATE_CHECK_INDEX, HomeActivity.INDEX_DEVICE)
            intent.putExtra("AUTO_LIVING_SN", snNo)
            intent.putExtra("EXTRA_NOTIFICATION_DO_ALARM", doAlarm)
            if (context !is Activity) { //如果不是activity 需要用到FLAG_ACTIVITY_NEW_TASK
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context!!.startActivity(intent)
        }

    }
}
