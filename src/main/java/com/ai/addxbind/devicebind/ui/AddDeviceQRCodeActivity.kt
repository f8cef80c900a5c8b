/*
 * Shows a QR code that encodes the Wi-Fi credentials so a camera can scan it during binding, then
 * watches for the bind result. On each resume it shows a "new" QR image and then an "old" one,
 * swapping every 25 seconds unless AppFuntionHelper.isCustomAppExcludeDzees() is true. Images are
 * either decoded from cached Base64 strings in mNewOptionId/mOldOptionId or fetched through
 * DeviceBindViewModel.getSimpleQrImage, whose LiveData observer caches them and starts
 * BindCheckManager polling with every known operation id. A three-minute timeout opens the failure
 * page, while a successful check opens ConnResultActivity. Countly gathers the tracking fields
 * that are sent when the page ends.
 */
package com.ai.addxbind.devicebind.ui

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Base64
import android.util.Pair
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.lifecycle.Observer
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.belvovia.common.utils.LogUtils
import com.belvovia.common.utils.ViewModelHelper
import com.ai.addx.model.response.CheckBindResponse
import com.ai.addx.model.response.SimpleImageResponse
import com.ai.addxbase.withBindCommon
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbase.mvvm.DeviceViewModel
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxbase.util.AppFuntionHelper
import com.ai.feedbackui.ui.FeedbackActivity
import com.ai.addxbind.R
import com.ai.addxbind.devicebind.base.BindCheckManager
import com.ai.addxbind.devicebind.base.GlobalBindViewModel
import com.ai.addxbind.devicebind.utils.BindJumpUtils
import com.ai.addxbind.devicebind.viewmodel.DeviceBindViewModel
import com.ai.addxvideo.track.other.TrackManager
import com.facebook.common.util.UriUtil
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import kotlinx.android.synthetic.main.activity_add_device_qr.*

class AddDeviceQRCodeActivity : BaseToolBarActivity(), BindCheckManager.DeviceCheckListener {

    // Read from the WIFI_SSID extra that start() puts in. A missing extra becomes an empty string,
    // and that value is passed to both the QR request and the bind check.
    val wifiName by lazy {
        intent.getStringExtra("WIFI_SSID") ?: ""
    }
    val wifiPwd by lazy {
        intent.getStringExtra("WIFI_PASSWORD") ?: ""
    }
    // Only the 25-second alternation runnable is posted here, so removeCallbacksAndMessages(null)
    // cancels the rotation without touching the timers posted on views (timeout on tv_next,
    // carousel on view_pager).
    private var mHandler = Handler(Looper.getMainLooper())
    private lateinit var mDeviceBindViewModel: DeviceBindViewModel

    override fun getToolBarTitle() = ""

    override fun getLayoutId() = R.layout.activity_add_device_qr

    var mInitTotalHeight = 0
    var mAutoTextInitHeight = 0
    var mViewPagerHeight = 0
    var mDotHeight = 0

    // Assigned in initView. clickBackButton and the onStop report both read it, so it must be set
    // before either of them runs.
    private lateinit var countlyInfo: Countly

