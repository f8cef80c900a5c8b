/*
 * Shows a screen that compares the free and paid service tiers, with buttons to buy or to claim a
 * free membership. initView increments a visit counter in SharedPreferences and builds three
 * comparison rows through addItem. It also fills four storage plan texts and hides the buy bar or
 * the free button based on an intent extra and a stored flag. It observes the shared pay result
 * and the free-membership LiveData. reportViewEvent sends the stored visit count together with how
 * the screen was left: back, going to pay, or the app moving to the background. The app status
 * listener registered in initView is removed in onDestroy.
 */
package com.ai.guard.vicohome

import android.app.Activity
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import com.belvovia.common.utils.SPUtils
import com.belvovia.common.utils.SizeUtils
import com.belvovia.common.utils.TintUtils
import com.belvovia.common.utils.Utils
import com.belvovia.common.utils.ViewModelHelper
import com.ai.addx.model.response.cloudsave.UserVipResponse
import com.ai.addxbase.contentprovider.MyApp
import com.ai.addxbase.helper.SharePreManager
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbase.mvvm.MineViewModel
import com.ai.addxbase.util.AppUtils
import com.ai.addxbase.util.ToastUtils
import com.ai.addxvideo.track.other.TrackManager
import com.ai.addxvideo.track.other.TrackManager.EventPair
import com.ai.guard.vicohome.fragment.CloudSaveFragment
import com.ai.guard.vicohome.weiget.dialog.PurchaseNewDialog

class TierContrastActivity : BaseToolBarActivity(), Utils.OnAppStatusChangedListener {

    private var dialog: PurchaseNewDialog? = null
    var mineViewModel: MineViewModel? = null

    var userInfo: UserVipResponse.DataBean? = null

    override fun getToolBarTitle(): String? = getString(R.string.service_detail)

