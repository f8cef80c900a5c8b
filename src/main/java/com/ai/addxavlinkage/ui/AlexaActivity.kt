/*
 * Lists the user's cameras that are linked to Alexa or held back by firmware, and starts the Alexa
 * account-linking flow. initView creates three view models, requests the supported-device list and
 * shows the loading dialog. The observer registered in addListeners then fills the shared devices
 * list, sizes the card and hands the list to the adapter. Tapping an item's upgrade control
 * switches that camera's codec through DeviceConfigViewModel, and a successful switch requests the
 * list again. Either bind button asks ADDXAvlinkage for login parameters and opens the Alexa app
 * link.
 */
package com.ai.addxavlinkage.ui

import android.content.Intent
import android.net.Uri
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.belvovia.common.utils.SizeUtils
import com.belvovia.common.utils.ViewModelHelper
import com.ai.addx.model.DeviceBean
import com.ai.addxavlinkage.ADDXAvlinkage
import com.ai.addxavlinkage.utils.RvSupportAlexaDevicesAdapter
import com.ai.addxavlinkage.viewmodel.AccountViewModel
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbase.mvvm.MineViewModel
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxbase.util.ToastUtils
import com.ai.addxbase.zendesk.ZendeskManager
import com.ai.addxsettings.ui.DeviceVersionInfoActivity
import com.ai.addxsettings.viewmodel.DeviceConfigViewModel
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.addxavlinkage.R
import com.handmark.pulltorefresh.library.PullToRefreshBase
import kotlinx.android.synthetic.main.activity_alexa_settings.*

class AlexaActivity : BaseToolBarActivity(), BaseQuickAdapter.OnItemChildClickListener {
    private lateinit var mMineViewModel: MineViewModel
    private lateinit var mViewModel: DeviceConfigViewModel
    private lateinit var adapter: RvSupportAlexaDevicesAdapter
    // Backing list for the adapter, merging linked and firmware-blocked devices. Item click
    // positions index into it.
    private lateinit var devices: ArrayList<DeviceBean>
    // Codec name sent with a serial number when an item's upgrade control is tapped.
    private val h264 = "h264"
    private lateinit var mAccountViewModel: AccountViewModel
    override fun getToolBarTitle(): String {
        return getString(R.string.amazon_alexa)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_alexa_settings
    }

    override fun initView() {
        super.initView()
        mMineViewModel = ViewModelHelper.get(
            MineViewModel::class.java,
            this
        )
        mViewModel = ViewModelHelper.get(
            DeviceConfigViewModel::class.java,
            this
        )
        mAccountViewModel = ViewModelHelper.get(
            AccountViewModel::class.java,
            this
        )
        // The result arrives through mSupportAlexaDevices, observed in addListeners, which also
        // dismisses the dialog shown next.
        mMineViewModel.getSupportAlexaDevices()
        showLoadingDialog()
        // Pull-to-refresh is off, so the list reloads only when getSupportAlexaDevices is called
        // again, as the codec-switch observer does.
        crv_support_devices.mode = PullToRefreshBase.Mode.DISABLED
        val refreshableView = crv_support_devices.refreshableView
        refreshableView.layoutManager = LinearLayoutManager(context)
        devices = ArrayList()
        adapter = RvSupportAlexaDevicesAdapter(R.layout.item_device_supportalexa)
        adapter.setContext(this)
        adapter.onItemChildClickListener = this
        refreshableView.adapter = adapter
    }

