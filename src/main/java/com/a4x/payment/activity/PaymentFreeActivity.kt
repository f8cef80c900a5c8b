/*
 * Runs a subscription guide screen: it builds carousel pages from intent extras, shows them in a
 * ViewPager that advances by itself every 3 seconds, and offers one buy button. On the China pay
 * path the button claims a free plan through a network call; on every other path it starts a
 * Google purchase through PayManager. Either outcome goes to payResult, which reports a tracking
 * event and shows a result dialog. Tracking events share subscriptionCount, reportEnterTime,
 * cardShowNums and mEnterSource. The auto-scroll timer is a single dotRunnable posted on the
 * pager, which touches pause and resume.
 */
package com.a4x.payment.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.a4x.payment.R
import com.a4x.payment.fragment.VipContrastFragment
import com.a4x.payment.helper.PayTextResolver
import com.a4x.paymentcore.PayManager
import com.a4x.paymentcore.PayType
import com.a4x.paymentcore.Product
import com.a4x.paymentcore.Response
import com.a4x.paymentcore.ResultListener
import com.a4x.paymentcore.track.PaymentTrack
import com.ai.addx.model.request.BaseEntry
import com.ai.addx.model.request.QueryIdEntry
import com.ai.addx.model.response.cloudsave.ShouldReminderResponse
import com.ai.addx.model.response.cloudsave.VimContrastResponse
import com.ai.addxbase.AccountVipManager
import com.ai.addxbase.AppConfigHolder
import com.ai.addxbase.ThreadPools
import com.ai.addxbase.contentprovider.MyApp
import com.ai.addxbase.mvvm.BaseActivity
import com.ai.addxbase.mvvm.BaseFragment
import com.ai.addxbase.mvvm.WebViewActivity
import com.ai.addxbase.settings.SettingsStore
import com.ai.addxbase.util.AppFuntionHelper
import com.ai.addxbase.util.ToastUtils
import com.ai.addxbase.util.UiThread
import com.ai.addxbase.view.dialog.CustomLayoutDialog
import com.ai.addxnet.ApiClient
import com.ai.guard.vicohome.utils.AppUrlManager
import com.belvovia.common.utils.DensityUtils
import com.belvovia.common.utils.FragmentUtils
import com.belvovia.common.utils.Logger
import com.belvovia.common.utils.SharedPreferenceUtil
import com.belvovia.common.utils.StringUtils
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_payment_free.*
import kotlinx.android.synthetic.main.fragment_payment_free_card.*
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import rx.schedulers.Schedulers

class PaymentFreeActivity : BaseActivity() {
    /**
     * Card numbers recorded as shown, reported as a string in click events. It starts with 1 for
     * the first card. onPageSelected adds (position + 1) % 5, so position 0 gives 1 and position 4
     * gives 0. Being a set, revisiting a card adds nothing.
     */
    private var cardShowNums = hashSetOf(1)
    /**
     * Filled by initView and read by the adapter count, the dotRunnable modulo and the indicator
     * loop. When it is empty, dotRunnable returns without reposting, so auto-scroll stops.
     */
    private var pageInfos: MutableList<PageInfo> = mutableListOf()
    /**
     * Stays -1 until initView reads the "source" extra, which defaults to 1; onBuyClick overwrites
     * it with 3. The checks in onCreate see the intent value only if initView has already run by
     * then.
     */
    var mEnterSource: Int = -1
    /**
     * Defaults to 0 when the extra is absent; it is passed to Product.create as a string.
     */
    private val productId by lazy { intent.getIntExtra("product_id_key", 0) }
    private val supportAllCamera by lazy { intent.getBooleanExtra("support_all_camera", true) }
    /**
     * Tags used when the source is 2. Each tag goes through getPageInfo, and tags whose resources
     * resolve to 0 are dropped.
     */
    private val defaultList =
        mutableListOf("cloud_storage", "smart_push", "activity_zone", "video_length")
    private val grayColor = 0xffcbcbcb.toInt()
    private val smallSize = AppConfigHolder.dp(8f)
    /**
     * Moves forward one page and wraps around. With 4 pages and the current item 3, (3 + 1) % 4 =
     * 0. It then reposts itself through postPageDelay, so the loop continues until removeDelay is
     * called.
     */
    private val dotRunnable: Runnable = Runnable {
        if (pageInfos.isEmpty()) {
            return@Runnable
        }
        view_pager.currentItem = (view_pager.currentItem + 1) % pageInfos.size
        postPageDelay()
    }
    private var themeColor: Int? = null

