/*
 * Shows the cloud-storage purchase screen, with one tab per tier, selectable product cards, a
 * product description and the user's current membership state, and starts payment for the chosen
 * product. PayViewModel LiveData feeds observers set up in onViewCreated. The tier list builds the
 * tabs, each selected tab rebuilds both product containers through onTabSelected, and the
 * description and user-info streams fill the text areas. payForProduct sends the selection to one
 * of several payment channels. Outcomes come back through the shared pay-result LiveData and
 * onTrack, which show toasts and report tracking events.
 */
package com.ai.guard.vicohome.fragment

import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.belvovia.common.utils.LogUtils
import com.belvovia.common.utils.PaymentUtil
import com.belvovia.common.utils.SPUtils
import com.belvovia.common.utils.StatusBarUtil
import com.belvovia.common.utils.Utils
import com.belvovia.common.utils.ViewModelHelper
import com.ai.addx.model.ProductBean
import com.ai.addx.model.SubProductBean
import com.ai.addx.model.payment.AddxPayState
import com.ai.addx.model.response.TierListResponseV2.DataBean.TierBean
import com.ai.addx.model.response.cloudsave.PaymentResponse
import com.ai.addxbase.LanguageUtils
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxbase.mvvm.SwipeDismissFragment
import com.ai.addxbase.util.AppUtils
import com.ai.addxbase.util.TimeUtils
import com.ai.addxbase.util.ToastUtils
import com.ai.addxvideo.addxvideoplay.LiveHelper
import com.ai.addxvideo.track.other.TrackManager
import com.ai.guard.vicohome.ChoosePayTypeDialog
import com.a4x.payment.activity.ExchangeActivity
import com.ai.guard.vicohome.R
import com.ai.guard.vicohome.TierContrastActivity
import com.ai.guard.vicohome.manager.GooglePayHelper
import com.ai.guard.vicohome.utils.AppUrlManager
import com.ai.guard.vicohome.utils.JumpUtils
import com.ai.guard.vicohome.utils.NodeUtils
import com.ai.guard.vicohome.viewmodel.PayViewModel
import com.ai.guard.vicohome.weiget.dialog.LoadingDialog
import com.ai.guard.vicohome.weiget.view.CheckLinearLayoutContainer
import com.base.resmodule.view.MyToolBar
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.fragment_cloud_service.*

