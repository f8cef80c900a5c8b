/*
 * Shows a comparison screen between the common service and the paid tier for cloud storage,
 * notifications and activity zones, with a plan table and buttons to buy or to claim a free trial.
 * The screen's setup method counts how often the screen has been opened, fills the rows and picks
 * one of three plan tables from app flags. The stored open count is read back by the view-event
 * report, whose end way is back click, to-pay click or going to background. The free-trial button
 * asks the view model, and its observed result reports the outcome and hides the button on
 * success.
 */
package com.a4x.payment.activity

import android.annotation.SuppressLint
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.lifecycle.Observer
import com.a4x.payment.R
import com.a4x.payment.fragment.CloudSaveFragment
import com.belvovia.common.utils.DensityUtils
import com.belvovia.common.utils.DrawableTintUtils
import com.belvovia.common.utils.SharedPreferenceUtil
import com.belvovia.common.utils.Utils
import com.belvovia.common.utils.ViewModelUtils
import com.ai.addx.model.response.cloudsave.UserVipResponse
import com.ai.addxbase.AccountVipManager
import com.ai.addxbase.contentprovider.MyApp
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbase.mvvm.MineViewModel
import com.ai.addxbase.settings.SettingsStore
import com.ai.addxbase.tracking.Tracking
import com.ai.addxbase.util.AppFuntionHelper
import com.ai.addxbase.util.ToastUtils
import com.ai.addxbase.util.UiThread
import kotlinx.android.synthetic.main.activity_tier_constrast.*

const val KEY_SHOW_TIRE_ACTIVITY_TIMES:String="key_tire_contrast_activity_show_times"

/**
 * Also listens for app foreground and background changes, registered in initView and unregistered
 * in onDestroy.
 */
class TierContrastActivity : BaseToolBarActivity(), Utils.OnAppStatusChangedListener {
    //添加子项
    private fun addItem(
        @DrawableRes serviceIconRes:Int,
        @StringRes serviceNameRes:Int,
        @StringRes serviceDescRes:Int,
        @DrawableRes tier1PicRes:Int,
        @StringRes tier1NameRes:Int,
        @DrawableRes tier2PicRes:Int,
        @StringRes tier2NameRes:Int
    ){
        // Inflated with no parent, so the item's XML root layout params are not applied; the item
        // only gets explicit params when the branch below sets them.
        val itemView=View.inflate(context, R.layout.item_tier_contrast,null)
        itemView.findViewById<ImageView>(R.id.iv_service_icon).setImageDrawable(DrawableTintUtils.tintDrawable(context,serviceIconRes,R.color.theme_color))
        itemView.findViewById<TextView>(R.id.tv_service_name).text=getString(serviceNameRes, "Home Vista")
        itemView.findViewById<TextView>(R.id.tv_service_desc).text=getString(serviceDescRes)
        itemView.findViewById<ImageView>(R.id.icon_tier_1).setImageResource(tier1PicRes)
        itemView.findViewById<TextView>(R.id.tv_tier_1_name).text=getString(tier1NameRes,"Home Vista")
        itemView.findViewById<ImageView>(R.id.icon_tier_2).setImageResource(tier2PicRes)
        itemView.findViewById<TextView>(R.id.tv_tier_2_name).text=getString(tier2NameRes,"Home Vista")

        // Only rows after the first get a 12dp top margin. With three rows, the first sits flush
        // and the second and third are each spaced 12dp from the row above.
        if (container.childCount!=0){
            val param=LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
            param.topMargin= DensityUtils.dp2px(12F)
            itemView.layoutParams=param
        }
        container.addView(itemView)
    }

    /**
     * Reads the open count that initView has already incremented. On the third opening, leaving by
     * back gives property_show_num "3" and end_way "back_click".
     */
    private fun reportViewEvent(endWay: String?) {
        val showTime=SharedPreferenceUtil.getInstance(this).getInt(
            KEY_SHOW_TIRE_ACTIVITY_TIMES, 0
        )
        var segmentation= Tracking.Reporter.get().getSegmentation(Tracking.Reporter.Events.VIPSERVER_INTRODUCTION_SHOW)
        segmentation["property_show_num"]= showTime.toString()
        segmentation["end_way"] = endWay
        Tracking.Reporter.get().reportEvent(segmentation)

        // The to-pay end way also sends its own click event, right after the show event.
        if ("introduction_toPay_click"==endWay){
            segmentation= Tracking.Reporter.get().getSegmentation(Tracking.Reporter.Events.VIPSERVER_INTRODUCTION_TOPAY_CLICK)
            Tracking.Reporter.get().reportEvent(segmentation)
        }

    }