    /**
     * page_on_time is the current whole seconds since boot minus reportEnterTime from onStart; for
     * example, 1250 - 1200 = 50. property_show_num is added only for source 1, from the same
     * preference counter that onCreate increments.
     */
    private fun reportClickEvent(type: String) {
        PaymentTrack.Event("subscription_guide_page_click")
            .with("click_type", type)
            .with("subscribe_count", subscriptionCount)
            .with("card_show_num", cardShowNums.toString())
            .with(
                "page_on_time",
                (SystemClock.elapsedRealtime() / 1000) - reportEnterTime
            )
            .with(
                "source",
                PaymentTrack.get().parsePaymentSource(mEnterSource)
            )
            .apply {
                if (mEnterSource == 1) {
                    with(
                        "property_show_num",
                        SharedPreferenceUtil.getInstance(context).getInt(
                            "key_purchase_dialog_show_times", 0
                        ).toString()
                    )
                }
            }.report()
    }

    private var reportEnterTime = 0
    /**
     * Incremented before the click event is reported, so a subscribe_btn event counts the tap that
     * sent it.
     */
    private var subscriptionCount = 0

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only source 1 bumps the persisted show counter. The show event below reads the counter
        // back, so it reports the count after this increment.
        if (mEnterSource == 1) {
            var openCount =
                SharedPreferenceUtil.getInstance(context).getInt(
                    "key_purchase_dialog_show_times",
                    0
                )
            openCount += 1
            SharedPreferenceUtil.getInstance(context).put(
                "key_purchase_dialog_show_times",
                openCount
            )
        }
        val queryId = intent.getStringExtra("queryId")
        PaymentTrack.Event("subscription_guide_page_show")
            .with("query_id", queryId)
            .with("source", PaymentTrack.get().parsePaymentSource(mEnterSource))
            .apply {
                if (mEnterSource == 1) {
                    val openCount =
                        SharedPreferenceUtil.getInstance(context).getInt(
                            "key_purchase_dialog_show_times",
                            0
                        )
                    with(
                        "property_show_num",
                        openCount.toString()
                    )
                }
            }
            .with("subscribe_count", subscriptionCount)
            .reportPage()
        // buildIntent writes the literal string "null" when no query id exists, so this check
        // skips both an empty id and that placeholder.
        if (!queryId.isNullOrEmpty() && queryId != "null") {
            val entry = QueryIdEntry()
            entry.setQueryId(queryId)
            ApiClient.getInstance().reportVipTierReminder(entry)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(ReminderSubscriber())
        }
        // The plan name is chosen in this order: monkey build, mode1 VIP info, then plus. The word
        // for "plan" is appended, and the span colors only that name inside the configured title.
        val title = (if (AppFuntionHelper.isAPPMonkey()) {
            AppConfigHolder.string(R.string.plan_monkey_unlimited, this)
        } else if (AppFuntionHelper.userVipInfosMode1()) {
            AppConfigHolder.string(R.string.plan_hg_four, this)
        } else {
            AppConfigHolder.string(R.string.plan_plus, this)
        }) + " ${AppConfigHolder.string(R.string.plan, this)}"
        title_payment.text =
            StringUtils.getSingleSpan(
                AppConfigHolder.resConfig(R.string.vip_recommend_page_title)
                    .configWith(title),
                title,
                resources.getColor(R.color.theme_color)
            )
        // setViewPagerIndicator dereferences this with !!, so it must be set before any page is
        // selected.
        themeColor = resources.getColor(R.color.theme_color)
        view_pager.addOnPageChangeListener(object :
            ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                cardShowNums.add((position + 1) % 5)
                setViewPagerIndicator(position)
            }
        })
        view_pager.adapter = GuidePageAdapter(supportFragmentManager)
        // Height keeps a 1029:600 card ratio on the screen width minus 32dp, then adds 140dp. If
        // realWidth is 1029 px, the card part is 600 px. Integer division truncates other widths.
        view_pager.layoutParams = view_pager.layoutParams.apply {
            val realWidth: Int = DensityUtils.getScreenWidth(this@PaymentFreeActivity) - AppConfigHolder.dp(32f)
            height = realWidth * 600 / 1029 + AppConfigHolder.dp(140f)
        }
        // Restarts the 3-second timer when a touch ends or is cancelled. GuideFragment removes the
        // timer on ACTION_DOWN, so auto-scroll pauses while a finger is down. Returning false lets
        // the pager still handle the swipe.
        view_pager.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                Logger.d(TAG, "remove callbacks")
                postPageDelay()
            }
            false
        }
        tv_cancel.setOnClickListener {
            reportClickEvent("thanks_btn")
            jumpToPage(VipContrastFragment())
        }
        tv_privacy.setOnClickListener {
            val privacyPolicy = AppUrlManager.getInstance().privacyPolicy
            WebViewActivity.start(
                this,
                privacyPolicy,
                getString(R.string.privacy_policy)
            )
            reportClickEvent("privacy_policy")
        }
        postPageDelay()
        // Contrast data is stored only when the result is 0 and data is non-null. Until the call
        // completes, getVipContrastData returns null.
        lifecycleScope.launch {
            val response =
                AppConfigHolder.await(ApiClient.getInstance().queryVipContrastInfo(BaseEntry()))
            if (response?.data != null && response.result == 0) {
                mContrastPageData = response.data
            }
        }
        // The China pay path and the Google path both attach a listener to the same button, so
        // onBuyClick works the same way on either path.
        if (AppFuntionHelper.isChinaPay()) {
            tv_to_buy.setOnClickListener {
                subscriptionCount++
                reportClickEvent("subscribe_btn")
                lifecycleScope.launch {
                    showLoadingDialog()
                    // The request runs on the worker pool. The loading dialog closes whatever the
                    // outcome. A null response shows a no-network toast, a nonzero result shows
                    // the failure dialog, and 0 stores the receive flag before showing success.
                    val result = async(ThreadPools.worker()) {
                        val response =
                            AppConfigHolder.await(ApiClient.getInstance().getFreeVip(BaseEntry()))
                        return@async response
                    }
                    val response = result.await()
                    dismissLoadingDialog()
                    if (response == null) {
                        ToastUtils.showShort(R.string.phone_no_net)
                    } else {
                        if (response.result != 0) {
                            payResult(false, isSub = false)
                        } else {
                            SettingsStore.getInstance(MyApp.getInstance())
                                .setIsUserVipTierReceive(
                                    true
                                )
                            payResult(true, isSub = false)
                        }
                    }
                }
            }
        } else {
            tv_to_buy.setOnClickListener {
                subscriptionCount++
                reportClickEvent("subscribe_btn")
                showLoadingDialog()
                // Code 0 shows success and refreshes VIP info, and code 3010 shows the failure
                // dialog. Any other code only closes the loading dialog, with no result dialog.
                PayManager.get().startPay(
                    this,
                    mEnterSource,
                    Product.create(
                        PayType.Google,
                        productId.toString(),
                        true
                    ),
                    object : ResultListener<Int> {
                        override fun onResult(result: Response<Int>) {
                            dismissLoadingDialog()
                            when (result.code) {
                                0 -> {
                                    payResult(true,  isSub = true)
                                    AccountVipManager.get().queryVipInfoAutoCancel(
                                        this@PaymentFreeActivity
                                    )
                                }
                                3010 -> {
                                    payResult(false,  isSub = true)
                                }
                                else -> {
                                }
                            }
                        }

                    })
            }
            // Issued once from onCreate, and only on the Google path; its outcome is handled by
            // QueryProductCallback.
            PayManager.get()
                .queryGoogleProduct(
                    this,
                    Product.create(
                        PayType.Google,
                        productId.toString(),
                        true
                    ),
                    mEnterSource,
                    QueryProductCallback(this)
                )
        }
    }

    /**
     * The event type depends on isSub and success. The failure dialog text depends on isChinaPay,
     * not on isSub. Both dialogs block back and act through their confirm button listener only.
     */
    private fun payResult(success: Boolean, isSub: Boolean) {
        if (isSub) {
            PaymentTrack.Event("subscribe_result_alert_show")
                .with("type", if (success) "payment_success" else "payment_failure")
                .report()
        } else {
            PaymentTrack.Event("subscribe_result_alert_show")
                .with("type", if (success) "free_trial_success" else "free_trial_failure")
                .report()
        }
        if (success) {
            CustomLayoutDialog.Builder(this@PaymentFreeActivity)
                .fullScrren(true)
                .setInterruptBack()
                .layout(R.layout.common_pop_dialog)
                .text(
                    R.id.title_text,
                    AppConfigHolder.string(
                        R.string.plan_activated_alert_title, this
                    )
                )
                .text(
                    R.id.content_text,
                    AppConfigHolder.string(R.string.plan_activated_alert_descr, this)
                )
                .text(
                    R.id.confirm,
                    AppConfigHolder.string(R.string.confirm, this)
                )
                .click(
                    R.id.confirm,
                    PayResultDialogClickFinishListener(this)
                )
                .show()
        } else {
            CustomLayoutDialog.Builder(this@PaymentFreeActivity)
                .fullScrren(true)
                .setInterruptBack()
                .layout(R.layout.common_pop_dialog)
                .text(
                    R.id.title_text,
                    AppConfigHolder.string(
                        if (AppFuntionHelper.isChinaPay()) R.string.free_trial_fail_alert_title else R.string.payment_fail_alert_title,
                        this
                    )
                )
                .text(
                    R.id.content_text,
                    AppConfigHolder.string(if (AppFuntionHelper.isChinaPay()) R.string.free_trial_fail_alert_descr else R.string.payment_fail_alert_descr, this)
                )
                .text(
                    R.id.confirm,
                    AppConfigHolder.string(R.string.close_btn, this)
                )
                .click(
                    R.id.confirm,
                    PayResultDialogClickCloseListener()
                )
                .show()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_payment_free


    /**
     * Removing the pending runnable stops the 3-second loop from touching the pager after destroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        UiThread.unregisterAppStatusChangedListener(this)
        view_pager.removeCallbacks(dotRunnable)
    }

    /**
     * Source 2 uses defaultList. Any other source uses the passed rotation chart list; if that
     * extra is absent, no pages are built.
     */
    override fun initView() {
        mEnterSource = intent.getIntExtra("source", 1)
        if (mEnterSource == 2) {
            for (element in defaultList) {
                val pageInfo = getPageInfo(element)
                pageInfo?.apply {
                    pageInfos.add(this)
                }
            }
        } else {
            rotationChartList = intent.getStringArrayListExtra("rotationChartList")
            rotationChartList?.forEach {
                getPageInfo(it)?.let { info ->
                    pageInfos.add(info)
                }
            }
        }
    }

    override fun clickBackButton(): Boolean {
        return true
    }

    /**
     * Holds three resource ids. It is Serializable so it can travel in a fragment arguments
     * bundle.
     */
    class PageInfo(var image: Int, var content: Int, var title: Int) : Serializable

    /**
     * Each position gets a new GuideFragment carrying its PageInfo in its arguments. The count
     * follows pageInfos, so the list must be filled before the pager asks for items.
     */
    inner class GuidePageAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm) {
        override fun getCount(): Int {
            return pageInfos.size
        }

        override fun getItem(position: Int): GuideFragment {
            val guideFragment = GuideFragment()
            val bundle = Bundle()
            bundle.putSerializable("data", pageInfos[position])
            guideFragment.arguments = bundle
            return guideFragment
        }
    }

    class GuideFragment : BaseFragment() {
        override fun getLayoutId(): Int {
            return R.layout.fragment_payment_free_card
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            if (arguments != null) {
                // The cast assumes the adapter set "data". A touch on the card stops auto-scroll
                // by calling the host activity's removeDelay; the pager listener restarts it when
                // the touch ends.
                val pageInfo: PageInfo = requireArguments().getSerializable("data") as PageInfo
                image.setImageResource(pageInfo.image)
                content.setText(pageInfo.content)
                title_item.setText(pageInfo.title)
                payment_item_root.setOnTouchListener { v, event ->
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        Logger.d(TAG, "remove callbacks")
                        (requireActivity() as PaymentFreeActivity).removeDelay()
                    }
                    false
                }
            }
        }

        override fun onDestroyView() {
            super.onDestroyView()

        }
    }

    /**
     * The entry time is reset only when FragmentUtils.haveFragment returns false. The value is
     * whole seconds since boot, truncated to Int.
     */
    override fun onStart() {
        super.onStart()
        if (FragmentUtils.haveFragment(supportFragmentManager)) {
        } else {
            reportEnterTime = (SystemClock.elapsedRealtime() / 1000).toInt()
        }
    }

    /**
     * Resolves image, description and title ids for a tag. If any id is 0, it returns null and the
     * page is skipped.
     */
    private fun getPageInfo(imageTag: String?): PageInfo? {
        val res = PayTextResolver.getTextByPayImg(this, imageTag)
        val content = PayTextResolver.getTextByPayDescr(this, imageTag)
        val title = PayTextResolver.getTextByPayTitle(this, imageTag)
        return if (res != 0 && content != 0 && title != 0) {
            PageInfo(res, content, title)
        } else {
            null
        }
    }

    fun removeDelay() {
        view_pager.removeCallbacks(dotRunnable)
    }

    /**
     * Removing first keeps at most one pending runnable, so each call restarts a full 3000 ms
     * wait.
     */
    private fun postPageDelay() {
        removeDelay()
        view_pager.postDelayed(dotRunnable, 3000)
    }

    private var rotationChartList: ArrayList<String>? = null

    var mContrastPageData: VimContrastResponse.DataBean? = null
    fun getVipContrastData(): VimContrastResponse.DataBean? {
        return mContrastPageData;
    }

    /**
     * Setting source 3 before the simulated tap makes the click event and PayManager.startPay use
     * source 3.
     */
    fun onBuyClick() {
        mEnterSource = 3;
        tv_to_buy.performClick();
    }

    /**
     * The string is picked by supportAllCamera and filled with time. If creating the asset font
     * throws, it falls back to a color-only span with the same color.
     */
    fun setDescriptionText(time: String?) {
        val long =
            AppConfigHolder.resConfig(if (supportAllCamera) R.string.free_trial_all_cams_descr else R.string.free_trial_4_cams_descr)
                .configWith(time)
        try {
            tv_desc.text = StringUtils.getColorTypefaceSpan(
                long, time, 0xff333333.toInt(),
                Typeface.createFromAsset(
                    assets,
                    "price_font.ttf"
                )
            );
        } catch (e: Exception) {
            tv_desc.text =
                StringUtils.getSingleSpan(long, time, 0xff333333.toInt())
        }
    }

    /**
     * The selected dot gets the theme tint and twice smallSize as width; the others get gray and
     * smallSize. Children missing from dot_root return null and are skipped.
     */
    private fun setViewPagerIndicator(position: Int) {
        val count = pageInfos.size;
        for (i in 0 until count) {
            if (i == position) {
                val child = dot_root.getChildAt(i);
                if (child != null) {
                    val layoutParams = child.layoutParams;
                    child.backgroundTintList = ColorStateList.valueOf(themeColor!!);
                    layoutParams.width = smallSize * 2;
                    child.layoutParams = layoutParams;
                }
            } else {
                val child = dot_root.getChildAt(i);
                if (child != null) {
                    val layoutParams = child.layoutParams;
                    child.backgroundTintList = ColorStateList.valueOf(grayColor);
                    layoutParams.width = smallSize
                    child.layoutParams = layoutParams;
                }
            }
        }
    }

    companion object {
        /**
         * The product id is added only when recommendProduct is non-null. The query id falls back
         * to the string "null", which onCreate skips. The rotation list is added only when
         * present.
         */
        fun buildIntent(
            context: Activity,
            source: Int,
            info: ShouldReminderResponse.DataBean?,
            supportAllCamera: Boolean,
        ): Intent {
            return Intent(context, PaymentFreeActivity::class.java).apply {
                if (info != null) {
                    info.recommendProduct?.apply {
                        putExtra("product_id_key", productId)
                    }
                }
                val msgQueryId = info?.queryId
                if (msgQueryId != null) {
                    putExtra("queryId", msgQueryId)
                } else {
                    putExtra("queryId", "null")
                }
                if (info != null && info.rotationChartList != null) {
                    putExtra("rotationChartList", info.rotationChartList)
                }
                putExtra("source", source)
                putExtra("support_all_camera", supportAllCamera);
            }
        }
    }
}
