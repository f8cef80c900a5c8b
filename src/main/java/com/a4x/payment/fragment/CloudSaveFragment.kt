/*
 * Lets the user browse cloud-storage subscription tiers and pick a product to buy or claim.
 * initView asks PayManager for tiers and product descriptions, and the result goes through
 * setProductsListUI into buildTabs, which draws one overlapping tab per tier. Selecting a tab runs
 * onTabSelected, which fills two check containers whose row positions mirror
 * commonAndSubProductList and upgradeProductList. The checked row drives the pay button text and
 * the legal text in setDescAndPayButton, and go_pay either starts the purchase flow or claims the
 * free bird tier. mTierList must be assigned before any tab index is resolved against it.
 */
package com.a4x.payment.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.a4x.payment.R
import com.a4x.payment.fragment.adapter.TierDescAdapter
import com.a4x.payment.PayFlowHelper
import com.a4x.paymentcore.PayManager
import com.a4x.paymentcore.ResultProductList
import com.a4x.paymentcore.track.PaymentTrack
import com.belvovia.common.utils.Utils
import com.belvovia.common.utils.Logger
import com.belvovia.common.utils.DensityUtils
import com.belvovia.common.utils.StringUtils
import com.ai.addx.model.ProductBean
import com.ai.addx.model.response.ProductDescReponse
import com.ai.addx.model.response.TierListResponseV2.DataBean.TierBean
import com.ai.addx.model.response.cloudsave.UserVipResponse
import com.ai.addxbase.AccountVipManager
import com.ai.addxbase.AppConfigHolder
import com.ai.addxbase.UserVipStore
import com.ai.addxbase.vipTierId2String
import com.ai.addxbase.mvvm.BaseActivity
import com.ai.addxbase.mvvm.WebViewActivity
import com.ai.addxbase.util.AppFuntionHelper
import com.ai.addxbase.util.UiThread
import com.ai.addxbase.util.ToastUtils
import com.ai.addxbase.util.DateFormatUtil
import com.ai.addxbase.view.CommonSettingItemView
import com.ai.guard.vicohome.TierContrastActivity
import com.ai.guard.vicohome.utils.AppUrlManager
import com.ai.guard.vicohome.weiget.view.CheckLinearLayoutContainer
import com.belvovia.common.utils.PaymentUtil
import com.alibaba.fastjson.JSON
import com.base.resmodule.view.MyToolBar
import com.bumptech.glide.Glide
import kotlinx.coroutines.launch

/**
 * Runs as an activity through BaseActivity and also listens for app foreground and background
 * changes, which it registers in initView and unregisters in onDestroy.
 */
class CloudSaveFragment : BaseActivity(), View.OnClickListener, Utils.OnAppStatusChangedListener {

    /**
     * Receives the position of a tab; buildTabs turns that position into a tier by indexing
     * mTierList when the tab is clicked.
     */
    fun interface OnTabClickListener {
        fun onClick(i: Int)
    }

    companion object {

        /**
         * Reports the page event with "other" when from is null, but only a non-null from is put
         * into the intent as payment_page_from.
         */
        fun buildIntent(activity: Activity, from: String? = null): Intent {
            PaymentTrack.reportPageEvent(from ?: "other")
            val intent = Intent(activity, CloudSaveFragment::class.java)
            from?.let {
                intent.putExtra("payment_page_from", from)
            }
            return intent
        }
    }

    /**
     * Copy of the loaded flag from the last setProductsListUI call; onClick reuses it when it
     * moves a user who is not a VIP to tab 1.
     */
    private var mIsProductInfoIsLoaded = false

    /**
     * 商品的描述信息，包括权益，隐私声明信息等。不在套餐列表里面。
     */
    private var productsDescData: ProductDescReponse.DataBean? = null
    /**
     * The tab that is highlighted now. setTabItemUi restores the old one's normal look, and a
     * tab's click handler does nothing if it is already this view.
     */
    private var selectTextView: TextView? = null

    /**
     * Set by onTabSelected even when product info failed to load; setDescAndPayButton reads it for
     * the bird-received check and the description text.
     */
    private var mSelectedTierBean: TierBean? = null
    /**
     * Assigned only in setProductsListUI; tab tags and OnTabClickListener positions index into it.
     */
    private lateinit var mTierList: List<TierBean>