    override fun addListeners() {
        super.addListeners()

        tv_next.setOnClickListener {
            bindAlexa()
        }
        tv_bind_alexa.setOnClickListener {
            bindAlexa()
        }
        // Every delivery dismisses the dialog first, whatever its state.
        mMineViewModel.mSupportAlexaDevices.observe(this, Observer {
            dismissLoadingDialog()
            when (it.first) {
                RxViewModel.State.LOADING -> TODO()
                RxViewModel.State.SUCCESS -> {
                    // Neither map holding an alexa list means there is no linked Alexa account, so
                    // the empty-state views and the bind button are shown instead of the card.
                    if (it.second.platformLinkedDevicesMap?.alexa == null && it.second.firmwareNotSupportDeviceInfoMap?.alexa==null) {
                        tv_empty.text = getString(R.string.not_account_alexa_tips)
                        show()
                        return@Observer
                    }
                   // The count comes from the linked list if it is non-empty, else from the
                   // firmware list, else 0. For example, linked 0 and firmware 2 gives 2. It only
                   // decides whether the list is empty.
                   val size= if ((it.second.platformLinkedDevicesMap?.alexa?.size ?: 0)>0) it.second.platformLinkedDevicesMap?.alexa?.size else if ((it.second.firmwareNotSupportDeviceInfoMap?.alexa?.size ?: 0)>0) it.second.firmwareNotSupportDeviceInfoMap?.alexa?.size else 0
                    if (size!! < 1) {
                        show()
                        return@Observer
                    }
                    // Clearing before refilling keeps a reload after a codec switch from
                    // duplicating entries.
                    if (devices.size > 0) {
                        devices.clear()
                        adapter.notifyDataSetChanged()
                        dismissLoadingDialog()
                    }
                    // Linked devices are added first, so their positions come before the
                    // firmware-blocked ones.
                    it.second.platformLinkedDevicesMap?.alexa?.let { it1 ->
                        devices.addAll(
                            it1
                        )
                    }
                    it.second.firmwareNotSupportDeviceInfoMap?.alexa?.let { it1 ->
                        devices.addAll(
                            it1
                        )
                    }
                    val layoutParams = cd_alexa.layoutParams
                    cd_alexa.visibility = View.VISIBLE
                    tv_next.visibility = View.VISIBLE
                    tv_title.visibility = View.VISIBLE
                    // Number of 50dp rows that fit in the screen height minus 185dp. For example,
                    // a 785dp-tall screen gives (785-185)/50 = 12.0.
                    val dimens = ((SizeUtils.px2dp(SizeUtils.getScreenHeight(context).toFloat()) - 185) / 50.0)
                    // The card grows with the list up to that many whole rows and is capped after
                    // that. With 12.0 rows available, 15 devices get 12 rows of height and 3
                    // devices get 3.
                    layoutParams.height = if (devices.size > dimens) {
                        (kotlin.math.floor(dimens) * SizeUtils.dp2px(50F)).toInt()
                    } else {
                        devices.size * SizeUtils.dp2px(50F)
                    }
                    cd_alexa.layoutParams = layoutParams
                    adapter.setNewData(devices)
                }
                // Failures show the empty state together with the bind button.
                RxViewModel.State.ERROR,
                RxViewModel.State.NET_ERROR -> {
                    show()
                }
                else -> {
                }
            }
        })
        // This pair is (data, state), the reverse order of mSupportAlexaDevices, so the state is
        // read from second.
        mViewModel.mCodeSwitchData.observe(this, Observer {
            when (it.second) {
                RxViewModel.State.ERROR,
                RxViewModel.State.NET_ERROR -> {
                    dismissLoadingDialog()
                    ToastUtils.showShort(R.string.open_fail_retry)
                }
                // A successful switch reloads the list. The dialog shown in onItemChildClick stays
                // open until the reload's observer dismisses it.
                RxViewModel.State.SUCCESS -> {
                    mMineViewModel.getSupportAlexaDevices()
                }
                else -> {
                }
            }
        })
        // Result of getDevices. Only a successful, non-null device opens the version screen with
        // an OTA check.
        mMineViewModel.mSingleDeviceData.observe(this, Observer {
            // The loading dialog started by getDevices closes whenever a result comes back.
            dismissLoadingDialog()
            if (it.first && it.second != null) {
                DeviceVersionInfoActivity.startNeedOtaCheck(this, it.second!!)
            }
        })
    }

    // The response's second value is a JSON string whose loginParams entry holds the two URLs
    // passed to openAlexaAppToAppUrl. Any state other than SUCCESS only closes the dialog.
    private fun bindAlexa() {
        showLoadingDialog()
        // If bindAlexa returns null, no observer is attached and the loading dialog shown above
        // stays open.
        ADDXAvlinkage.get().bindAlexa("vicoo", "amazon", null,mAccountViewModel)
            ?.observe(this, Observer {
                dismissLoadingDialog()
                when (it?.first) {
                    AccountViewModel.State.SUCCESS -> {
                       // loginParams is parsed again from its string form, so it can arrive either
                       // as a nested object or as an embedded JSON string.
                       val loginParamsObj=JSON.parseObject(it.second).get("loginParams")
                        val jsonObj= JSON.parseObject(loginParamsObj.toString())

                        val lwaLoginUrl=jsonObj.get("lwaLoginUrl")
                        val url=jsonObj.get("alexaAppSkillLinkUrl")
                        ADDXAvlinkage.get().openAlexaAppToAppUrl(this,url.toString(),lwaLoginUrl.toString())

                    }
                    else -> {}
                }
            })
    }
    private fun getAppToAppIntent(appToAppUrl: String): Intent {
        return Intent(Intent.ACTION_VIEW, Uri.parse(appToAppUrl))
    }

    // Loads one device by serial number. The result comes back through mSingleDeviceData.
    fun getDevices(sn: String) {
        showLoadingDialog()
        mMineViewModel.getSingleDevice(sn)
    }

    // Only makes the empty-state views and the bind button visible. Nothing here hides the device
    // card.
    fun show() {
        tv_bind_alexa.visibility = View.VISIBLE
        tv_empty.visibility = View.VISIBLE
        iv_empty.visibility = View.VISIBLE
    }

    // position indexes devices, which lines up with the adapter because setNewData was given that
    // same list instance.
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.tv_alexa_upgrade -> {
                showLoadingDialog()
                val serialNumber = devices[position].serialNumber
                mViewModel.undistracted(serialNumber, h264)
            }
        }
    }

    // The right action opens the help article for having no Alexa devices. The left action closes
    // the screen.
    override fun initToolBar() {
        super.initToolBar()
        myToolBar.setTitle(getToolBarTitle()).setRightText(R.string.help_center)
            .setOnRightClickListener {
                ZendeskManager.getInstance()
                    .showArticles(this, ZendeskManager.Article.ALEXA_NO_DEVICES)
            }.setOnLeftClickListener { finish() }
    }

}
