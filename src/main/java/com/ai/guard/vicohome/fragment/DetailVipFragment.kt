/*
 * Shows the user's subscription tiers as a list, one row per tier with its name and start–end
 * time. Two observers cooperate here. The shared PayViewModel.sUserInfo LiveData rebuilds the
 * rows. mLocalQueryState toggles a loading dialog and, once it is no longer LOADING, requests the
 * VIP plan info. queryLocalGooglePurchase is called last and starts that state chain.
 */
package com.ai.guard.vicohome.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.belvovia.common.utils.LogUtils
import com.belvovia.common.utils.ViewModelHelper
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxbase.mvvm.SwipeDismissFragment
import com.ai.addxbase.util.TimeUtils
import com.ai.guard.vicohome.R
import com.ai.guard.vicohome.viewmodel.PayViewModel
import com.alibaba.fastjson.JSON
import com.base.resmodule.view.MyToolBar

class DetailVipFragment : SwipeDismissFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_vip_list
    }

    /**
     * Set in onViewCreated before any observer that reads it is attached.
     */
    private lateinit var mMineViewModel: PayViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mMineViewModel = ViewModelHelper.get(PayViewModel::class.java, this)
        requireView().findViewById<MyToolBar>(R.id.toolbar).setTitle(R.string.more_info).setOnLeftClickListener { onDismiss() }
                .setLeftDrawable(R.mipmap.ic_arrow_black).setBackgroundColor(0XFFF6F7F9.toInt())
        // Null emissions are ignored. Rows are rebuilt only when subTierList has at least one
        // item, so a null or empty list leaves earlier rows on screen.
        PayViewModel.sUserInfo.observe(viewLifecycleOwner) { data ->
            if (data == null) {
                return@observe
            }
            LogUtils.d(TAG, JSON.toJSONString(data.subTierList))
            if (data.subTierList != null && data.subTierList.size > 0) {
                // Clearing first keeps a repeated emission from appending a second copy of every
                // row.
                requireView().findViewById<LinearLayout>(R.id.vip_list).removeAllViews()
                for (item in data.subTierList) {
                    val view = LayoutInflater.from(context).inflate(R.layout.item_vip_info, null, false)
                    view.findViewById<TextView>(R.id.item_title).text = item.tierName
                    // Each tier shows as "start-end", with both times formatted by
                    // TimeUtils.formatYearDaySecond.
                    view.findViewById<TextView>(R.id.item_content).text = TimeUtils.formatYearDaySecond(item.tierStartTime) + "-" + TimeUtils.formatYearDaySecond(item.tierEndTime)
                    requireView().findViewById<LinearLayout>(R.id.vip_list).addView(view)
                }
            }
            // The description only becomes visible with two or more tiers, so a single tier never
            // reveals it. Nothing here hides it again if the list later shrinks.
            if (data.subTierList != null && data.subTierList.size > 1) {
                requireView().findViewById<TextView>(R.id.desc_title).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.desc_title).text = getString(R.string.other_plans_des, "Sample Home")
            }
        }

        mMineViewModel.mLocalQueryState.observe(viewLifecycleOwner) {
            // Any state other than LOADING, error included, hides the dialog and triggers
            // getUserVipPlanInfo.
            if (it.first == RxViewModel.State.LOADING)
                showLoadDialog() else {
                dismissLoadDialog()
                mMineViewModel.getUserVipPlanInfo()
            }
        }
        // Called after both observers are registered, so the query's first state change is
        // observed.
        mMineViewModel.queryLocalGooglePurchase(activity)
    }
}