    /**
     * Read once when the object is built; initView passes its negation as the second argument of
     * queryProductsAndDesc.
     */
    private val isChinaNode = AppFuntionHelper.isChinaPay()

    /**
     * In China-pay mode the tab offset and both tab heights resolve to 0; otherwise they come from
     * I18nUtils constants. Each lazy value is computed on first use, which is the first buildTabs
     * or setTabItemUi call.
     */
    private val singleOffsetDelegate = lazy {
        if (AppFuntionHelper.isChinaPay()) 0 else I18nUtils.I18nConstant.CLOUD_SAVE_TAG_PLAN_OFFSET_FOR_SIZE
    }
    private val singleOffset by singleOffsetDelegate
    private val singleHeightDelegate = lazy {
        if (AppFuntionHelper.isChinaPay()) 0 else I18nUtils.I18nConstant.CLOUD_SAVE_TAG_PLAN_HEIGHT
    }
    private val singleHeight by singleHeightDelegate

    private val singleSelectHeightDelegate = lazy {
        if (AppFuntionHelper.isChinaPay()) 0 else I18nUtils.I18nConstant.CLOUD_SAVE_TAG_PLAN_SELECTED_HEIGHT
    }
    private val singleSelectHeight by singleSelectHeightDelegate

    /**
     * Lazy, so the screen width is read from the activity on first use rather than while the
     * object is being built; buildTabs uses it to size tabs and setTabItemUi uses it to centre
     * them.
     */
    private val screentWidthDelegate = lazy {
        DensityUtils.getScreenWidth(this)
    }
    private val screentWidth by screentWidthDelegate
    /**
     * Row i of llContainerCommonAndSub shows element i of this list, and row i of
     * llContainerUpgrade shows element i of upgradeProductList, so container checkedIndex values
     * index straight into them. Both lists are cleared and refilled on every loaded onTabSelected.
     */
    private var commonAndSubProductList: ArrayList<ProductBean> = arrayListOf()
    private var upgradeProductList: ArrayList<ProductBean> = arrayListOf()

    /**
     * Defaults to false when the intent lacks need_jump_ai_bird; when true, buildTabs opens the
     * bird tier before any other rule.
     */
    private val needJumpAiBirdItemDelegate = lazy {
        intent.getBooleanExtra(
            "need_jump_ai_bird",
            false
        )
    }
    private val needJumpAiBirdItem by needJumpAiBirdItemDelegate

    /**
     * TierDescAdapter holds this same instance from initView, so onTabSelected changes it in place
     * and then notifies; assigning a new list would leave the grid showing stale rows.
     */
    private var tierDescribeList: ArrayList<TierBean.TierDescribeListBean> =
        arrayListOf()

    /**
     * A null list is ignored and the previous tiers stay. The failure path passes an empty list
     * with false, so buildTabs shows cloud_error_msg and setCheckTabAndData(0) returns early
     * because there are no tabs.
     */
    private fun setProductsListUI(
        productList: List<TierBean>?,
        isProductInfoIsLoaded: Boolean
    ) {
        if (productList == null) {
            return
        }
        this.mTierList = productList
        this.mIsProductInfoIsLoaded = isProductInfoIsLoaded
        // Only ever made visible here; nothing in this method hides it again.
        if (isUserVip()) {
            findViewById<TextView>(R.id.vip_more_detail).visibility = View.VISIBLE
        }
        // Posted to the tab group so buildTabs runs from the message queue after the current
        // layout work.
        findViewById<FrameLayout>(R.id.tab_group).post {
            buildTabs(productList, isProductInfoIsLoaded)
        }
    }

    /**
     * Called from initView and again by setVipCardUi on every VIP change, so the toolbar setup is
     * reapplied each time. The back arrow reports back_click before finishing.
     */
    private fun initTool() {
        findViewById<MyToolBar>(R.id.toolbar)
            .setTitle(AppConfigHolder.resConfig(R.string.payment_cloud_save).configAppName())
            .setTitleColor(resources.getColor(R.color.white))
            .setOnLeftClickListener {
                reportShowEvent("back_click")
                finish()
            }
            .setStatusBarColorWhenFullScreen(activity)
            .setLeftDrawable(R.mipmap.tnav_arrow_left)
            .setBackgroundColor(-13489882)
    }

    /**
     * Reads UserVipStore on every call, so each check sees the stored state at that moment.
     */
    private fun isUserVip(): Boolean {
        return UserVipStore.getInstance(this).isUserVip()
    }

