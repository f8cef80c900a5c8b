/*
 * Backs the account tab: it shows the signed-in user, the VIP plan line and red dots for app
 * updates and new support replies, and it routes each menu tap to a screen or a purchase flow. A
 * lazily built view holder owns the layout; the fragment only pushes data into it and receives
 * taps through onClickListener. PayViewModel is set in onCreate and must exist before any plan
 * request. Support state arrives through ZenDeskViewModel LiveData observers registered in
 * onViewCreated. The listener and bus subscriptions taken in onCreate are released in onDestroy,
 * where the shared PayViewModel LiveData is also replaced.
 */
package com.ai.guard.vicohome.modules.mine.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.util.Pair
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.belvovia.common.utils.LogUtils
import com.belvovia.common.utils.NetworkUtil
import com.belvovia.common.utils.NetworkUtils
import com.belvovia.common.utils.SPUtils
import com.belvovia.common.utils.ViewModelHelper
import com.ai.addx.model.response.GetLastAppResponse
import com.ai.addx.model.response.cloudsave.UserVipResponse
import com.ai.addxavlinkage.ui.LinkageActivity
import com.ai.addxbase.A4xContext
import com.ai.addxbase.AccountManager
import com.ai.addxbase.cache.CacheDoubleUtils
import com.ai.addxbase.helper.SharePreManager
import com.ai.addxbase.mvvm.BaseActivity
import com.ai.addxbase.mvvm.BaseFragment
import com.ai.addxbase.theme.ThemeMineViewBase
import com.ai.addxbase.util.AppFuntionHelper
import com.ai.addxbase.util.TimeUtils
import com.ai.addxbase.util.ToastUtils
import com.ai.addxbase.view.dialog.CommonCornerDialog
import com.ai.addxbase.zendesk.ZenDeskRequestManager
import com.ai.addxbase.zendesk.ZendeskManager
import com.ai.addxbind.devicebind.ui.ScanQrCodeOtherActivity
import com.ai.addxbind.devicebind.ui.SelectionQuestionActivity
import com.ai.addxbind.devicebind.viewmodel.ZenDeskViewModel
import com.ai.addxbind.devicebind.viewmodel.ZenDeskViewModel.State
import com.ai.addxbind.devicebind.viewmodel.ZenDeskViewModel.Type
import com.ai.addxsettings.ui.aiassistant.AiAssistantActivity
import com.ai.guard.vicohome.MyApp
import com.ai.guard.vicohome.R
import com.ai.guard.vicohome.TierContrastActivity
import com.ai.guard.vicohome.fragment.CloudSaveFragment
import com.ai.guard.vicohome.modules.HomeActivity
import com.ai.guard.vicohome.modules.home.addDevice.LocationManagerActivity
import com.ai.guard.vicohome.modules.mine.about.AboutActivity
import com.ai.guard.vicohome.modules.mine.about.FeedbackHistoryActivity
import com.ai.guard.vicohome.modules.mine.appSetting.LanguageSettingActivity
import com.ai.guard.vicohome.modules.mine.device.list.DeviceManagerActivity
import com.ai.guard.vicohome.utils.AppUtils
import com.ai.guard.vicohome.utils.JumpUtils
import com.ai.guard.vicohome.utils.Utils
import com.ai.guard.vicohome.viewmodel.PayViewModel
import com.blankj.rxbus.RxBus
import zendesk.support.Request

class MineFragment : BaseFragment(), Utils.OnAppStatusChangedListener, ThemeMineViewBase.OnItemClickListener {
    /**
     * chechNotification dereferences this with !!, so it must be non-null before that call;
     * onGoToPurchaseClick instead returns silently while it is null.
     */
    var mUserInfoData: UserVipResponse.DataBean? = null
    var mineViewModel: PayViewModel? = null
    /**
     * Holds the last dialog built by chechNotification, so a dialog that is still showing blocks a
     * second one.
     */
    private var mDialog: CommonCornerDialog? = null
    /**
     * Set once a notification dialog is shown, so at most one appears until the
     * REFRESH_DEVICE_LIST event or onBackground clears it.
     */
    private var mHadShownDialog = false
    private var zenDeskViewModel: ZenDeskViewModel? = null

    /**
     * Built on first use, with getLayoutId as its first reader here; onViewCreated then
     * initialises it with the inflated view.
     */
    private val viewHolder by lazy {
        createViewHolder()
    }