class CloudSaveFragment : SwipeDismissFragment(), View.OnClickListener, GooglePayHelper.CallBack,
    Utils.OnAppStatusChangedListener {
    // Scoped to this fragment and assigned in onViewCreated, before any observer or pay call uses
    // it.
    private lateinit var mPayViewModel: PayViewModel

    // TierDescAdapter is given this same list instance, so onTabSelected refills it in place and
    // then notifies the adapter instead of assigning a new list.
    private val tierDescribeList = ArrayList<TierBean.TierDescribeListBean>()

    // Kept so that a successful or locally completed pay result can dismiss the dialog that
    // started the payment.
    private var choosePayTypeDialog: ChoosePayTypeDialog? = null
    private var mIsZh = true

    // 商品列表.
    private lateinit var commonAndSubProductList: java.util.ArrayList<ProductBean>
    // Both lists are created in onViewCreated and refilled for each tab. Their order matches the
    // child order of the matching container, so a checked index from llContainerCommonAndSub or
    // llContainerUpgrade indexes straight into them.
    private lateinit var upgradeProductList: java.util.ArrayList<ProductBean>

    // Assigned by the tier-list observer before any tab is added. Tab selection, getUsingTire and
    // the tracking methods all read it by tab position.
    lateinit var mTierList: List<TierBean>

    var list = ArrayList<PaymentResponse.PaymentData.PaymentItem>()

    // Maps result codes from the payment helper to user feedback. Several failure codes share one
    // toast, -1 and 3 open the "payment not detected" dialog, and 7 reports an already-paid
    // product. Codes not listed here show nothing.
    override fun onTrack(code: Int) {
        when (code) {
            -2, 1, 2, 4, 5, 6, 8 -> ToastUtils.showShort(
                R.string.payment_pay_failed_totally
            )
            -1, 3 -> LiveHelper.showUnSupportPayDialog(
                requireActivity(), R.string.android_google_payment_not_detected
            )
            7 -> ToastUtils.showShort(
                getString(
                    R.string.payment_product_already_paid, AppUtils.getAppName()
                )
            )
            -3 -> {
                //请求超时，请重试
                ToastUtils.showShort(R.string.request_timeout_and_try)
            }
        }
    }

    // The common/subscription container is checked first, so if both containers somehow report a
    // check, that one wins. The synthetic view reference is null once the fragment has no view,
    // and then this returns null.
    private fun getSelectedProduct(): ProductBean? {
        var product: ProductBean? = null
        if (llContainerCommonAndSub != null) {
            when {
                llContainerCommonAndSub.checkedIndex != -1 -> {
                    product = commonAndSubProductList[llContainerCommonAndSub.checkedIndex]
                }
                llContainerUpgrade.checkedIndex != -1 -> {
                    product = upgradeProductList[llContainerUpgrade.checkedIndex]
                }
            }
        }
        return product
    }

    /**
     * 获取用户当前使用的档位.
     */
    private fun getUsingTire(): TierBean? {
        // A tierId of 0 counts as "no tier" and gives null. Otherwise this returns the first tier
        // in mTierList with that id, or null if the loaded list does not contain it.
        val userInfo = PayViewModel.sUserInfo.value
        if (userInfo != null && userInfo.tierId != 0) {
            mTierList.forEach {
                if (it.id == userInfo.tierId) {
                    return it
                }
            }
        }
        return null
    }

    // Runs on every tab selection and rebuilds all product UI for tier pos. It clears and refills
    // both lists, re-inflates every card, restores the default check and refreshes the description
    // grid. It needs mTierList and both product lists to be set already.
    internal fun onTabSelected(pos: Int) {
        val tierBean = mTierList[pos]
        //设置订阅商品列表

        commonAndSubProductList.clear()
        if (tierBean.commomProductList != null) {
            commonAndSubProductList.addAll(tierBean.commomProductList!!)
        }
        if (tierBean.subProductList != null) {
            commonAndSubProductList.addAll(tierBean.subProductList!!)
        }
        if (commonAndSubProductList.size > 1) {//为多个订阅商品按月升序排列
            commonAndSubProductList.sortBy { bean ->
                val month: String = bean.month
                // 只保留数字部分用于比较
                val num: String = month.replace(
                    "\\D*".toRegex(),
                    ""
                )
                // Non-digits are stripped before parsing. For example "12 months" becomes "12",
                // which gives 12 * 365 = 4380. A month with no digits parses to null and counts as
                // 0, so it sorts first. sortBy is stable, so equal keys keep their incoming order.
                val timeValue: Int = ((num.toFloatOrNull() ?: 0f) * 365f).toInt()
                timeValue
            }
        }
        llContainerCommonAndSub.visibility =
            if (commonAndSubProductList.isEmpty()) View.GONE else View.VISIBLE
        // The old check is cleared before the children are removed, so a stale index cannot point
        // into the new, shorter or reordered list.
        llContainerCommonAndSub.clearCheck()
        llContainerCommonAndSub.removeAllViews()
        // Checking a card here clears any check in the upgrade container, then shows the
        // description for the product at the same index in commonAndSubProductList.
        llContainerCommonAndSub.setOnCheckedChangeListener(object :
            CheckLinearLayoutContainer.OnCheckChangeListener {
            override fun onChange(index: Int, checkView: View) {
                llContainerUpgrade.clearCheck()
                updateProductDesc(commonAndSubProductList[index])
            }
        })

        upgradeProductList.clear()
        if (tierBean.upgradeProductList != null) {
            upgradeProductList.addAll(tierBean.upgradeProductList!!)
        }
        if (upgradeProductList.size > 1) {
            upgradeProductList.sortBy { bean ->
                val month: String = bean.month
                // 只保留数字部分用于比较
                val num: String = month.replace(
                    "\\D*".toRegex(),
                    ""
                )
                val timeValue: Int = ((num.toFloatOrNull() ?: 0f) * 365f).toInt()
                timeValue
            }
        }
        llContainerUpgrade.visibility =
            if (upgradeProductList.isNotEmpty()) View.VISIBLE else View.GONE
        llContainerUpgrade.clearCheck()
        llContainerUpgrade.removeAllViews()
        // This listener mirrors the one above: an upgrade check clears the common/subscription
        // check, which keeps getSelectedProduct unambiguous.
        llContainerUpgrade.setOnCheckedChangeListener(object :
            CheckLinearLayoutContainer.OnCheckChangeListener {
            override fun onChange(index: Int, checkView: View) {
                llContainerCommonAndSub.clearCheck()
                updateProductDesc(upgradeProductList[index])
            }
        })
        // Cards are added in list order, so child i of the container is always
        // commonAndSubProductList[i], which check() and getSelectedProduct rely on.
        commonAndSubProductList.forEachIndexed { _: Int, productBean: ProductBean ->
            val layoutParams = LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT
            )
            val view = LayoutInflater.from(context).inflate(R.layout.item_product_desc, null).apply {
                this.layoutParams = layoutParams
            }
            Log.i("TAGG", productBean.month)
            view.findViewById<TextView>(R.id.top_text).text = productBean.month
            view.findViewById<TextView>(R.id.price_unit).text = productBean.currency
            view.findViewById<TextView>(R.id.price).text = productBean.currentPrice
            // A SubProductBean shows its originalPrice as plain text. Any other product gets
            // strike-through with the currency prefixed, so currency "$" and originalPrice "9.99"
            // display as a struck "$9.99". With an empty originalPrice the bottom line keeps the
            // layout's default.
            if (!TextUtils.isEmpty(productBean.originalPrice)) {
                if (productBean is SubProductBean) {
                    view.findViewById<TextView>(R.id.bottom_text).text =
                        (productBean as SubProductBean).originalPrice
                } else {
                    view.findViewById<TextView>(R.id.bottom_text).paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
                    view.findViewById<TextView>(R.id.bottom_text).text =
                        productBean.currency + productBean.originalPrice
                }
            }
            llContainerCommonAndSub.addView(view)
            // The tier's defaultProductId preselects the matching card. Its index is looked up in
            // the same list the cards were built from.
            if (tierBean.defaultProductId == productBean.productId) {
                llContainerCommonAndSub.check(commonAndSubProductList.indexOf(productBean))
            }
        }

        upgradeProductList.forEachIndexed { _, productBean: ProductBean ->
            val layoutParams = LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT
            )
            val view = LayoutInflater.from(context).inflate(R.layout.item_product_desc, null).apply {
                this.layoutParams = layoutParams
            }
            // The label names the user's current tier and the tier of this tab. When getUsingTire
            // returns null, the current-tier argument is null.
            view.findViewById<TextView>(R.id.top_text).text =
                getString(R.string.upgrage_to_plan, getUsingTire()?.subhead, tierBean.subhead)
            view.findViewById<TextView>(R.id.price_unit).text = productBean.currency
            view.findViewById<TextView>(R.id.price).text = productBean.currentPrice
            view.findViewById<TextView>(R.id.bottom_text).text = productBean.month
            llContainerUpgrade.addView(view)
            if (tierBean.defaultProductId == productBean.productId) {
                llContainerUpgrade.check(upgradeProductList.indexOf(productBean))
            }
        }
        // If no default product matched in either container, the first common/subscription card is
        // checked.
        if (llContainerCommonAndSub.checkedIndex == -1 && llContainerUpgrade.checkedIndex == -1) {
            llContainerCommonAndSub.check(0)
        }
        // The last describe entry becomes the text of the tv_tc link, and only the others are
        // shown in the grid. A tier with 4 entries therefore shows 3 grid items and one link.
        tierDescribeList.clear()
        tierDescribeList.addAll(tierBean.tierDescribeList)
        tv_tc.text = tierDescribeList.last().title + " > "
        tierDescribeList.removeAt(tierDescribeList.lastIndex)
        rv_tier_desc.adapter?.notifyDataSetChanged()
    }

    /**
     * 产品描述.
     */
    private fun updateProductDesc(productBean: ProductBean) {
        // If descriptions have not been loaded yet, this only requests them. The
        // mProductDescLiveData observer then calls back here with the currently selected product.
        val productDescResponse = mPayViewModel.mProductDescLiveData.value
        if (productDescResponse == null) {
            mPayViewModel.getProductDesc()
        } else {
            // productType 0 uses the common text, 1 the subscription text and 2 the upgrade text.
            // Any other type gives null, and the description view is left unchanged.
            val desc = when (productBean.productType) {
                0 -> {
                    // The prefix and separator put a dash before every entry, so ["a", "b"]
                    // becomes "-a\n\n-b".
                    productDescResponse.common.joinToString("\n\n-", "-")
                }
                1 -> {
                    productDescResponse.sub.joinToString("\n\n-", "-")
                }
                2 -> {
                    val tierBean = getUsingTire()
                    // The upgrade text holds literal ${fromTier}, ${toTier} and ${month}
                    // placeholders. They are filled with the current tier's subhead, the selected
                    // tab's subhead and the product's month.
                    productDescResponse.upgrade.joinToString("\n\n-", "-")
                        .replace("\${fromTier}", tierBean?.subhead!!)
                        .replace("\${toTier}", mTierList[tab_layout.selectedTabPosition].subhead)
                        .replace("\${month}", productBean.month)
                }
                else -> {
                    null
                }
            }
            desc?.let {
                // LinkMovementMethod is required for the ClickableSpan to receive taps. The
                // transparent highlight stops the tapped span from being tinted.
                product_desc.movementMethod = LinkMovementMethod.getInstance()
                product_desc.highlightColor = Color.TRANSPARENT

                val spannableString = SpannableString.valueOf(it)
                // The localized privacy-policy phrase inside the description becomes a link that
                // opens the policy web page and reports a tracking event.
                val replaceClickSpan = replaceClickSpan(
                    spannableString,
                    getString(R.string.privacy_policy),
                    object : View.OnClickListener {
                        override fun onClick(v: View) {
                            JumpUtils.toWebViewActivity(
                                context,
                                getString(R.string.privacy_policy),
                                AppUrlManager.getInstance().privacyPolicy
                            )
                            reportShowEvent("statement_link_click ")
                        }
                    })
                product_desc.text = replaceClickSpan
            }


        }
    }

    // Only the first occurrence of matchText is styled and made clickable. The same
    // SpannableString is changed in place and returned, and it comes back unchanged when the text
    // is absent.
    fun replaceClickSpan(
        spannableString: SpannableString,
        matchText: String,
        onClickListener: View.OnClickListener
    ): SpannableString {
        //替换点击事件span
        if (spannableString.contains(matchText)) {
            // For "Read the Privacy Policy" with matchText "Privacy Policy", start is 9 and end is
            // 23. Both spans cover exactly that range, and EXCLUSIVE_EXCLUSIVE keeps them from
            // growing if text is inserted at either edge.
            val start = spannableString.indexOf(matchText)
            val end = start + matchText.length
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    onClickListener.onClick(widget)
                }
            }
            val foregroundColorSpan =
                ForegroundColorSpan(resources.getColor(R.color.theme_color))
            spannableString.setSpan(
                clickableSpan,
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                foregroundColorSpan,
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spannableString
    }

    // Only the pay button is routed here, through the listener set at the end of onViewCreated.
    override fun onClick(v: View?) {
        when (v?.id) {

            com.uniview.app.smb.phone.uniarchlife.R.id.go_pay -> {
                payForProduct()
            }
        }
    }

    /**
     * 支付.
     */
    private fun payForProduct() {
        // With no selected product, a toast asks the user to choose a plan and nothing is charged.
        val productId = getSelectedProduct()
        if (productId != null) {
            val productIdStr = productId.productId.toString()
            val isChinaUrl = NodeUtils.isChinaUrl(context)

            // Channels are tried in order. The momo channel hands off to PaymentUtil and returns
            // before the click event is reported. The dzees channel and non-China servers use the
            // oversea flow, and China servers open the pay-type dialog.
            if (PaymentUtil.isMomoPay("uniarchlife")) {
                PaymentUtil.parsePaymentInfo(
                    requireContext(),
                    PaymentUtil.PaymentData().apply {
                        tentId = "uniarchlife"
                        paymentId = productIdStr
                        momoPayCheck = false
                        price = productId.currentPrice
                    }
                )
                return
            } else if (PaymentUtil.isDzeesPay("uniarchlife")) {
                //海外支付
                startOverseaPay(productId)
            } else if (isChinaUrl) {
                showChoosePayTypePop(productId)
            } else {
                //海外版
                startOverseaPay(productId)
            }
            // This event is reported for every branch above except the early return.
            reportShowEvent("pay_click")
        } else {
            ToastUtils.showShort(R.string.payment_please_choose_time)
        }
    }

    /**
     * 选择商品购买.
     */
    private fun startOverseaPay(selectProduct: ProductBean) {
        // productType 1 starts a subscription purchase and any other type a one-time purchase.
        // This fragment is passed as the callback, so failures come back through onTrack.
        val productId = selectProduct.productId.toString()
        if (selectProduct.productType == 1) {
            mPayViewModel.startGoogleSubscription(productId, this)
        } else {
            mPayViewModel.startGooglePay(productId, this)
        }
    }
    // ============================ 生命周期及方法 ============================


    override fun getLayoutId(): Int {
        return R.layout.fragment_cloud_service
    }


    // The result arrives asynchronously through mTierListLiveData, and its observer rebuilds the
    // tabs.
    private fun getTierList() {
        mPayViewModel.getTierList()
    }

    // The result arrives asynchronously through PayViewModel.sUserInfo, which updates the
    // membership header.
    private fun getPlayInfo() {
        mPayViewModel.getUserVipPlanInfo()
    }

    // Sets up state and observers, then requests the user plan and tier list. The product lists
    // and the view model must exist before any observer can fire, because the tier-list observer
    // leads to onTabSelected.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Counts how many times this screen has been opened, stored in shared preferences under
        // this key.
        val key = "key_cloud_save_fragment_show_times"
        val showTimes = SPUtils.getInstance(context).getInt(key, 0)
        SPUtils.getInstance(context).put(key, showTimes + 1)
        // Registered here and unregistered in onDestroyView, so background events are reported
        // only while the view exists.
        AppUtils.registerAppStatusChangedListener(this, this)
        setSwipeEnable(false)
        commonAndSubProductList = ArrayList()
        upgradeProductList = ArrayList()
        mPayViewModel =
            ViewModelHelper.get<PayViewModel>(
                PayViewModel::class.java,
                this@CloudSaveFragment
            )
        mIsZh = LanguageUtils.isZhCn(context)
        cs_exchange_code.setOnClickListener {
            reportShowEvent("redeem_code")
            startActivity(Intent(requireContext(), ExchangeActivity::class.java))
        }
        cs_purchase_record.setOnClickListener {
            reportShowEvent("restore_purchase_record")
            jumpToPage(DetailVipFragment())
        }
        // When this stream emits true, the user plan and tier list are requested again.
        mPayViewModel.mGetFreeLiveData?.observe(viewLifecycleOwner, { show ->
            if (show) {
                getPlayInfo()
                getTierList()
            }
        })
        initTool(false)
        // sUserInfo is shared across screens, so the header reflects the latest user info from
        // anywhere in the app.
        PayViewModel.sUserInfo.observe(viewLifecycleOwner, { bean ->
            bean?.let {
                vip_title.text = bean.currentTierName
                //会员逻辑
                if (bean.vip) {
                    cs_purchase_record.visibility = View.VISIBLE
                    iv_background.setBackgroundResource(R.drawable.bg_vip)
                    cl_backgroud.setBackgroundColor(resources.getColor(R.color.vip_color_bg))
                    // An empty subTierList returns before initTool(true), so the toolbar keeps the
                    // colors it already had.
                    if (bean.subTierList == null || bean.subTierList.isEmpty()) {
                        return@observe
                    }
                    // With two or more sub tiers, the first two are shown as separate rows with
                    // their start-end dates. With exactly one, only its dates go into the first
                    // row, and the title stays at currentTierName.
                    if (bean.subTierList.size >= 2) {
                        vip_more_line.visibility = View.VISIBLE
                        vip_title1.visibility = View.VISIBLE
                        vip_content1.visibility = View.VISIBLE
                        vip_title.text = bean.subTierList[0].tierName
                        vip_content.text = "${TimeUtils.formatYearDaySecond(bean.subTierList[0].tierStartTime)}-${
                            TimeUtils.formatYearDaySecond(
                                bean.subTierList[0].tierEndTime
                            )
                        }"
                        vip_title1.text = bean.subTierList[1].tierName
                        vip_content1.text = "${TimeUtils.formatYearDaySecond(bean.subTierList[1].tierStartTime)}-${
                            TimeUtils.formatYearDaySecond(
                                bean.subTierList[1].tierEndTime
                            )
                        }"
                    } else {
                        vip_content.text = "${TimeUtils.formatYearDaySecond(bean.subTierList[0].tierStartTime)}-${
                            TimeUtils.formatYearDaySecond(
                                bean.subTierList[0].tierEndTime
                            )
                        }"
                    }
                    initTool(true)
                } else {
                    // For non-VIP users the title always ends up as tierName. The content line is
                    // cleared only when the tier has not been received.
                    initTool(false)
                    iv_background.setBackgroundResource(R.drawable.bg_common)
                    cl_backgroud.setBackgroundColor(resources.getColor(R.color.common_color_bg))
                    if (!bean.tierReceive) {
                        vip_title.text = getString(R.string.common_service)
                        vip_content.text = ""
                        vip_title.text = bean.tierName
                    } else {
                        vip_title.text = bean.tierName
                    }
                }
            }
        })
        // A LOADING state shows the loading dialog. Any other state, null included, hides it and
        // refreshes the user plan.
        mPayViewModel.mLocalQueryState.observe(viewLifecycleOwner, { purchases ->
            if (purchases?.first == RxViewModel.State.LOADING) {
                showLoadDialog()
            } else {
                dismissLoadDialog()
                mPayViewModel.getUserVipPlanInfo()
            }
        })
        // The listener is attached before tabs are added. TabLayout selects the first tab added to
        // an empty layout, which fires onTabSelected(0) and fills the products. The old tabs and
        // listeners are cleared first, so a reload does not stack listeners.
        mPayViewModel.mTierListLiveData?.observe(viewLifecycleOwner, { tierList ->
            mTierList = tierList
            tab_layout.removeAllTabs()
            tab_layout.clearOnTabSelectedListeners()
            tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    this@CloudSaveFragment.onTabSelected(tab.position)
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {

                }

                override fun onTabReselected(tab: TabLayout.Tab) {
                }

            })
            tierList.forEach {
                tab_layout.addTab(tab_layout.newTab().setText(it.subhead))
            }
        })
        // This pay-state stream is shared, so it can emit while the fragment is detached. The
        // context check skips those emissions.
        PayViewModel.mPayResultState.observe(viewLifecycleOwner, { info ->
            if (context == null) {
                return@observe
            }
            LogUtils.df(TAG, "pay state : %s", info)
            when (info.payState) {
                // States 1 and 4 count as success: they dismiss dialogs, show a toast and reload
                // both the plan and the tier list.
                1, 4 -> {
                    //支付成功
                    mLoadingHandler?.dismiss()
                    info.errorKey = "payment_pay_success"
                    reportPayResultEvent(info)
                    ToastUtils.showShort(R.string.payment_pay_success)
                    choosePayTypeDialog?.dismiss()
                    mPayViewModel.getUserVipPlanInfo()
                    getTierList()
                }
                3, 6 -> {
                    ToastUtils.showShort(R.string.payment_pay_failed)
                    info.errorKey = "payment_pay_failed"
                    reportPayResultEvent(info)
                }
                0 -> {
                    ToastUtils.showShort(R.string.payment_user_cancel)
                    info.errorKey = "payment_user_cancel"
                    reportPayResultEvent(info)
                }
                // States 8, 10, 14 and 15 return early and skip the final dismiss at the bottom,
                // so a loading dialog stays up until a later state falls through.
                8 -> {
                    //微信支付进入支付回调
                    mPayViewModel.getWeChatPayResult(activity)
                    return@observe
                }
                10 -> {
                    //谷歌支付进入支付回调
                    mPayViewModel.getGooglePayOrder(activity)
                    return@observe
                }
                13 -> {
                    reportPayResultEvent(info)
                }
                15 -> {
                    //谷歌本地购买成功
                    mPayViewModel.refreshGooglePayInfoWhenLocalPaySuccess(activity)
                    reportPayResultEvent(info)
                    return@observe
                }
                16 -> {
                    //微信本地购买成功
                    choosePayTypeDialog?.dismiss()
                    mPayViewModel.getUserVipPlanInfo()
                    reportPayResultEvent(info)
                }
                // State 14 opens a non-cancelable loading dialog. A later state that reaches the
                // end of this observer closes it.
                14 -> {
                    //google支付开始
                    mLoadingHandler = LoadingDialog(requireActivity())
                    mLoadingHandler?.setCancelable(false)
                    mLoadingHandler?.show()
                    return@observe
                }
                12 -> {
                    info.errorKey = "payment_product_already_paid"
                    ToastUtils.showShort(
                        getString(
                            R.string.payment_product_already_paid, AppUtils.getAppName()
                        )
                    )
                    reportPayResultEvent(info)
                }
                11 -> {
                    info.errorKey = "payment_product_not_exist"
                    ToastUtils.showShort(R.string.payment_product_not_exist)
                    reportPayResultEvent(info)
                }
            }
            // Every state that does not return early, unlisted ones included, closes the loading
            // dialog.
            mLoadingHandler?.dismiss()
        })
        // Once the descriptions arrive, the currently selected product's text is rendered. This
        // completes the request made by updateProductDesc.
        mPayViewModel.mProductDescLiveData.observe(viewLifecycleOwner, {
            it?.apply {
                getSelectedProduct()?.let {
                    updateProductDesc(it)
                }
            }
        })
        // The grid shows three description items per row from the shared tierDescribeList.
        rv_tier_desc.layoutManager = GridLayoutManager(context, 3)
        rv_tier_desc.adapter = TierDescAdapter(R.layout.item_tier_desc, tierDescribeList)
        tv_tc.setOnClickListener {
            var view = Intent(context, TierContrastActivity::class.java)
            view.putExtra("HIDE_BUY_BUTTON", true)
            context?.startActivity(view)
            reportShowEvent("details_introduction_click")
        }


        go_pay.setOnClickListener(this)

        getPlayInfo()
        getTierList()
        // For the momo channel, the payment info is parsed once on entry with momoPayCheck set to
        // true and no product. Purchases then go through the same call with a product id.
        if (PaymentUtil.isMomoPay("uniarchlife")) {
            PaymentUtil.parsePaymentInfo(requireContext(), PaymentUtil.PaymentData().apply {
                tentId = "uniarchlife"
                momoPayCheck = true
            })
        }
    }


    // Picks the VIP or common background color for the toolbar and status bar. It is called from
    // onViewCreated and from the user-info observer whenever the membership state changes.
    private fun initTool(isVip: Boolean) {
        var color: Int;
        if (isVip) {
            color = R.color.vip_color_bg
        } else {
            color = R.color.common_color_bg
        }
        (toolbar as MyToolBar).setTitle(getString(R.string.payment_cloud_save, "uniarchlife"))
            .setOnLeftClickListener({
                onDismiss()
            })
        (toolbar as MyToolBar).setTitle(getString(R.string.payment_cloud_save, "uniarchlife"))
            .setTitleColor(resources.getColor(R.color.white))
            .setOnLeftClickListener({
                reportShowEvent("back_click ")
                onDismiss()
            }).setLeftDrawable(R.mipmap.tnav_arrow_left)
            .setBackgroundColor(resources.getColor(color))
        // The status bar follows the toolbar color, and onDestroyView sets it back to white.
        StatusBarUtil.setStatusBarColor(activity, resources.getColor(color))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        AppUtils.unregisterAppStatusChangedListener(this)
        StatusBarUtil.setStatusBarColor(activity, Color.WHITE)
    }

    /*+
        显示国内付款方式.
     */
    private fun showChoosePayTypePop(selectProduct: ProductBean) {
        // With no attached activity, no dialog is shown.
        activity?.let {
            choosePayTypeDialog = ChoosePayTypeDialog(it, selectProduct, mPayViewModel)
            choosePayTypeDialog?.show()
        }
    }

    // Created when pay state 14 arrives and closed by the pay-result observer or its success
    // branch.
    private var mLoadingHandler: LoadingDialog? = null

    // ============================ 埋点 ============================

    /**
     * 选择直购页事件上报
     */
    private fun reportShowEvent(ent_way: String) {
        // Builds the subscription-page event from the base segmentation and records the action
        // name. When both a product and a tab are selected, it also records "tierSubhead-month",
        // or the upgrade label plus the month for upgrade products.
        val firstEventParams =
            TrackManager.get()
                .getSegmentation(TrackManager.EventPair.VIPSERVER_SUBSCRIPTION_SHOW)

        firstEventParams["end_way"] = ent_way
        val selectedProduct = getSelectedProduct()
        val tabLayout = tab_layout
        val selectedPosition = tabLayout.selectedTabPosition
        if (selectedProduct != null && selectedPosition != -1) {
            val tierBean = mTierList[selectedPosition]
            firstEventParams["selected_content"] =
                "${if (selectedProduct.productType != 2) tierBean.subhead else getString(
                    R.string.upgrage_to_plan, getUsingTire()?.subhead, tierBean.subhead
                )}-${selectedProduct.month}"
        }
        TrackManager.get()
            .reportEvent(firstEventParams)
    }

    /**
     * 购买结果上报事件
     */
    private fun reportPayResultEvent(info: AddxPayState) {
        // Reports a payment outcome and, for non-success results, a copy as an error event.
        // Product fields, the price, error details and order info are added only when a product is
        // currently selected.
        val secondEventParams =
            TrackManager.get()
                .getSegmentation(TrackManager.EventPair.VIPSERVER_SUBSCRIPTION_TOPAY_CLICK)
        val tabLayout = tab_layout
        val selectedPosition = tabLayout.selectedTabPosition
        // Pay state 1 maps to result 1, state 15 maps to 2, and every other state maps to 0.
        // Result 0 triggers the extra error event below.
        val payResult = when (info.payState) {
            1 -> 1
            15 -> 2
            else -> {
                0
            }
        }
        secondEventParams["pay_result"] = payResult
        // Pay types 1 to 3 map to fixed labels, and anything else to a fallback label.
        secondEventParams["pay_type"] =
            when (info.payType) {
                1 ->
                    "支付宝"
                2 ->
                    "微信"
                3 ->
                    "Android内购"
                else -> "unkonw"
            }
        val productId = info.productId
        val errorCode = info.errorInfo
        val errorMsg = info.errorDesc
        val selectedProduct = getSelectedProduct()
        selectedProduct?.apply {
            if (selectedPosition != -1) {
                val tierBean = mTierList[selectedPosition]
                secondEventParams["pay_content"] =
                    "${if (selectedProduct.productType != 2) tierBean.subhead else getString(
                        R.string.upgrage_to_plan, getUsingTire()?.subhead, tierBean.subhead
                    )}-${selectedProduct.month}"
            }
            // The price is recorded as currency followed by the current price, for example "$" and
            // "9.99" give "$9.99".
            secondEventParams["pay_price"] = "${selectedProduct.currency}${currentPrice}"
            secondEventParams["is_continuous_subscription"] = selectedProduct.productType == 1
            productId?.apply {
                secondEventParams["product_id"] = productId
            }
            errorCode?.apply {
                secondEventParams["error_code"] = this
            }
            errorMsg?.apply {
                secondEventParams["error_info"] = this
            }
            // A missing errorKey or orderInfo is recorded as the text "null" rather than omitted.
            secondEventParams["error_key"] = info.errorKey ?: "null"
            secondEventParams["order_info"] = info.orderInfo ?: "null"
        }
        TrackManager.get()
            .reportEvent(secondEventParams)
        // The error event copies every field of the result event except pay_result.
        if (payResult == 0) {
            val thirdEventParams =
                TrackManager.get()
                    .copySegmentation(
                        secondEventParams,
                        TrackManager.EventPair.VIPSERVER_SUBSCRIPTION_TOPAY_ERROR
                    )
            thirdEventParams.remove("pay_result")
            TrackManager.get()
                .reportEvent(thirdEventParams)
        }
    }

    // The back action is reported before the base class handles it, so the event is sent even if
    // the fragment closes.
    override fun onBackPressed(): Boolean {
        reportShowEvent("back_click ")
        return super.onBackPressed()
    }

    override fun onForeground() {
    }

    // Called through the app-status listener registered in onViewCreated when the app goes to the
    // background.
    override fun onBackground() {
        reportShowEvent("to_background")
    }

}
