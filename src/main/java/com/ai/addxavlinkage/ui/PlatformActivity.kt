/*
 * Shows whether the account is linked to Google Home or Alexa, chosen by the "PLATFORM" intent
 * extra, and lists the devices that support that platform. readIntentExtras stores the extras, and
 * initView creates the view models, sets up the list and platform texts, and asks for the
 * supported-device list. addListeners wires the bind and unbind buttons and the view-model
 * observers. The device-list observer rebuilds the shared devices list and then calls either
 * show(status) or sizes the card to fit the list. An upgrade click calls
 * deviceConfigViewModel.undistracted, and a successful result asks for the device list again, so
 * the list refreshes through the same observer.
 */
package com.ai.addxavlinkage.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvovia.common.utils.Logger
import com.belvovia.common.utils.DensityUtils
import com.belvovia.common.utils.ViewModelUtils
import com.ai.addx.model.DeviceBean
import com.ai.addx.model.response.SupportAlexaDevicesResponse
import com.ai.addxavlinkage.utils.RvSupportAlexaDevicesAdapter
import com.ai.addxavlinkage.utils.PlatformUtils
import com.ai.addxavlinkage.viewmodel.AccountViewModel
import com.ai.addxbase.AddxConfig
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbase.mvvm.MineViewModel
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxbase.util.ToastUtils
import com.ai.addxbase.view.dialog.CommonCornerDialog
import com.ai.addxsettings.ui.DeviceBaseInfoActivity
import com.ai.a4xstandarddesign.CustomerRecycleView
import com.ai.addxsettings.viewmodel.DeviceConfigViewModel
import com.ai.webpage.WebViewManager
import com.ai.webpage.WebViewManager.Article
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.blankj.rxbus.RxBus
import com.example.addxavlinkage.R
import com.handmark.pulltorefresh.library.PullToRefreshBase
import common.bus.core.core.RxBusUtils
import com.ai.addxavlinkage.ADDXAvlinkage
import java.io.Serializable

/**
 * Registered as the adapter's child-click listener in initView, so taps on views inside a row
 * arrive in onItemChildClick.
 */