    /**
     * Fed by vipChangeListener with the account's VIP data; null leaves the card unchanged. An
     * endTime below 1000 blanks the expiry line, and any other value is formatted as the expiry
     * date. The background depends on info.vip.
     */
    private fun setVipCardUi(info: UserVipResponse.DataBean?) {
        if (info == null) {
            return
        }
        findViewById<TextView>(R.id.vip_title).text =
            vipTierId2String(info.tierId)
        if (info.endTime < 1000L) {
            findViewById<TextView>(R.id.vip_content).text =
                ""
        } else {
            findViewById<TextView>(R.id.vip_content).text =
                AppConfigHolder.resConfig(R.string.expiry_date)
                    .configWith(
                        DateFormatUtil.formatYearDaySecond(
                            info.endTime
                        )
                    )
        }
        if (info.vip) {
            findViewById<ConstraintLayout>(R.id.iv_background)
                .setBackgroundResource(R.drawable.bg_vip)
            initTool()
        } else {
            initTool()
            findViewById<ConstraintLayout>(R.id.iv_background)
                .setBackgroundResource(R.drawable.bg_payment_common_top)
            findViewById<TextView>(R.id.vip_title).text =
                vipTierId2String(info.tierId)
        }
    }

    /**
     * Adds one product row to the given container. Callers swap the last two arguments: common
     * rows pass the month as productCategory and the tier subhead as topText, while upgrade rows
     * pass the upgrade label as productCategory and the month as topText. In normal rows
     * productCategory goes to top_text and topText to item_categray.
     */
    @SuppressLint("InflateParams")
    private fun addProductItem(
        checkLinearLayout: CheckLinearLayoutContainer,
        item: ProductBean,
        currTier: TierBean,
        productCategory: String,
        topText: String
    ) {
        Logger.d(TAG, "set Item Bean ${JSON.toJSONString(item)}")
        // Inflated with no parent, so the layout params below are set by hand.
        val productView =
            LayoutInflater.from(context).inflate(R.layout.item_product_desc, null)
        productView.layoutParams =
            LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT
            )
        // Free bird row: the price uses a 19-unit text size and shows the finished text once the
        // tier's bird offer has been received. The currency is not filled in on this branch.
        if (currTier.birdFreeItemExit() && item.localCurrentFreeBirdItem) {
            //如果是可以领取免费鸟粉的套餐或者-》免费
            productView.findViewById<TextView>(R.id.top_text).text = topText
            productView.findViewById<TextView>(R.id.price).textSize = 19F
            if (currTier.birdReceived()) {
                productView.findViewById<TextView>(R.id.price)
                    .setText(R.string.bird_fans_free_plan_price_finish)
            }
            productView.findViewById<TextView>(R.id.item_categray).text =
                AppConfigHolder.string(R.string.bird_fans_free_plan_title)

        } else {
            productView.findViewById<TextView>(R.id.top_text).text = productCategory
            productView.findViewById<TextView>(R.id.price_unit).text = item.currency
            productView.findViewById<TextView>(R.id.price).text = item.getCurrentPrice()
            productView.findViewById<TextView>(R.id.item_categray).text = topText
        }
        checkLinearLayout.addView(productView)
        // Checks by row position in the container. The free product check runs second, after
        // the default product check.
        if (currTier.defaultProductId == item.productId) {
            checkLinearLayout.check(checkLinearLayout.childCount - 1)
        }
        if (currTier.localFreeProductId == item.productId) {
            checkLinearLayout.check(checkLinearLayout.childCount - 1)
        }
    }

    /**
     * Draws each tier as an overlapping text tab inside the FrameLayout, then picks one tab to
     * open. With more than three tiers, 3.3 tab widths fit the screen; otherwise the tabs share it
     * evenly. Each tab is widened by singleOffset and shifted left by half of it, so neighbours
     * overlap by singleOffset. For example, a width of 1080, 5 tiers and an offset of 20 give
     * singleWidth ≈ 327.3, an item width ≈ 347.3 and tab 2 starting at ≈ 644.5.
     */
    private fun buildTabs(
        productList: List<TierBean>,
        isProductInfoIsLoaded: Boolean,
    ) {
        findViewById<FrameLayout>(R.id.tab_group).removeAllViews()
        var index = 0
        var currentCheckIndex = 0
        var hasFoundBirdHint = false
        var hasFoundFreeRecommend = false
        // Holds the last bird tier found, because later matches overwrite it; currentCheckIndex
        // likewise holds the last tier with a free recommended sub-product.
        var birdItemIndex = 0
        val productCount = productList.size
        if (isProductInfoIsLoaded) {
            findViewById<TextView>(R.id.cloud_error_msg).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.cloud_error_msg).visibility = View.VISIBLE
        }
        for (tierBean in productList) {
            val i = index
            index++
            if (tierBean.currentBirdType()) {
                hasFoundBirdHint = true
                birdItemIndex = i
            }
            // The free recommendation is only looked for when product info loaded, so a failed
            // load never selects by it.
            if (tierBean.haveFreeProduct() && isProductInfoIsLoaded) {
                tierBean.subProductList?.let {
                    for (bean in it) {
                        if (bean.localCurrentFreeRecommand) {
                            currentCheckIndex = i
                            hasFoundFreeRecommend = true
                        }
                    }
                }
            }
            val listener = OnTabClickListener {
                onTabSelected(mTierList[it], isProductInfoIsLoaded)
            }
            val dp = if (productCount <= 3) productCount.toFloat() else 3.3f
            val singleWidth = screentWidth / dp
            val singleItemWidth = singleWidth + singleOffset
            val halfOffset = (singleItemWidth - singleWidth) / 2f

            val item = AppCompatTextView(context)
            item.setPadding(singleOffset, 0, singleOffset, 0)
            item.setAutoSizeTextTypeUniformWithConfiguration(10, 14, 1, 2)
            // setCheckTabAndData finds a tab by comparing this tag with the wanted index.
            item.tag = i
            item.text = tierBean.getSubhead()
            item.gravity = Gravity.CENTER
            item.setTextColor(0xff666666.toInt())
            item.setBackgroundResource(R.drawable.ic_normal_card_bg_gray_layer)
            val itemLayoutParams = FrameLayout.LayoutParams(
                singleItemWidth.toInt(), singleHeight
            )
            itemLayoutParams.gravity = Gravity.BOTTOM or Gravity.START
            itemLayoutParams.marginStart =
                (i * singleWidth - halfOffset).toInt()
            // index was already incremented, so this is true only for the last tier. The negative
            // end margin mirrors the first tab's negative start, so the frame measures exactly
            // productCount * singleWidth.
            if (productCount == index) {
                itemLayoutParams.marginEnd =
                    (-halfOffset).toInt()
            }
            item.layoutParams = itemLayoutParams
            // Clicking the tab that is already selected does nothing; any other tab is restyled
            // with animation and then shown through onTabSelected.
            item.setOnClickListener { view: View ->
                if (selectTextView != view) {
                    setTabItemUi(view as TextView, true)
                    listener.onClick(i)
                }
            }
            findViewById<FrameLayout>(R.id.tab_group).addView(item)
        }
        // Priority order: the requested bird tier, then the tier with a free recommendation, then
        // the fallback.
        if (needJumpAiBirdItem && hasFoundBirdHint) {
            setCheckTabAndData(birdItemIndex, isProductInfoIsLoaded)
        } else if (hasFoundFreeRecommend) {
            setCheckTabAndData(currentCheckIndex, isProductInfoIsLoaded)
        } else {
            // the bird tab sits at index 1 when present, otherwise the first tab
            setCheckTabAndData(if (hasFoundBirdHint) 1 else 0, isProductInfoIsLoaded)
        }
    }

    /**
     * An index at or past the tab count returns without changing anything. The highlight is posted
     * so it runs after the tab has a layout position for the scroll. onTabSelected runs at once,
     * before that posted highlight.
     */
    private fun setCheckTabAndData(index: Int, isProductInfoIsLoaded: Boolean) {
        Logger.d(TAG, "setCheckTabAndData index:$index ,loaded :$isProductInfoIsLoaded")
        if (index + 1 > findViewById<FrameLayout>(R.id.tab_group).childCount) {
            return
        }
        val tabGroup = findViewById<FrameLayout>(R.id.tab_group)
        for (i in 0 until tabGroup.childCount) {
            val childAt = tabGroup.getChildAt(i)
            if (childAt.tag == index) {
                childAt.post {
                    setTabItemUi(childAt as TextView, isAnimator = false)
                }
                break
            }
        }
        onTabSelected(mTierList[index], isProductInfoIsLoaded)
    }

    /**
     * Styles view as selected and restores the previous selection. The transition must begin
     * before the height change for that change to animate over 200 ms.
     */
    private fun setTabItemUi(view: TextView, isAnimator: Boolean) {
        if (isAnimator) {
            TransitionManager.beginDelayedTransition(
                findViewById(R.id.tab_group),
                AutoTransition().apply {
                    duration = 200
                })
        }
        val left = view.left
        // pivotX defaults to the view's centre, so this centres the tab on screen. For example,
        // left 644, width 347 and a screen width of 1080 give 644 + 173.5 - 540 ≈ 277.
        findViewById<HorizontalScrollView>(R.id.tab_group_scroll).smoothScrollTo(
            (view.pivotX - screentWidth / 2f + left).toInt(), 0
        )
        view.setTextColor(0xff333333.toInt())
        view.setBackgroundResource(R.drawable.ic_select_card_bg_white)
        view.typeface = Typeface.DEFAULT_BOLD
        val layoutParams = (view.layoutParams as FrameLayout.LayoutParams)
        layoutParams.height = singleSelectHeight
        view.setLayoutParams(layoutParams)
        // Brought to the front after layout, so the taller selected tab draws over the neighbours
        // it overlaps.
        view.post {
            view.bringToFront()
        }
        selectTextView?.takeIf { it != view }?.let {
            val layoutParams = it.layoutParams as FrameLayout.LayoutParams
            layoutParams.height = singleHeight
            //将当前选中置成未选中的状态。
            it.layoutParams = layoutParams
            it.typeface = Typeface.DEFAULT
            it.setTextColor(0xff666666.toInt())
            it.setBackgroundResource(R.drawable.ic_normal_card_bg_gray_layer)
        }
        selectTextView = view
    }


    /**
     * Sends the subscription-page event with the id of the checked product, or "none" when no row
     * is checked in either container.
     */
    private fun reportShowEvent(endWay: String) {
        PaymentTrack.Event("vipServer_subscription_show")
            .with("end_way", endWay)
            .with(
                "selected_content",
                if (getSelectedProduct() != null) getSelectedProduct()!!.productId else "none"
            ).report()
    }

    /**
     * Kept in a field so onDestroy can remove the same instance that initView added.
     */
    private val vipChangeListener =
        AccountVipManager.ChangeListener { account -> setVipCardUi(account) }


    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.go_pay -> {
                // A free bird product claims the tier on the server for VIP users, sends other
                // users to tab 1, and any other product starts the normal pay flow. With nothing
                // checked, the user is asked to choose a product.
                getSelectedProduct()?.let { product ->
                    if (product.localCurrentFreeBirdItem) {
                        if (isUserVip()) {
                            product.localCurrentTierUid?.let {
                                if (it.isNotEmpty()) {
                                    // Runs in the lifecycle scope. It shows a loading dialog, sets
                                    // the tier, then queries VIP info again: a non-null result
                                    // shows success and finishes, while a null result or any
                                    // exception shows the failure toast. The finally block always
                                    // hides the dialog.
                                    lifecycleScope.launch {
                                        context?.let { context ->
                                            try {
                                                showLoadingDialog()
                                                VicoServer.setTier(it, 2)
                                                AccountVipManager.queryVipInfoV2Suspend()?.let {
                                                    ToastUtils.showShort(R.string.app_update_success)
                                                    finish()
                                                } ?: kotlin.run {
                                                    ToastUtils.showShort(R.string.payment_pay_failed_totally)
                                                }
                                            } catch (e: Exception) {
                                                ToastUtils.showShort(R.string.payment_pay_failed_totally)
                                            } finally {
                                                hideLoadingDialog()
                                            }

                                        }
                                    }
                                } else {
                                    ToastUtils.showShort(R.string.payment_pay_failed_totally)
                                }
                            } ?: kotlin.run {
                                ToastUtils.showShort(R.string.payment_pay_failed_totally)
                            }
                        } else {
                            Logger.d(TAG, "bird tabIndex : ${1}")
                            setCheckTabAndData(1, mIsProductInfoIsLoaded)
                        }
                    } else {
                        // Purchase starts before the pay_click event is reported.
                        PayFlowHelper.startListPayNormal(this, product)
                        reportShowEvent("pay_click")
                    }
                } ?: run {
                    ToastUtils.showShort(R.string.payment_please_choose_time)
                }
            }
            // Opens the tier comparison screen with its buy button hidden.
            R.id.tv_tc -> {
                val intent = Intent(context, TierContrastActivity::class.java)
                intent.putExtra("HIDE_BUY_BUTTON", true)
                context?.startActivity(intent)
                reportShowEvent("details_introduction_click")
            }
            R.id.vip_more_detail -> {
                jumpToPage(VipServiceFragment())
            }
            R.id.cs_purchase_record -> {
                reportShowEvent("restore_purchase_record")
                jumpToPage(DetailVipFragment())
            }
            else -> {}
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_cloud_service
    }

    /**
     * Order: registers app status and VIP listeners, builds the toolbar, shows loading, then
     * starts the product query whose callback resumes in lifecycleScope. The description grid
     * adapter is attached to tierDescribeList right away, so later tab changes only need to notify
     * it.
     */
    @SuppressLint("InflateParams", "StringFormatInvalid", "ResourceType")
    override fun initView() {
        UiThread.registerAppStatusChangedListener(this, this)
        initTool()
        AccountVipManager.get().addVipChangeListener(vipChangeListener, true)
        showLoadingDialog()
        PayManager.get().queryProductsAndDesc(
            this,
            !isChinaNode,
            0
        ) { result ->
            lifecycleScope.launch {
                // On success the result is cast to ResultProductList. Its Google-product flag
                // becomes the loaded flag, and the description data is stored before tabs are
                // built.
                if (result.success) {
                    val result1 = result as ResultProductList
                    productsDescData = result.productDesDate
                    setProductsListUI(
                        result1.productList,
                        result1.isQueryGoogleProduct
                    )
                } else { //这里说明是失败的
                    setProductsListUI(
                        mutableListOf(),
                        false
                    )
                }
            }
        }
        AccountVipManager.get().queryVipInfoAutoCancel(this)
        PayManager.get().dealUnPurchasedGooglePay(this)
        findViewById<RecyclerView>(R.id.rv_tier_desc).layoutManager =
            GridLayoutManager(context, 3)
        val adapter = TierDescAdapter(R.layout.item_tier_desc, tierDescribeList)
        findViewById<RecyclerView>(R.id.rv_tier_desc).adapter = adapter

        findViewById<TextView>(R.id.tv_tc).setOnClickListener(this)
        findViewById<TextView>(R.id.go_pay).setOnClickListener(this)
        findViewById<TextView>(R.id.vip_more_detail).setOnClickListener(this)
        findViewById<CommonSettingItemView>(R.id.cs_purchase_record).setOnClickListener(this)
        if (PaymentUtil.isMomoPay()) {
            val data = PaymentUtil.PaymentData()
            data.momoPayCheck = true
            PaymentUtil.parsePaymentInfo(this, data)
        }
    }

    /**
     * When product info did not load, only the tier description part at the end runs and the
     * product containers are left as they were. Otherwise it switches between the bird and normal
     * layouts, rebuilds both product containers and makes sure some row is checked.
     */
    private fun onTabSelected(tierBean: TierBean, isProductInfoIsLoaded: Boolean = true) {
        mSelectedTierBean = tierBean
        if (isProductInfoIsLoaded) {
            var currentBirdType = tierBean.currentBirdType()
            if (currentBirdType) {
                findViewById<LinearLayout>(R.id.bird_item_container).visibility =
                    View.VISIBLE
                findViewById<TextView>(R.id.item_bird_bottom_desc).visibility =
                    View.VISIBLE
                findViewById<LinearLayout>(R.id.normal_item_container).visibility =
                    View.GONE
                val supportDeviceList = tierBean.supportDeviceList
                // Cleared before refilling so that switching tabs doesn't stack device rows from
                // the earlier bird tier.
                findViewById<LinearLayoutCompat>(R.id.bird_support_device).removeAllViews()
                if (supportDeviceList != null) {
                    for (deviceTmp in supportDeviceList) {
                        val device = LayoutInflater.from(this)
                            .inflate(R.layout.item_cloud_save_bird_support_device, null, false)
                        Glide.with(this)
                            .load(deviceTmp.getIcon())
                            .placeholder(R.mipmap.ic_camera_place_holder_big)
                            .into(device.findViewById<ImageView>(R.id.bird_support_device_icon))
                        device.findViewById<TextView>(R.id.bird_support_device_name).text =
                            deviceTmp.deviceName
                        findViewById<LinearLayoutCompat>(R.id.bird_support_device).addView(device)
                    }
                }
            } else {
                findViewById<LinearLayout>(R.id.normal_item_container).visibility =
                    View.VISIBLE
                findViewById<LinearLayout>(R.id.bird_item_container).visibility =
                    View.GONE
                findViewById<TextView>(R.id.item_bird_bottom_desc).visibility =
                    View.GONE
            }
            commonAndSubProductList.clear()
            if (tierBean.commomProductList != null) {
                commonAndSubProductList.addAll(tierBean.commomProductList)
            }
            if (tierBean.subProductList != null) {
                commonAndSubProductList.addAll(tierBean.subProductList)
            }
            if (commonAndSubProductList.size > 1) {
                commonAndSubProductList.sortWith { _, _ -> 0 }
            }
            findViewById<CheckLinearLayoutContainer>(R.id.llContainerCommonAndSub).visibility =
                if (commonAndSubProductList.isEmpty()) View.GONE
                else View.VISIBLE
            // Cleared and emptied before new rows are added; the listener is installed before
            // addProductItem runs its check calls.
            findViewById<CheckLinearLayoutContainer>(R.id.llContainerCommonAndSub).clearCheck()
            findViewById<CheckLinearLayoutContainer>(R.id.llContainerCommonAndSub).removeAllViews()
            findViewById<CheckLinearLayoutContainer>(R.id.llContainerCommonAndSub)
                .setOnCheckedChangeListener { i, view ->
                    findViewById<CheckLinearLayoutContainer>(R.id.llContainerUpgrade).clearCheck()
                    setDescAndPayButton(
                        commonAndSubProductList[i]
                    )
                }
            findViewById<LinearLayout>(R.id.pay_item_root).visibility = View.VISIBLE
            upgradeProductList.clear()
            if (tierBean.upgradeProductList != null) {
                upgradeProductList.addAll(tierBean.upgradeProductList)
            }
            if (upgradeProductList.size > 1) {
                upgradeProductList.sortWith { _, _ -> 0 }
            }
            findViewById<CheckLinearLayoutContainer>(R.id.llContainerUpgrade).visibility =
                (if (upgradeProductList.isNotEmpty()) View.VISIBLE else View.GONE)
            findViewById<CheckLinearLayoutContainer>(R.id.llContainerUpgrade).clearCheck()
            findViewById<CheckLinearLayoutContainer>(R.id.llContainerUpgrade).removeAllViews()
            findViewById<CheckLinearLayoutContainer>(R.id.llContainerUpgrade)
                .setOnCheckedChangeListener { i, view ->
                    findViewById<CheckLinearLayoutContainer>(R.id.llContainerCommonAndSub).clearCheck()
                    setDescAndPayButton(
                        upgradeProductList[i]
                    )
                }
            for (item in commonAndSubProductList) {
                addProductItem(
                    findViewById(R.id.llContainerCommonAndSub),
                    item,
                    tierBean,
                    item.getMonth(),
                    tierBean.getSubhead()
                )
            }
            for (item in upgradeProductList) {
                addProductItem(
                    findViewById(R.id.llContainerUpgrade),
                    item,
                    tierBean,
                    getString(
                        R.string.upgrage_to_plan,
                        getUsingTire()?.getSubhead(), tierBean.getSubhead()
                    ),
                    item.getMonth()
                )
            }
            //兼容判断一下
            if (findViewById<CheckLinearLayoutContainer>(R.id.llContainerCommonAndSub).checkedIndex == -1 && findViewById<CheckLinearLayoutContainer>(
                    R.id.llContainerUpgrade
                ).checkedIndex == -1
            ) {
                findViewById<CheckLinearLayoutContainer>(R.id.llContainerCommonAndSub).check(0)
            }
        }
        tierDescribeList.clear()
        // The last description entry becomes the tv_tc label and is removed from the grid. For
        // example, 4 entries give a grid of 3 with tv_tc labelled from the 4th. With no entries
        // the grid empties and tv_tc keeps its old text.
        if (!tierBean.getTierDescribeList().isNullOrEmpty()) {
            tierDescribeList.addAll(tierBean.getTierDescribeList())
            findViewById<TextView>(R.id.tv_tc).text =
                tierDescribeList[tierDescribeList.lastIndex].title
            tierDescribeList.removeAt(tierDescribeList.lastIndex)
        }
        findViewById<RecyclerView>(R.id.rv_tier_desc).adapter?.notifyDataSetChanged()
    }

    /**
     * Label priority: free bird item, then free trial recommendation, then subscribe. The button
     * is disabled only for a free bird item on an already-received tier while the user is a VIP.
     */
    private fun setDescAndPayButton(bean: ProductBean) {
        if (bean.localCurrentFreeBirdItem) {
            findViewById<TextView>(R.id.go_pay).setText(if (isUserVip()) R.string.get_free else R.string.get_awareness_first_bt)
        } else if (bean.localCurrentFreeRecommand) {
            findViewById<TextView>(R.id.go_pay).setText(R.string.free_trial_btn_long)
        } else {
            findViewById<TextView>(R.id.go_pay).setText(R.string.vip_subscribe_now)
        }
        //鸟粉已经领取过的直接禁用
        findViewById<TextView>(R.id.go_pay).isEnabled = !(bean.localCurrentFreeBirdItem && mSelectedTierBean?.birdReceived() == true && isUserVip())

        productsDescData?.let {
            // If no description text can be built, the method returns and the earlier product_desc
            // content and visibility stay as they were.
            val descText: String =
                PayFlowHelper.buildVipListDescText(bean, it, getUsingTire(), mSelectedTierBean)
                    ?: return
            findViewById<TextView>(R.id.product_desc).visibility = View.VISIBLE
            val descView = findViewById<TextView>(R.id.product_desc)
            descView.movementMethod =
                LinkMovementMethod.getInstance()
            descView.highlightColor =
                Color.TRANSPARENT
            // Only the privacy-policy part of the text is clickable; it opens the policy page in
            // WebViewActivity and reports statement_link_click.
            descView.text = StringUtils.getSingleSpan(
                descText,
                getString(R.string.privacy_policy),
                descView.resources
                    .getColor(R.color.theme_color)
            ) {
                WebViewActivity.start(
                    descView.context,
                    AppUrlManager.getInstance().privacyPolicy,
                    getString(R.string.privacy_policy)
                )
                reportShowEvent("statement_link_click")
            }
        }
    }

    /**
     * The common and subscription container wins when both have a checked row. The checked index
     * maps into the matching list, and null means nothing is checked.
     */
    private fun getSelectedProduct(): ProductBean? {
        var selectedIndex: ProductBean? = null
        findViewById<CheckLinearLayoutContainer>(R.id.llContainerCommonAndSub)?.let {
            if (findViewById<CheckLinearLayoutContainer>(R.id.llContainerCommonAndSub).checkedIndex != -1) {
                selectedIndex = commonAndSubProductList[findViewById<CheckLinearLayoutContainer>(
                    R.id.llContainerCommonAndSub
                ).checkedIndex]
            } else if (findViewById<CheckLinearLayoutContainer>(R.id.llContainerUpgrade).checkedIndex != -1) {
                selectedIndex = upgradeProductList[findViewById<CheckLinearLayoutContainer>(
                    R.id.llContainerUpgrade
                ).checkedIndex]
            }
        }
        return selectedIndex
    }

    /**
     * Finds the user's current tier among the loaded tiers by the cached tierId; a tierId of 0, no
     * cached info or no match gives null.
     */
    fun getUsingTire(): TierBean? {
        val vipInfo = AccountVipManager.get().cacheVipInfo
        if (vipInfo != null && vipInfo.tierId != 0) {
            if (mTierList.isNotEmpty()) {
                for (tierBean in mTierList) {
                    if (tierBean.getId() == vipInfo.tierId) {
                        return tierBean
                    }
                }
            }
        }
        return null
    }

    override fun onForeground() {
    }

    /**
     * Reports the same back_click event as the toolbar arrow before handing the result back to
     * BaseActivity.
     */
    override fun clickBackButton(): Boolean {
        reportShowEvent("back_click")
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes both registrations made in initView.
        UiThread.unregisterAppStatusChangedListener(this)
        AccountVipManager.get().removeVipChangeListener(vipChangeListener)
    }

    /**
     * Reports to_background each time the app moves to the background while this screen is
     * registered.
     */
    override fun onBackground() {
        reportShowEvent("to_background")
    }
}