    override fun getLayoutId(): Int {
        return viewHolder.getLayoutId()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Makes onForeground and onBackground fire for this fragment; they refresh the plan and
        // re-arm the notification dialog.
        AppUtils.registerAppStatusChangedListener(this, this)
        // Must be assigned before planInfo runs, since planInfo uses !! on it.
        mineViewModel = ViewModelHelper.get(PayViewModel::class.java, this)
        PayViewModel.sUserInfo.observe(this, userInfoObserver(this))

        // Clears the shown flag so a later call to chechNotification may show the dialog again;
        // the null check passes once onCreate has set the view model.
        RxBus.getDefault().subscribe(this, "REFRESH_DEVICE_LIST", object : RxBus.Callback<Any>() {
            override fun onEvent(o: Any?) {
                if (mineViewModel != null) {
                    mHadShownDialog = false
                }
            }
        })
        RxBus.getDefault().subscribe(this, "CLICK_GO_BUY", clickGoBuyCallback(this))
    }

    fun dealLocalGooglePurchase() {
        mineViewModel?.queryLocalGooglePurchase(activity)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Registered in onCreate, so released here and not with the view.
        AppUtils.unregisterAppStatusChangedListener(this)
        RxBus.getDefault().unregister(this)
        // Replacing the shared static LiveData with fresh empty instances means a later observer
        // does not receive values left from this fragment's session.
        PayViewModel.sUserInfo = MutableLiveData()
        PayViewModel.mPayResultState = MutableLiveData()
    }