    override fun initView() {
        super.initView()

        // The counter is read, then written back incremented, so a stored 2 becomes 3.
        // reportViewEvent rereads it, so its events carry the count including this visit.
        val showTimes = SPUtils.getInstance(this).getInt("key_tire_contrast_activity_show_times", 0)
        SPUtils.getInstance(this).put("key_tire_contrast_activity_show_times", showTimes + 1)
        // This registration must stay paired with the unregister call in onDestroy, or the
        // listener outlives the activity.
        AppUtils.registerAppStatusChangedListener(this, this)
        myToolBar.setOnLeftClickListener {
            // The toolbar back path reports before finishing. The system back key reports
            // separately in onBackPressed.
            reportViewEvent("back_click")
            finish()
        }
        mineViewModel = ViewModelHelper.get(MineViewModel::class.java, this)
        // Each addItem call appends one row to R.id.container, so the order of these three calls
        // is the display order.
        addItem(
            R.mipmap.payment_cloud,
            R.string.cloud_strorage,
            R.string.service_cloud_desc,
            R.mipmap.tier_common_cloud,
            R.string.common_service,
            R.mipmap.tier_vip_cloud,
            R.string.payment_cloud_save
        )

        addItem(
            R.mipmap.paymeng_ai_notify,
            R.string.dialog_payment_ling_title,
            R.string.dialog_payment_ling_content,
            R.mipmap.tier_common_notify,
            R.string.common_service,
            R.mipmap.tier_vip_notify,
            R.string.payment_cloud_save
        )

        addItem(
            R.mipmap.paymeng_ai_area,
            R.string.activity_zones,
            R.string.dialog_payment_zone_content,
            R.mipmap.tier_common_area,
            R.string.common_service,
            R.mipmap.tier_vip_area,
            R.string.payment_cloud_save
        )

        // The two format arguments per tier run 7/1, 15/3, 30/5 and 60/10 for vip_0 through vip_3.
        findViewById<TextView>(R.id.vip_0).setText(
            Html.fromHtml(
                getString(R.string.cloud_storage_params, 7, 1)
            )
        )
        findViewById<TextView>(R.id.vip_1).text =
            Html.fromHtml(
                getString(R.string.cloud_storage_params, 15, 3)
            )
        findViewById<TextView>(R.id.vip_2).text =
            Html.fromHtml(
                getString(R.string.cloud_storage_params, 30, 5)
            )
        findViewById<TextView>(R.id.vip_3).text =
            Html.fromHtml(
                getString(R.string.cloud_storage_params, 60, 10)
            )
        // The buy bar is hidden only when the caller passes HIDE_BUY_BUTTON as true. A missing
        // extra defaults to false, so the bar is shown.
        findViewById<LinearLayout>(R.id.ll_btn).isVisible =
            !intent.getBooleanExtra(HIDE_BUY_BUTTON, false)

        // If the stored flag says the free tier was already received, the free button is hidden on
        // open. The observer below hides it after a successful claim during this visit.
        if(SharePreManager.getInstance(MyApp.getInstance()).isUserVipTierReceive){
            findViewById<TextView>(R.id.tv_go_buy_free).isVisible = false
        }

        // The bottom padding is 80dp while the buy bar ll_btn is visible, which leaves room for its
        // buttons. Otherwise it is 0.
        findViewById<ConstraintLayout>(R.id.content_container).setPaddingRelative(
            0,
            0,
            0,
            if (findViewById<LinearLayout>(R.id.ll_btn).isVisible) {
                // This reads the visibility set above, so it must stay after the ll_btn
                // assignment.
                SizeUtils.dp2px(80f)
            } else {
                0
            })

        findViewById<TextView>(R.id.little_title).text =
            getString(R.string.smart_common_contrast, "Nimbus Home")
        findViewById<TextView>(R.id.text1).text =
            getString(R.string.smart_service_desc, "Nimbus Home")
        findViewById<TextView>(R.id.tv_go_buy).setOnClickListener {
            reportViewEvent("introduction_toPay_click")
            // The to-pay event is reported before opening CloudSaveFragment.
            jumpToPage(CloudSaveFragment())
        }

        findViewById<TextView>(R.id.tv_go_buy_free).setText(
            getString(R.string.free_30d_plus, "nimbushome")
        )

        findViewById<TextView>(R.id.tv_go_buy_free).setOnClickListener {
            // The non-null assertion holds because mineViewModel is assigned earlier in initView,
            // before any click can arrive.
            mineViewModel!!.getFreeVip(activity as Activity)
        }

        // mPayResultState is reached through the class rather than the instance, so it is shared
        // state. This observation lasts only while this activity's lifecycle is active.
        MineViewModel.mPayResultState.observe(this, PayResultObserver())
        mineViewModel?.mGetFreeLiveData?.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) { // 领取免费会员结果
                // A null result is reported as a failure.
                reportFreeVipClickEvent(t ?: false)
                if (t == true) { // 领取成功
                    dialog?.dismiss()
                    ToastUtils.showShort(R.string.receive_scuess)
                    findViewById<TextView>(R.id.tv_go_buy_free).isVisible = false
                }
            }
        })
    }

    /**
     * Each call reports a VIPSERVER_INTRODUCTION_SHOW event with show_num and end_way. For
     * "introduction_toPay_click" a second, separate to-pay event is also sent.
     */
    private fun reportViewEvent(endWay: String) {
        val showTimes = SPUtils.getInstance(this).getInt("key_tire_contrast_activity_show_times", 0)
        TrackManager.get().getSegmentation(EventPair.VIPSERVER_INTRODUCTION_SHOW)
            .apply {
                this["show_num"] = showTimes
                this["end_way"] = endWay
            }.let {
                TrackManager.get().reportEvent(it)
            }

        when (endWay) {
            "introduction_toPay_click" -> {
                TrackManager.get().getSegmentation(EventPair.VIPSERVER_INTRODUCTION_TOPAY_CLICK).let {
                    TrackManager.get().reportEvent(it)
                }
            }
        }

    }

    /**
     * error_code is 1 when the claim succeeded and -1 otherwise.
     */
    private fun reportFreeVipClickEvent(acquireSuccess: Boolean) {
        TrackManager.get().apply {
            getSegmentation(EventPair.VIPSERVER_INTRODUCTION_SHOW_FREE_CLICK).apply {
                this["error_code"] = if (acquireSuccess) {
                    1
                } else {
                    -1
                }
            }.let {
                TrackManager.get().reportEvent(it)
            }
        }
    }

    /**
     * Inflates one comparison row, tints the service icon with the theme colour and fills the name
     * strings with the app name, then appends the row to R.id.container. String templates without
     * a placeholder ignore the extra argument.
     */
    private fun addItem(
        @DrawableRes serviceIconRes: Int,
        @StringRes serviceNameRes: Int,
        @StringRes serviceDescRes: Int,
        @DrawableRes tier1PicRes: Int,
        @StringRes tier1NameRes: Int,
        @DrawableRes tier2PicRes: Int,
        @StringRes tier2NameRes: Int,
    ) {
        val root = View.inflate(context, R.layout.item_tier_contrast, null)
        root.findViewById<ImageView>(R.id.iv_service_icon).let {
            val drawable = TintUtils.tintDrawable(context, serviceIconRes, R.color.theme_color)
            it.setImageDrawable(drawable)
        }

        root.findViewById<TextView>(R.id.tv_service_name).text =
            getString(serviceNameRes, "Nimbus Home")

        root.findViewById<TextView>(R.id.tv_service_desc).text =
            getString(serviceDescRes)

        root.findViewById<ImageView>(R.id.icon_tier_1).setImageResource(tier1PicRes)

        root.findViewById<TextView>(R.id.tv_tier_1_name).text =
            getString(tier1NameRes, "Nimbus Home")

        root.findViewById<ImageView>(R.id.icon_tier_2).setImageResource(tier2PicRes)

        root.findViewById<TextView>(R.id.tv_tier_2_name).text =
            getString(tier2NameRes, "Nimbus Home")

        findViewById<LinearLayout>(R.id.container).apply {
            // Only rows after the first get a 12dp top margin. The first row was inflated without
            // a parent, so addView gives it the container's default params.
            if (childCount != 0) {
                root.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    topMargin = SizeUtils.dp2px(12f)
                }
            }
        }
        findViewById<LinearLayout>(R.id.container).addView(root)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // This reports after super.onBackPressed, which may already have started finishing the
        // activity.
        reportViewEvent("back_click")
    }

    override fun onDestroy() {
        super.onDestroy()

        AppUtils.unregisterAppStatusChangedListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_tier_constrast
    }

    override fun onForeground() {

    }

    override fun onBackground() {
        // Moving to the background reports "to_background". onForeground is empty, so returning to
        // the app is not reported.
        reportViewEvent("to_background")
    }

    companion object {
        /**
         * Intent extra key. Putting true hides the buy bar and removes the bottom padding reserved
         * for it.
         */
        const val HIDE_BUY_BUTTON = "HIDE_BUY_BUTTON"
    }
}