    private fun reportFreeVipClickEvent(acquireSuccess: Boolean) {
        val reporter = Tracking.Reporter.get()
        val segmentation = reporter.getSegmentation(Tracking.Reporter.Events.VIPSERVER_INTRODUCTION_SHOW_FREE_CLICK)
        // Success is reported as "1" and failure as "-1". A null result counts as failure because
        // the observer passes false for it.
        segmentation["property_error_code"] = (if (acquireSuccess) 1 else -1).toString()
        reporter.reportEvent(segmentation)
    }


    var userInfo:UserVipResponse.DataBean?=null
    override fun getToolBarTitle(): String {
        return getString(R.string.service_detail)
    }

    /**
     * Reports back_click. The toolbar's left button reports the same end way on its own path
     * before calling finish().
     */
    override fun onBackPressed() {
        super.onBackPressed()
        reportViewEvent("back_click")
    }

    var mineViewModel:MineViewModel?=null
    companion object


    override fun getLayoutId(): Int {
        return R.layout.activity_tier_constrast
    }


    @SuppressLint("StringFormatInvalid")
    override fun initView() {
        var showTime=SharedPreferenceUtil.getInstance(this).getInt(
            KEY_SHOW_TIRE_ACTIVITY_TIMES, 0
        )
        // Incremented and saved on every initView run, so the first opening stores 1.
        showTime++
        SharedPreferenceUtil.getInstance(this).put(KEY_SHOW_TIRE_ACTIVITY_TIMES,showTime)


        // Paired with the unregister call in onDestroy. Without it, onBackground would not report
        // the to_background end way.
        UiThread.registerAppStatusChangedListener(this,this)
        myToolBar.setOnLeftClickListener { _: View? ->
            reportViewEvent("back_click")
            finish()
        }

        // Must be set before the free-trial click listener and the result observer below use it.
        mineViewModel = ViewModelUtils.get(MineViewModel::class.java, this)

        //添加子项
        if (!AppFuntionHelper.userVipInfosMode1()) {
            // Mode 1 only changes the cloud row's description and tier picture. The notification
            // and activity-zone rows are the same in both modes.
            addItem(R.mipmap.payment_cloud,R.string.cloud_strorage,R.string.service_cloud_desc,R.mipmap.tier_common_cloud,R.string.common_service,R.mipmap.tier_vip_cloud,R.string.payment_cloud_save)
        }else{
            addItem(R.mipmap.payment_cloud,R.string.cloud_strorage,R.string.service_cloud_desc_hg,R.mipmap.tier_common_cloud,R.string.common_service,R.mipmap.tier_vip_cloud_hg,R.string.payment_cloud_save)
        }
        addItem(R.mipmap.paymeng_ai_notify,R.string.dialog_payment_ling_title,R.string.dialog_payment_ling_content,R.mipmap.tier_common_notify,R.string.common_service,R.mipmap.tier_vip_notify,R.string.payment_cloud_save)
        addItem(R.mipmap.paymeng_ai_area,R.string.activity_zones,R.string.dialog_payment_zone_content,R.mipmap.tier_common_area,R.string.common_service,R.mipmap.tier_vip_area,R.string.payment_cloud_save)

        // isMONKEY is checked first, so its table wins even when mode 1 is also on. Each cell
        // formats cloud_storage_params with a number and a string, for example 30 and "3". The
        // lookups use ?., so an id missing from the inflated layout is skipped; the mode 1 branch
        // never sets vip_3.
        if (AppFuntionHelper.isMONKEY()){
            LayoutInflater.from(this).inflate(R.layout.activity_tier_constrast_bottom_monkey, tab_layout, true)
            tab_layout.findViewById<TextView>(R.id.no_tier)?.text=getString(R.string.tier_name_no_plan,"")
            tab_layout.findViewById<TextView>(R.id.vip_0)?.text=Html.fromHtml(getString(R.string.cloud_storage_params,7,"1"))
            tab_layout.findViewById<TextView>(R.id.vip_1)?.text=Html.fromHtml(getString(R.string.cloud_storage_params,30,"3"))
            tab_layout.findViewById<TextView>(R.id.vip_2)?.text=Html.fromHtml(getString(R.string.cloud_storage_params,30,"6"))
            tab_layout.findViewById<TextView>(R.id.vip_3)?.text=Html.fromHtml(getString(R.string.cloud_storage_params,30,"15"))
        }else if (AppFuntionHelper.userVipInfosMode1()) {
            LayoutInflater.from(this).inflate(R.layout.activity_tier_constrast_bottom_tier_1, tab_layout, true)
            tab_layout.findViewById<TextView>(R.id.vip_0)?.text=Html.fromHtml(getString(R.string.cloud_storage_params,3,"0.5"))
            tab_layout.findViewById<TextView>(R.id.vip_1)?.text=Html.fromHtml(getString(R.string.cloud_storage_params,30,"3"))
            tab_layout.findViewById<TextView>(R.id.vip_2)?.text=Html.fromHtml(getString(R.string.cloud_storage_params,30,"8"))
        }else{
            LayoutInflater.from(this).inflate(R.layout.activity_tier_constrast_bottom_normal, tab_layout, true)
            tab_layout.findViewById<TextView>(R.id.vip_0)?.text=Html.fromHtml(getString(R.string.cloud_storage_params,3,"0.5"))
            tab_layout.findViewById<TextView>(R.id.vip_1)?.text=Html.fromHtml(getString(R.string.cloud_storage_params,15,"3"))
            tab_layout.findViewById<TextView>(R.id.vip_2)?.text=Html.fromHtml(getString(R.string.cloud_storage_params,30,"5"))
            tab_layout.findViewById<TextView>(R.id.vip_3)?.text=Html.fromHtml(getString(R.string.cloud_storage_params,60,"10"))
        }

        // The buy bar stays visible unless the launching intent passes HIDE_BUY_BUTTON as true; a
        // missing extra counts as false.
        ll_btn.visibility=if (intent.getBooleanExtra("HIDE_BUY_BUTTON",false))View.GONE else View.VISIBLE

        // Hides the free-trial button when the settings store says the free tier was already
        // received.
        if (SettingsStore.getInstance(MyApp.AppHolder.getInstance())
                .isUserVipTierReceive()
        ){
            tv_go_buy_free.visibility=View.GONE
        }

        // Reserves 80dp of bottom padding only while the buy bar ll_btn is visible; otherwise the
        // padding is 0.
        content_container.setPaddingRelative(0,0,0,if (ll_btn.visibility == View.VISIBLE) DensityUtils.dp2px(80F) else 0)
        little_title.text=getString(R.string.smart_common_contrast,"Home Vista")
        text1.text=getString(R.string.smart_service_desc,"Home Vista")
        tv_go_buy.setOnClickListener {
            reportViewEvent("introduction_toPay_click")
            startActivity(CloudSaveFragment.buildIntent(this,from="other"))
        }
        // The label is formatted with a lowercase name, while the other strings on this screen use
        // "Home Vista".
        tv_go_buy_free.text=getString(R.string.free_30d_plus,"homevista")
        tv_go_buy_free.setOnClickListener {
            // Only starts the request; its result arrives through freeVipResult, which is observed
            // below.
            mineViewModel!!.getFreeVip(activity)
        }
        // The observer is tied to this activity's lifecycle. Every result is reported, and only a
        // true result refreshes the VIP info, shows the success toast and hides the free button.
        mineViewModel?.freeVipResult?.observe(this,Observer {
            reportFreeVipClickEvent(it ?: false)
            if (it == true){
                AccountVipManager.get().queryVipInfoAutoCancel(this)
                ToastUtils.showShort(R.string.receive_scuess)
                tv_go_buy_free.visibility=View.GONE
            }
        })
    }




    /**
     * Returning to the foreground needs no action here.
     */
    override fun onForeground() {
    }

    /**
     * Counts going to background as an end of viewing and reports it with the current open count.
     */
    override fun onBackground() {
        reportViewEvent("to_background")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registration made in initView.
        UiThread.unregisterAppStatusChangedListener(this)
    }


}