    fun chechNotification() {
        // Returns early for notifyType 0; only 1 and 2 lead to a dialog, and other values fall to
        // the else branch.
        if (mUserInfoData!!.notifyType == 0) {
            return
        }
        if (mHadShownDialog) {
            return
        }
        if (mDialog != null) {
            if (mDialog!!.isShowing()) {
                return
            }
        }
        LogUtils.df(TAG, "chechNotification show dialog is Vip: %s", mUserInfoData!!.vip)
        // popupMessage becomes the HTML-parsed title, or an empty string when it is null or empty.
        val msg = if (TextUtils.isEmpty(mUserInfoData!!.popupMessage)) "" else mUserInfoData!!.popupMessage
        val notifyType = mUserInfoData!!.notifyType
        when (notifyType) {
            1 -> {
                // Type 1 is gated by the shouldShownOverDay preference, and the left button
                // records setShownOverDay(true).
                if (!SharePreManager.getInstance(context).shouldShownOverDay()) {
                    return
                }
                mDialog = CommonCornerDialog(requireContext())
                    .setTitleText(Html.fromHtml(msg))
                    .enableClose()
                    .setCancelOutside(false)
                    .setLeftText(R.string.no_tip)
                    .setRightText(R.string.payment_to_buy)
                    .setLeftClickListener(View.OnClickListener { SharePreManager.getInstance(context).setShownOverDay(true) })
                    .setRightClickListener(View.OnClickListener {
                    })
                mDialog!!.show()
                mHadShownDialog = true
                return
            }
            2 -> {
                // Type 2 is gated by shouldShownProtection, while both buttons record
                // setShownVipChange(true); the right one also opens HomeActivity with index 1002.
                if (!SharePreManager.getInstance(context).shouldShownProtection()) {
                    return
                }
                mDialog = CommonCornerDialog(requireContext())
                    .setTitleText(Html.fromHtml(msg))
                    .enableClose()
                    .setCancelOutside(false)
                    .setLeftText(R.string.no_tip)
                    .setRightText(R.string.payment_download_it)
                    .setLeftClickListener { SharePreManager.getInstance(context).setShownVipChange(true) }
                    .setRightClickListener {
                        SharePreManager.getInstance(context).setShownVipChange(true)
                        HomeActivity.jumpAndSelectIndex(context, 1002)
                    }
                mDialog!!.show()
                mHadShownDialog = true
            }
            else -> return
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Initialises the view holder with the tenant id before any setter below is called on it.
        viewHolder.onCreate(requireContext(), view, A4xContext.getInstance().getmTenantId())
        zenDeskViewModel = ViewModelHelper.get(ZenDeskViewModel::class.java, this)
        // The FAQ red dot starts from the persisted flag and is updated later by
        // hasNewReplayLiveData.
        val hasShow =
            SPUtils.getInstance(MyApp.getInstance().applicationContext).getBoolean("KEY_ZEN_DESK_RED_POINT_VISIABLE")
        viewHolder.setFAQRedPoint(if (hasShow) View.VISIBLE else View.GONE)
        viewHolder.setOnItemClickListener(this)
        zenDeskViewModel!!.hasNewReplayLiveData.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(aBoolean: Boolean?) {
                // LiveData delivers while STARTED; this extra check drops values that arrive
                // before RESUMED, and LiveData does not deliver them again.
                if (!viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    return
                }
                if (aBoolean == null) {
                    return
                }
                val visible = if (aBoolean) View.VISIBLE else View.GONE
                viewHolder.setFAQRedPoint(visible)
                (activity as HomeActivity).setMineRedViible(visible)
            }
        })
        zenDeskViewModel!!.identityLiveData.observe(viewLifecycleOwner, object : Observer<Pair<Type, State>> {
            override fun onChanged(typeStatePair: Pair<Type, State>) {
                if (!viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    return
                }
                // A null state or type ends handling. After INITED, the request type picks the
                // follow-up: INIT_ONLY checks for replies, FEEDBACK loads history (answered
                // through feedbackLiveData) and HELP_CENTER opens the help center.
                when (typeStatePair.second ?: return) {
                    State.INITED -> when (typeStatePair.first ?: return) {
                        Type.INIT_ONLY -> zenDeskViewModel!!.hasNewReplay()
                        Type.FEEDBACK -> zenDeskViewModel!!.getFeedbackHistory(context)
                        Type.HELP_CENTER -> ZendeskManager.getInstance().showHelpCenter(activity)
                        else -> {}
                    }
                    // Only the user-triggered types report failure; an INIT_ONLY failure stays
                    // silent.
                    State.GET_INDETITY_FAILED -> if (typeStatePair.first == Type.FEEDBACK || typeStatePair.first == Type.HELP_CENTER) {
                        ToastUtils.showShort(R.string.request_timeout_and_try)
                    }
                    else -> {}
                }
            }
        })
        // Starts the silent identity request; its INITED result leads to hasNewReplay through the
        // observer above.
        zenDeskViewModel!!.getIdentity(Type.INIT_ONLY)
        zenDeskViewModel!!.feedbackLiveData.observe(viewLifecycleOwner, object : Observer<Any?> {
            override fun onChanged(o: Any?) {
                if (!viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    return
                }
                // null signals a failed fetch. Any other value is cast to a list of support
                // requests, and an empty list opens the first question screen instead of the
                // history.
                when (o) {
                    null -> ToastUtils.showShort(R.string.request_timeout_and_try)
                    else -> {
                        val requests: List<Request?> = o as List<Request?>
                        if (requests.isEmpty()) {
                            SelectionQuestionActivity.toSelectionQuestionActivity(requireContext(), "FIRST")
                        } else {
                            FeedbackHistoryActivity.toFeedbackHistoryActivity(context, false)
                        }
                    }
                }
            }
        })
        // Initial plan fetch once the view and observers are in place.
        planInfo()
    }

    private fun checkShowLinkage() {
        viewHolder.setShowAlexaItem(true)
    }

    private fun planInfo() {
        mineViewModel!!.getUserVipPlanInfo()
    }

    fun setPlanInfo(data: UserVipResponse.DataBean, name: String, desc: String?, colorRes: Int) {
        var content = ""
        var visible = View.GONE
        // A subtitle appears only for VIP data, and a non-empty desc takes priority. Otherwise a
        // positive endTime is formatted after multiplying by 1000, so endTime 86400 is passed as
        // 86400000. Non-VIP data, or VIP data with neither value, hides the line.
        if (data.vip) {
            if (!TextUtils.isEmpty(desc)) {
                content = desc!!
                visible = View.VISIBLE
            } else if (data.endTime > 0) {
                content = getString(
                    R.string.terminated_day,
                    TimeUtils.formatYearDay(data.endTime * 1000)
                )
                visible = View.VISIBLE
            }
        }
        viewHolder.setVipInfo(name, content, colorRes, visible)
    }

    override fun onResume() {
        super.onResume()
        updateUserInfo()
        // hasNewReplay runs here only once identity has succeeded; before that, the INIT_ONLY
        // request from onViewCreated triggers it.
        if (ZenDeskViewModel.initSuccess) {
            zenDeskViewModel!!.hasNewReplay()
        }
        setAppUpdateRedPointVisibility()
    }

    /**
     * Repeats the onResume refresh and also re-requests the plan and shows the linkage item.
     */
    override fun onVisible() {
        super.onVisible()
        planInfo()
        updateUserInfo()
        checkShowLinkage()
        if (ZenDeskViewModel.initSuccess) {
            zenDeskViewModel!!.hasNewReplay()
        }
        setAppUpdateRedPointVisibility()
    }

    private fun setAppUpdateRedPointVisibility() {
        val lastAppInfo =
            CacheDoubleUtils.getInstance(true).getSerializable("CACHE_APP_LAST_VERSION")
        // With no cached version the red dot keeps its current state. Example: a cached apkId of
        // 120 against version code 118 shows it; 118 or lower makes it INVISIBLE, which keeps its
        // space.
        if (lastAppInfo != null) {
            val apkId = (lastAppInfo as GetLastAppResponse.DataBean).apkId
            if (apkId > AppUtils.getAppVersionCode()) {
                viewHolder.setRedPointVisible(View.VISIBLE)
            } else {
                viewHolder.setRedPointVisible(View.INVISIBLE)
            }
        }
    }

    private fun updateUserInfo() {
        val accountManager = AccountManager.getInstance()
        // When logged out or the user is null, the header keeps its previous text; the second line
        // falls back to phone when account is empty.
        if (accountManager.isLogin) {
            val user = accountManager.user
            if (user != null) {
                viewHolder.setUserInfo(
                    user.name,
                    if (TextUtils.isEmpty(user.account)) user.phone else user.account
                )
            }
        }
    }

    override fun onVisibleFragmentResume() {
        super.onVisibleFragmentResume()
        updateUserInfo()
        planInfo()
    }

    override fun onForeground() {
        // Skips the request if a foreground callback arrives before onCreate has set
        // mineViewModel, since planInfo uses !!.
        if (mineViewModel != null) {
            planInfo()
        }
    }

    override fun onBackground() {
        // Re-arms the notification dialog for the next foreground session.
        mHadShownDialog = false
    }

    /**
     * type is the item code passed by the view holder; each known code opens its screen, and
     * unknown codes do nothing.
     */
    override fun onClickListener(view: View, type: Int) {
        when (type) {
            1001 -> jumpToActivity(DeviceManagerActivity::class.java)
            1002 -> {
                val intent = Intent()
                intent.putExtra("EXTRA_IS_FLOW_REGISTER", false)
                ScanQrCodeOtherActivity.startShareQr(requireContext(), intent)
            }
            1011 -> {
                val context: Context? = context
                if (context != null) {
                    val intent = Intent(context, LinkageActivity::class.java)
                    context.startActivity(intent)
                }
            }
            1004 -> jumpToActivity(LocationManagerActivity::class.java)
            1003 -> jumpToActivity(LanguageSettingActivity::class.java)
            1008 -> jumpToActivity(AccountSettingActivity::class.java)
            // Offline taps only show a toast. When online and AppFuntionHelper.isItron() is true,
            // a web page opens. Otherwise the help center opens at once if Zendesk is ready, or
            // later through the HELP_CENTER branch of the identity observer.
            1006 -> if (!NetworkUtil.isConnected(MyApp.getInstance().applicationContext)) {
                ToastUtils.showShort(R.string.network_unavailable_and_try)
            } else {
                if (AppFuntionHelper.isItron()) {
                    JumpUtils.toWebViewActivity(
                        requireActivity(),
                        getString(R.string.help_center),
                        "https://faq.partner.example/nz/en/articles001"
                    )
                } else {
                    if (ZenDeskViewModel.initSuccess) {
                        ZendeskManager.getInstance().showHelpCenter(activity)
                    } else {
                        zenDeskViewModel!!.getIdentity(Type.HELP_CENTER)
                    }
                }
            }
            1056 -> {
                if (!NetworkUtil.isConnected(MyApp.getInstance().applicationContext)) {
                    ToastUtils.showShort(R.string.network_unavailable_and_try)
                } else {
                    // Follows the same choice as the feedbackLiveData handler: with request
                    // history go to FeedbackHistoryActivity, else to the first question screen.
                    // When not ready, a FEEDBACK identity request is sent first.
                    if (ZenDeskViewModel.initSuccess) {
                        if (ZenDeskRequestManager.getInstance().hasRequestHistory()) {
                            FeedbackHistoryActivity.toFeedbackHistoryActivity(context, false)
                        } else {
                            SelectionQuestionActivity.toSelectionQuestionActivity(requireContext(), "FIRST")
                        }
                    } else {
                        zenDeskViewModel!!.getIdentity(Type.FEEDBACK)
                    }
                }
            }
            1007 -> jumpToActivity(AboutActivity::class.java)
            // Only a BaseActivity host can open the purchase flow; with any other host the tap is
            // ignored.
            1009 -> (requireActivity() as? BaseActivity)?.let {
                onGoToPurchaseClick(it)
            }

            2014 -> {
                startActivity(Intent(context, AiAssistantActivity::class.java))
            }
        }
    }

    fun onGoToPurchaseClick(activity: BaseActivity) {
        // When isAskariApp is set, the comparison screen is started by class name, without network
        // or plan checks.
        if (AppFuntionHelper.isAskariApp) {
            val intent = Intent()
            intent.setClassName(
                "${context?.packageName ?: ""}", "com.ai.askari.TierAskariContrastActivity"
            )
            activity.startActivity(intent)
        } else {
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                ToastUtils.showShort(R.string.phone_no_net)
                return
            }
            // Without plan data the tap does nothing. Non-VIP users see the tier comparison with
            // its buy button, and VIP users go to the cloud save page.
            if (mUserInfoData == null) return
            if (!mUserInfoData!!.vip) {
                val intent = Intent(context, TierContrastActivity::class.java)
                intent.putExtra("HIDE_BUY_BUTTON", false)
                activity.startActivity(intent)
            } else {
                activity.jumpToPage(CloudSaveFragment())
            }
        }
    }
}