    override fun initView() {
        super.initView()
        window?.let {
            val lp = it.attributes
            // The brightness override and the keep-screen-on flag apply only to this window, and
            // only while this page is shown.
            lp.screenBrightness = 0.8f
            it.attributes = lp
        }
        // QRcode_type starts at 1, but onResume calls requestInfo(true), which sets it to 0 before
        // any image appears.
        countlyInfo = Countly().apply {
            QRcode_type = 1
            bind_code = DeviceViewModel.sBindCode
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        mDeviceBindViewModel =
            ViewModelHelper.get(DeviceBindViewModel::class.java, this)
        //检查是否需要显示客服icon
        BindJumpUtils.setChatInfoIfNeed(this.myToolBar, "scan_QR_code")
        addObservers()
        // Only a positive fail type counts as a retry, so the default -1 and 0 are ignored.
        // tryCount lives in the companion, so it carries across instances and later decides
        // whether the feedback entry is shown.
        if (intent.getIntExtra("BIND_DEVICE_FAILED_TYPE", -1) > 0) {
            tryCount++
        }
        //点击文字 跳转失败界面
        tv_next.setOnClickListener {
            // QRcode_size is still 0 if the click comes before the qr_code.post block below has
            // run.
            TrackManager.get().let { manager ->
                manager.reportEvent(
                    manager.getSegmentation(TrackManager.Bind.ADDCAMERA_QRCODE_FAILED_CLICK)
                        .withBindCommon()
                        .apply {
                            put("QRcode_type", countlyInfo.QRcode_type)
                            put("bind_code", countlyInfo.bind_code)
                            put("QRcode_size", countlyInfo.QRcode_size)
                        })
            }
            jumpToFailedPage()
        }
        feed_back_zendesk.setOnClickListener {
            toFeedbackPage()
        }

        view_pager.adapter = MyAdapter(view_pager.context)
        view_pager.addOnPageChangeListener(object :
            ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // The carousel has exactly two pages, so page 0 highlights the first dot and page
                // 1 highlights the second.
                selectDot(position == 0)
            }
        })