class PlatformActivity :
    BaseToolBarActivity(),
    BaseQuickAdapter.OnItemChildClickListener {
    /**
     * A string resource id set in readIntentExtras and read by getToolBarTitle; it stays 0 until
     * the extras have been read.
     */
    private var titleId = 0
    private lateinit var mineViewModel: MineViewModel
    /**
     * Filled first from the intent, then cleared and refilled by the device-list observer;
     * onItemChildClick indexes it by adapter position, so it must hold the same rows the adapter
     * shows.
     */
    private lateinit var devices: ArrayList<DeviceBean>
    private lateinit var adapter: RvSupportAlexaDevicesAdapter
    private lateinit var deviceConfigViewModel: DeviceConfigViewModel
    private lateinit var accountViewModel: AccountViewModel
    /**
     * Comes from the "STATUS" extra and defaults to 0. Only -1 shows the device list; any other
     * value is passed to show(), which knows 1 (not linked) and 2 (no supported devices).
     */
    private var status = 0
    private var platform: String? = null
    /**
     * Help-center article opened by the toolbar's right button; initView and show() replace it to
     * match the current screen state.
     */
    private var article: Article? = null
    /**
     * Sent with the serial number on every upgrade request in onItemChildClick.
     */
    private val videoCodec = "h264"

    override fun readIntentExtras(bundle: Bundle?) {
        super.readIntentExtras(bundle)
        status = getIntent().getIntExtra("STATUS", 0)
        // The serialized list arrives from the caller and is then used as the mutable backing list
        // for the adapter.
        devices = getIntent().getSerializableExtra("SUPPORT_PLATFORM") as ArrayList<DeviceBean>
        platform = getIntent().getStringExtra("PLATFORM")
        Logger.i(TAG, platform.toString())
        // Any value other than "googlehome", null included, selects the Alexa title; every later
        // platform check makes the same split.
        titleId = if (platform == "googlehome") R.string.google_assistant else R.string.amazon_alexa
    }

    override fun addListeners() {
        // Bind flow: a loading dialog is shown, then bindPlatform is called with the tenant id and
        // the mapped platform, and the returned LiveData's state decides which companion app to
        // open.
        findViewById<TextView>(R.id.tv_bind_alexa).setOnClickListener(View.OnClickListener {
            showLoadingDialog()
            val linkage = ADDXAvlinkage.get()
            val tenantId = AddxConfig.getInstance().getmTenantId()
            val platForm = PlatformUtils.getPlatForm(platform)
            val liveData = linkage.bindPlatform(tenantId, platForm, null, accountViewModel)
            if (liveData != null) {
                liveData.observe(this, { state ->
                    dismissLoadingDialog()
                    if (state.first === AccountViewModel.State.SUCCESS) {
                        // An empty success payload leaves the screen unchanged; the loading dialog
                        // has already been dismissed above.
                        if ((state.second as CharSequence?).isNullOrEmpty()) return@observe
                        // The payload is a JSON string whose "loginParams" field is parsed a
                        // second time from its own text form, so the URLs are read from that
                        // nested object.
                        val loginParamsValue: Any? = JSON.parseObject(state.second as String).get("loginParams")
                        val loginParams: JSONObject = JSON.parseObject(loginParamsValue.toString())
                        val lwaLoginUrl: Any? = loginParams.get("lwaLoginUrl")
                        val alexaAppSkillLinkUrl: Any? = loginParams.get("alexaAppSkillLinkUrl")
                        val googleDeepLinkUrl: Any? = loginParams.get("googleDeepLinkUrl")
                        // Alexa needs both the skill-link URL and the login URL. Google needs only
                        // its deep link. If all three are present, both apps are opened one after
                        // the other.
                        if (lwaLoginUrl != null && alexaAppSkillLinkUrl != null) {
                            ADDXAvlinkage.get()
                                .openAlexaAppToAppUrl(
                                    this,
                                    alexaAppSkillLinkUrl.toString(), lwaLoginUrl.toString()
                                )
                        }
                        if (googleDeepLinkUrl != null) {
                            ADDXAvlinkage.get()
                                .openGoogleHomeAppToAppUrl(this, googleDeepLinkUrl.toString())
                        }
                    } else {
                        // Every non-success state gives the same no-network toast.
                        ToastUtils.showShort(R.string.error_no_net)
                    }
                })
            }
        })
        // 主页点解绑按钮
        findViewById<TextView>(R.id.tv_unbind).setOnClickListener(View.OnClickListener {
            // Unbinding must be confirmed first: the left button only closes the dialog, and
            // tapping outside cannot close it.
            val dialog = CommonCornerDialog(this)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setTitleText(com.ai.addxsettings.R.string.alexa_auth_cancel_bt).setMessage(R.string.alexa_auth_cancel_pop_window_text)
                .setLeftText(com.ai.addxsettings.R.string.no).setRightText(com.ai.addxsettings.R.string.yes)
                .setLeftClickListener(View.OnClickListener { v ->
                    dialog.dismiss()
                }).setRightClickListener(View.OnClickListener {
                showLoadingDialog()
                val linkage = ADDXAvlinkage.get()
                val tenantId = AddxConfig.getInstance().getmTenantId()
                val platForm = PlatformUtils.getPlatForm(platform)
                // Mirrors the bind call, but its result only drives the toast and the screen
                // state; no URL is read.
                val liveData = linkage.unBind(tenantId, platForm, null, accountViewModel)
                if (liveData != null) {
                    liveData.observe(this, { state ->
                        dismissLoadingDialog()
                        if (state.first === AccountViewModel.State.SUCCESS) {
                            ToastUtils.showShort(R.string.alexa_auth_cancel_succeed_toast)
                            // Switches to the not-linked layout: the card, the title and the
                            // unbind button are hidden, and the bind button is shown again.
                            show(1)
                            // Broadcasts the unbind on the default RxBus so that subscribers
                            // elsewhere can react.
                            RxBusUtils.sendEvent(
                                RxBus.getDefault(),
                                "EVENT_AVLINKAGE_UNBIND"
                            )
                        } else {
                            ToastUtils.showShort(R.string.alexa_auth_cancel_failed_toast)
                        }
                    })
                }
                // The dialog closes as soon as the request starts; the result is handled later by
                // the observer above.
                dialog.dismiss()
            })
            dialog.show()
        })
        // Result of an upgrade started in onItemChildClick. On success the device list is
        // requested again, and its observer dismisses the loading dialog; on failure the dialog is
        // dismissed here.
        deviceConfigViewModel.mCodeSwitchData.observe(this, { pair ->
            if (pair.second === RxViewModel.State.SUCCESS) {
                mineViewModel.getSupportAlexaDevices()
            } else {
                dismissLoadingDialog()
                ToastUtils.showShort(R.string.open_fail_retry)
            }
        })

        // 获取单台设备信息
        mineViewModel.mSingleDeviceData.observe(
            this,
            { responseResultResponsePair ->
                // The loading dialog is dismissed for every result.
                dismissLoadingDialog()
                // A result is used only when its first value is true and data is present; the
                // device is then opened in DeviceBaseInfoActivity with "need_ota" set. getDevices
                // starts this request.
                if (responseResultResponsePair.first as Boolean && responseResultResponsePair.second != null) {
                    val intent =
                        Intent(context, DeviceBaseInfoActivity::class.java)
                    intent.putExtra("DEVICE_BEAN", responseResultResponsePair.second as Serializable)
                    intent.putExtra("need_ota", true)
                    context.startActivity(intent)
                }
            })
        // 获取所有设备列表信息
        mineViewModel.mSupportAlexaDevices.observe(
            this,
            { pair ->
                val first = pair.first
                val second = pair.second
                dismissLoadingDialog()
                // Only success rebuilds the list. Error and network error fall back to the
                // not-linked state, and other states are ignored.
                if (first === RxViewModel.State.SUCCESS) {
                    // Clearing first stops a refresh after an upgrade from duplicating rows.
                    // Linked devices are added before firmware-unsupported ones, so linked devices
                    // come first in the list.
                    devices.clear()
                    if (platform == "googlehome") {
                        // The list is refilled when either the linked or the
                        // firmware-unsupported list for Google Home is non-null. If both are
                        // null, the list stays empty after the clear above.
                        if ((second as SupportAlexaDevicesResponse.DataBean).platformLinkedDevicesMap?.googlehome != null
                            || (second as SupportAlexaDevicesResponse.DataBean).firmwareNotSupportDeviceInfoMap?.googlehome != null
                        ) {
                            // Each list is checked again on its own because the outer test only
                            // proves that at least one of the two is non-null.
                            if ((second as SupportAlexaDevicesResponse.DataBean).platformLinkedDevicesMap != null) {
                                val googlehome = (second as SupportAlexaDevicesResponse.DataBean).platformLinkedDevicesMap?.googlehome
                                if (googlehome != null) {
                                    devices.addAll(googlehome)
                                }
                            }
                            if ((second as SupportAlexaDevicesResponse.DataBean).firmwareNotSupportDeviceInfoMap != null) {
                                val googlehome = (second as SupportAlexaDevicesResponse.DataBean)
                                    .firmwareNotSupportDeviceInfoMap?.googlehome
                                if (googlehome != null) {
                                    devices.addAll(googlehome)
                                }
                            }
                        }
                    } else {
                        // Same rule for Alexa: if both lists are null, no devices
                        // are added.
                        if ((second as SupportAlexaDevicesResponse.DataBean).platformLinkedDevicesMap?.alexa != null
                            || (second as SupportAlexaDevicesResponse.DataBean).firmwareNotSupportDeviceInfoMap?.alexa != null
                        ) {
                            if ((second as SupportAlexaDevicesResponse.DataBean).platformLinkedDevicesMap != null) {
                                val alexa = (second as SupportAlexaDevicesResponse.DataBean).platformLinkedDevicesMap?.alexa
                                if (alexa != null) {
                                    devices.addAll(alexa)
                                }
                            }
                            if ((second as SupportAlexaDevicesResponse.DataBean).firmwareNotSupportDeviceInfoMap != null) {
                                val alexa = (second as SupportAlexaDevicesResponse.DataBean)
                                    .firmwareNotSupportDeviceInfoMap?.alexa
                                if (alexa != null) {
                                    devices.addAll(alexa)
                                }
                            }
                        }
                    }
                    // The status from the intent is checked on every refresh, not just the first,
                    // so a screen opened with status 1 or 2 never shows the list, even after new
                    // data arrives.
                    if (status != -1) {
                        show(status)
                    } else {
                        val params: ViewGroup.LayoutParams =
                            findViewById<CardView>(R.id.cd_platform).getLayoutParams()
                        findViewById<CardView>(R.id.cd_platform).setVisibility(View.VISIBLE)
                        findViewById<TextView>(R.id.tv_title).setVisibility(View.VISIBLE)
                        if (platform != "googlehome") findViewById<TextView>(R.id.tv_unbind).setVisibility(
                            View.VISIBLE
                        )
                        // number of 50dp rows that fit on screen
                        val count: Double =
                            (DensityUtils.px2dp(DensityUtils.getScreenHeight(context)) - 185) / 50.0
                        // With 12.5 rows and 15 devices, the card is capped at floor(12.5) = 12
                        // rows of 50 dp. With 8 devices it is exactly 8 rows tall.
                        if (devices.size > count) {
                            params.height = (Math.floor(count) * DensityUtils.dp2px(50f)).toInt()
                        } else {
                            params.height = (DensityUtils.dp2px(50f) * devices.size)
                        }
                        findViewById<CardView>(R.id.cd_platform).setLayoutParams(params)
                        // The adapter receives the same list instance that onItemChildClick
                        // indexes, which keeps positions and serial numbers aligned.
                        adapter.setNewData(devices)
                    }
                } else if (first === RxViewModel.State.ERROR || first === RxViewModel.State.NET_ERROR) {
                    show(1)
                }
            })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_alexa_settings
    }

    protected override fun initView() {
        // All three view models are created here because addListeners observes them and the bind
        // and unbind calls pass accountViewModel.
        mineViewModel = ViewModelUtils.get(MineViewModel::class.java, this)
        deviceConfigViewModel =
            ViewModelUtils.get(DeviceConfigViewModel::class.java, this)
        accountViewModel =
            ViewModelUtils.get(AccountViewModel::class.java, this)

        // Pull-to-refresh is turned off, so refreshes happen only through the view-model requests.
        findViewById<CustomerRecycleView>(R.id.crv_support_devices).setMode(
            PullToRefreshBase.Mode.DISABLED
        )
        val mRecyclerView: RecyclerView =
            findViewById<CustomerRecycleView>(R.id.crv_support_devices).getRefreshableView()
        mRecyclerView.setLayoutManager(LinearLayoutManager(context))
        adapter = RvSupportAlexaDevicesAdapter(R.layout.item_device_supportalexa)
        adapter.setContext(this)
        adapter.setOnItemChildClickListener(this)
        mRecyclerView.setAdapter(adapter)
        // Google hides the unbind button and uses its own texts. The Alexa branch keeps the
        // button's layout visibility and uses a success tip as its second line.
        if (platform == "googlehome") {
            findViewById<TextView>(R.id.tv_empty).setText(R.string.not_account_google_tips1)
            findViewById<TextView>(R.id.tv_empty1).setText(R.string.not_account_google_tips2)
            findViewById<TextView>(R.id.tv_bind_alexa).setText(R.string.account_google_button)
            article = Article.GOOGLE_NO_BIND
            findViewById<TextView>(R.id.tv_unbind).setVisibility(View.GONE)
        } else {
            findViewById<TextView>(R.id.tv_empty).setText(R.string.not_account_alexa_tips1)
            findViewById<TextView>(R.id.tv_empty1).setText(R.string.account_alexa_succeed_tips2)
            findViewById<TextView>(R.id.tv_bind_alexa).setText(R.string.account_alexa_button)
            article = Article.ALEXA_NO_BIND
        }
        // The first device request; its result goes to the mSupportAlexaDevices observer set up in
        // addListeners.
        mineViewModel.getSupportAlexaDevices()
    }

    protected override fun initToolBar() {
        super.initToolBar()
        // The article is read when the button is tapped, so it follows the latest change made by
        // show().
        myToolBar.setTitle(getToolBarTitle()).setRightText(R.string.help_center)
            .setOnRightClickListener({ v ->
                Logger.i(TAG, article.toString())
                WebViewManager.getInstance().showArticles(this, article)
            })
            .setOnLeftClickListener({ v -> finish() })
    }

    /**
     * The result arrives in the mSingleDeviceData observer, which dismisses this loading dialog
     * whatever the outcome.
     */
    fun getDevices(sn: String) {
        showLoadingDialog()
        mineViewModel.getSingleDevice(sn)
    }

    override fun getToolBarTitle(): String {
        return getString(titleId)
    }

    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        val id: Int = view.getId()
        // Only the upgrade view in a row is handled. The position is used to look up the serial
        // number in devices.
        if (id == R.id.tv_alexa_upgrade) {
            showLoadingDialog()
            val sn: String = devices.get(position).getSerialNumber()
            deviceConfigViewModel.undistracted(sn, videoCodec)
        }
    }

    // 1: not linked yet, 2: no supported devices
    fun show(status: Int) {
        // For 1, the card, title and unbind button are hidden. Because 1 also takes the else
        // branch below, the bind button and the second tip are shown too.
        if (status == 1) {
            if (platform == "googlehome") {
                article = Article.GOOGLE_NO_BIND
                findViewById<TextView>(R.id.tv_empty).setText(getString(R.string.not_account_google_tips1))
            } else {
                article = Article.ALEXA_NO_BIND
                findViewById<TextView>(R.id.tv_empty).setText(getString(R.string.not_account_alexa_tips1))
            }
            findViewById<CardView>(R.id.cd_platform).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_title).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_unbind).setVisibility(View.GONE)
        }
        // For 2, only the text and article change, and the bind button keeps whatever visibility
        // it already had. Any value other than 2, such as 0, reaches the else branch and shows the
        // bind button.
        if (status == 2) {
            if (platform == "googlehome") {
                article = Article.GOOGLE_NO_DEVICES
                findViewById<TextView>(R.id.tv_empty).setText(getString(R.string.nocamera_spt_google))
            } else {
                article = Article.ALEXA_NO_DEVICES
                findViewById<TextView>(R.id.tv_empty).setText(getString(R.string.nocamera_spt_alexa))
            }
        } else {
            findViewById<TextView>(R.id.tv_bind_alexa).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.tv_empty1).setVisibility(View.VISIBLE)
        }
        // The empty text and image are shown for every status, including values that match neither
        // branch.
        findViewById<TextView>(R.id.tv_empty).setVisibility(View.VISIBLE)
        findViewById<ImageView>(R.id.iv_empty).setVisibility(View.VISIBLE)
    }
}