        // Touching pauses auto-advance: DOWN removes the runnable, and UP/CANCEL re-arms it for 6
        // s. Returning false leaves swipe handling to the pager.
        view_pager.setOnTouchListener { v, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    view_pager.removeCallbacks(mDotRunnable)
                }
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    view_pager.postDelayed(mDotRunnable, 6000)
                }
            }
            return@setOnTouchListener false
        }

        qr_code.post {
            // Converts the measured width from pixels to millimetres (25.4 mm per inch divided by
            // xdpi pixels per inch). For example, 400 px at xdpi 320 gives 31.75, and toInt
            // truncates that to 31. The block is posted so it runs after layout, when
            // measuredWidth is set.
            countlyInfo.QRcode_size =
                (qr_code.measuredWidth * 25.4 / resources.displayMetrics.xdpi).toInt()
        }

        selectDot(true)
        view_pager.postDelayed(mDotRunnable, 6000)

        resetScrollViewHeight(true)
    }

    //轮播切换图
    private var mDotRunnable = object : Runnable {
        override fun run() {
            // Toggles between pages 0 and 1 and re-posts itself, so once posted it repeats every 6
            // s until a touch removes it.
            view_pager.currentItem = if (view_pager.currentItem > 0) 0 else 1
            view_pager.postDelayed(this, 6000)
        }
    }

    fun toFeedbackPage() {
        // Request code 1005. onActivityResult only delegates to super, so no result is handled
        // here.
        startActivityForResult(
            Intent(activity, FeedbackActivity::class.java),
            1005
        )
    }

    private fun resetScrollViewHeight(isInit: Boolean = false) {
        // Posted on scroll_content so it runs after pending layout. isInit is true only for the
        // call from initView.
        scroll_content.post(ResetScrollViewHeightRunnable(this, isInit))
    }


    private fun selectDot(select1: Boolean) {
        // Exactly one dot gets the theme color, and the other gets the fixed ARGB constant.
        dot_1.backgroundTintList =
            ColorStateList.valueOf(if (select1) resources.getColor(
                R.color.theme_color
            ) else 4294309626L.toInt())
        dot_2.backgroundTintList =
            ColorStateList.valueOf(if (!select1) resources.getColor(
                R.color.theme_color
            ) else 4294309626L.toInt())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun clickBackButton(): Boolean {
        super.clickBackButton()
        // Set before onStop runs, so reportPageInfo keeps "back" instead of defaulting to
        // "autoNext".
        countlyInfo.end_way = "back"
        return false
    }

    override fun onStart() {
        super.onStart()
        // Registration and tracking start here and are undone in onStop, so a stopped page neither
        // receives check results nor counts them.
        addBindCheckObserver()
        reportPageInfo(true)
    }

    override fun onStop() {
        super.onStop()
        removeBindCheckObserver()
        reportPageInfo(false)
    }

    private fun jumpToFailedPage(isTimeout: Boolean = false) {
        ConnResultActivity.startFailedPage(this, getOptionId(), isTimeOut = isTimeout)
    }

    override fun onResume() {
        super.onResume()
        countlyInfo.get_result_count = 0//每次进入这个页面重置查询次数
        // Always starts from the new QR. requestInfo then alternates by itself.
        requestInfo(true)//新请求一下
        startTimeOutCounter()
    }

    override fun onPause() {
        super.onPause()
        // Clearing both caches forces the next onResume to fetch fresh images. Setting the
        // LiveData to null makes the observer's null guard skip the stale value on return.
        clearQrCodeInfos()
        mHandler.removeCallbacksAndMessages(null)
        cancelTimeOutCounter()
    }

    private var timeoutRunnable = Runnable {
        // Reached only if neither onPause nor onBindSuccess cancelled the timer within three
        // minutes.
        countlyInfo.end_way = "toFailedHelp"
        jumpToFailedPage(true)
    }

    private fun startTimeOutCounter() {
        // Posted on tv_next, so cancelTimeOutCounter must remove it from the same view.
        tv_next.postDelayed(timeoutRunnable, 180000) //三分钟后，如果ConnResultActivity还未创建，说明配网失败
    }

    private fun cancelTimeOutCounter() {
        tv_next.removeCallbacks(timeoutRunnable)
    }

    //循环检测的时候执行两次任务,一次任务执行后,过25秒再执行另外一个任务
    private fun requestInfo(isNew: Boolean) {
        // Clearing first keeps at most one alternation pending. Trace: requestInfo(true) shows the
        // new code, after 25 s requestInfo(false) shows the old one, after 25 s more the new one
        // again, and so on. QRcode_type records which code is showing: 0 for new, 1 for old.
        mHandler.removeCallbacksAndMessages(null)
        countlyInfo.QRcode_type = if (isNew) 0 else 1
        if (isNew) {
            //已经有新二维码信息
            if (isNewInited()) {
                // Slot [1] holds the Base64 image text. A cached code is redrawn locally and the
                // check is restarted without calling the server.
                val decodedString = Base64.decode(mNewOptionId[1], Base64.DEFAULT)
                val decodedByte = BitmapFactory.decodeByteArray(
                    decodedString,
                    0,
                    decodedString.size
                )
                qr_code.setImageBitmap(decodedByte)
                startBindCheckLooper()
            } else {
                // With no cached new code, the observer in addObservers draws, caches and starts
                // the check once the response arrives.
                mDeviceBindViewModel.getSimpleQrImage(
                    wifiName, wifiPwd,
                    true,
                    GlobalBindViewModel.getInstance().sIsRebindWifi,
                    DeviceViewModel.sBindCode
                )
            }
        } else {
            if (isOldInited()) {
                val decodedString = Base64.decode(mOldOptionId[1], Base64.DEFAULT)
                val decodedByte = BitmapFactory.decodeByteArray(
                    decodedString,
                    0,
                    decodedString.size
                )
                qr_code.setImageBitmap(decodedByte)
                startBindCheckLooper()
            } else {
                mDeviceBindViewModel.getSimpleQrImage(
                    wifiName, wifiPwd,
                    false,
                    GlobalBindViewModel.getInstance().sIsRebindWifi,
                    DeviceViewModel.sBindCode
                )
            }
        }
        // isCustomAppExcludeDzees为true时不轮换二维码
        if (!AppFuntionHelper.isCustomAppExcludeDzees()) {
            // The runnable captures isNew and requests the opposite kind, which produces the
            // alternation.
            mHandler.postDelayed(object : Runnable {
                override fun run() {
                    LogUtils.d(TAG, "delay request " + !isNew)
                    requestInfo(!isNew)
                }

            }, 25000)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun reportPageInfo(isStart: Boolean) {
        if (isStart) {
            TrackManager.get().startEvent(TrackManager.Bind.ADDCAMERA_QRCODE_SHOW)
        } else {
            // A page that ends without "back" or "toFailedHelp" reports "autoNext".
            if (countlyInfo.end_way.isNullOrEmpty()) {
                countlyInfo.end_way = "autoNext"
            }
            TrackManager.get().let { manager ->
                manager.endEvent(
                    manager.getSegmentation(TrackManager.Bind.ADDCAMERA_QRCODE_SHOW)
                        .withBindCommon().apply {
                            put("QRcode_type", countlyInfo.QRcode_type)
                            put("bind_code", DeviceViewModel.sBindCode)
                            put("end_way", countlyInfo.end_way)
                            put("get_result_count", countlyInfo.get_result_count)
                            put("QRcode_size", countlyInfo.QRcode_size)
                        })
            }
        }

    }

    //[0]为operationId [1]为二维码图片(base64)
    private var mNewOptionId = arrayOf("", "")
    // Both arrays are replaced, not cleared in place, by clearQrCodeInfos. isOldInited/isNewInited
    // look only at slot [0].
    private var mOldOptionId = arrayOf("", "")

    companion object {
        // The private setter makes setTryCount the only way to change the count from outside.
        var tryCount = 0
            private set

        /** HomeActivity resets the count of tries when a bind starts afresh. */
        fun setTryCount(count: Int) {
            tryCount = count
        }

        fun start(
            context: Context,
            failType: Int,
            wifiName: String,
            wifiPwd: String,
            wifiAuth: String
        ) {
            // Puts in the extras that initView and the lazy Wi-Fi fields read.
            val intent = Intent()
            intent.putExtra("BIND_DEVICE_FAILED_TYPE", failType)
            intent.putExtra("WIFI_SSID", wifiName)
            intent.putExtra("WIFI_PASSWORD", wifiPwd)
            intent.putExtra("WIFI_AUTH", wifiAuth)
            start(context, intent)
        }

        fun start(context: Context, intent: Intent) {
            intent.setClass(context, AddDeviceQRCodeActivity::class.java)
            context.startActivity(intent)
        }
    }


    private fun addObservers() {
        // Removing first keeps repeated calls from stacking observers on the same LiveData.
        mDeviceBindViewModel.mGetSimpleQrData.removeObservers(this)
        mDeviceBindViewModel.mGetSimpleQrData.observe(
            this,
            Observer<Pair<RxViewModel.State, SimpleImageResponse?>> { pair ->
                if (pair == null) return@Observer
                if (pair.first == RxViewModel.State.SUCCESS) {
                    // The non-null assertions mean a SUCCESS pair with missing data, image or
                    // operationId throws.
                    val decodedString = Base64.decode(pair.second!!.data!!.image, Base64.DEFAULT)
                    val decodedByte =
                        BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)

                    qr_code.setImageBitmap(decodedByte)
                    // isNewQr picks the cache slot. startBindCheckLooper then sends every id
                    // cached so far.
                    if (pair.second!!.isNewQr) {
                        mNewOptionId[0] = pair.second!!.data!!.operationId!!
                        mNewOptionId[1] = pair.second!!.data!!.image!!
                    } else {
                        mOldOptionId[0] = pair.second!!.data!!.operationId!!
                        mOldOptionId[1] = pair.second!!.data!!.image!!
                    }
                    startBindCheckLooper()
                } else {
                    LogUtils.e(TAG, "简单二维码生成失败")
                }
            })

        // 50 s after setup, reveals tv_next, and shows the feedback entry only when tryCount is at
        // least 1.
        tv_next.postDelayed({
            tv_next.visibility = View.VISIBLE
            //二次使用来进反馈页
            feed_back_zendesk.visibility = if (tryCount >= 1) View.VISIBLE else View.GONE

            resetScrollViewHeight()
        }, 50000)
    }

    private fun addBindCheckObserver() {
        // This activity receives onCheckSuccess through BindCheckManager. The observer only counts
        // each bind-check state emission into get_result_count.
        BindCheckManager.get().addBinCheckObserver(this)
        mDeviceBindViewModel.mBindCheckStateData.removeObservers(this)
        mDeviceBindViewModel.mBindCheckStateData.observe(this,
            Observer<Pair<DeviceBindViewModel.BindState, CheckBindResponse.DataBean?>> { _ -> countlyInfo.get_result_count++ })
    }

    override fun onCheckSuccess(state: DeviceBindViewModel.BindState, data: CheckBindResponse.DataBean) {
        // Only a result that carries an operation id moves on to the success path.
        data?.opretionId?.let { onBindSuccess(it) }
    }

    private fun onBindSuccess(opId: String) {
        // Both timers are cancelled before leaving, so the timeout cannot also open the failure
        // page and the QR rotation stops.
        cancelTimeOutCounter()
        mHandler.removeCallbacksAndMessages(null)
        countlyInfo.end_way = "autoNext"
        TrackManager.get().let { manager ->
            manager.reportEvent(
                manager.getSegmentation(TrackManager.Bind.ADDCAMERA_QRCODE_SUCCEED)
                    .withBindCommon().apply {
                        put("QRcode_type", countlyInfo.QRcode_type)
                        put("bind_code", DeviceViewModel.sBindCode)
                        put("end_way", countlyInfo.end_way)
                    })
        }
        ConnResultActivity.start(this, opId)
    }


    private fun removeBindCheckObserver() {
        BindCheckManager.get().removeObserver(this)
    }

    // Combines the cached ids, old first. Old "a" plus new "b" gives "a,b", only "b" gives "b",
    // only "a" gives "a", and none gives null.
    private fun getOptionId(): String? {
        return if (isOldInited()) {
            mOldOptionId[0] + if (isNewInited()) "," + mNewOptionId[0] else ""
        } else if (isNewInited()) {
            mNewOptionId[0]
        } else {
            null
        }
    }

    private fun isOldInited(): Boolean {
        return mOldOptionId[0].isNotEmpty()
    }

    private fun isNewInited(): Boolean {
        return mNewOptionId[0].isNotEmpty()
    }

    private fun clearQrCodeInfos() {
        mDeviceBindViewModel.mGetSimpleQrData.value = null
        mOldOptionId = arrayOf("", "")
        mNewOptionId = arrayOf("", "")
    }

    private fun startBindCheckLooper() {
        val optionIds = getOptionId()
        // No check starts until at least one operation id is cached. After the second image
        // arrives, the check covers both ids.
        if (TextUtils.isEmpty(optionIds)) {
            return
        }
        BindCheckManager.get().startBindCheck(optionIds!!, wifiName, wifiPwd)
    }

    class MyAdapter(var context: Context) : PagerAdapter() {
        /**
         * instantiateItem returns the page view itself, so identity comparison is enough here.
         */
        override fun isViewFromObject(view: View, obj: Any) = view == obj

        override fun getCount() = 2

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        /**
         * Page 0 plays the scan guide animation, loaded by Fresco from a mipmap resource URI. Page
         * 1 is static text content.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view: View
            if (position == 1) {
                view = LayoutInflater.from(context)
                    .inflate(R.layout.item_qr_code_content, container, false)
                container.addView(view)
            } else {
                view = LayoutInflater.from(context)
                    .inflate(R.layout.item_qr_code_image, container, false)
                view.findViewById<SimpleDraweeView>(R.id.iv_guide_image).controller =
                    Fresco.newDraweeControllerBuilder()
                        .setUri(
                            Uri.Builder()
                                .scheme(UriUtil.LOCAL_RESOURCE_SCHEME) // "res"
                                .path(
                                    R.mipmap.scan_qr_code.toString()
                                )
                                .build()
                        )
                        .setAutoPlayAnimations(true)
                        .build()
                container.addView(view)
            }
            return view
        }
    }

    // Holds the tracking fields that are sent in the show, click and success events.
    class Countly {
        var QRcode_type: Int? = null // 0新二维码 1老二维码
        var QRcode_size: Int = 0
        var end_way: String? = null//back(返回) autoNext(自动跳转下一页) toFailedHelp(超时跳转失败页)
        /**
         * Counts bind-check state updates since the last onResume and is reported when the page
         * stops.
         */
        var get_result_count: Int = 0
        var bind_code: String? = null
    }

}
