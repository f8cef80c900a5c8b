package com.ai.guard.vicohome.modules.mine.account

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.ai.addx.model.response.cloudsave.UserVipResponse
import com.ai.addxbase.mvvm.BaseActivity
import com.ai.addxbase.theme.ThemeMineViewBase
import com.ai.guard.vicohome.R
import com.blankj.rxbus.RxBus

/** The Mine page's themed holder (com.ai.theme.ThemeMineHolder). */
internal fun MineFragment.createViewHolder(): ThemeMineViewBase = ThemeMineViewBase.create()

/**
 * The user's plan as the cloud last told it: kept in mUserInfoData, shown in the header (the plan's
 * name, and for a paid plan its end date) and checked for a reminder to show.
 */
internal fun userInfoObserver(fragment: MineFragment): Observer<UserVipResponse.DataBean> =
    Observer { data ->
        if (data == null || fragment.context == null) {
            return@Observer
        }
        fragment.mUserInfoData = data
        val name = if (data.vip && !data.currentTierName.isNullOrEmpty()) data.currentTierName
        else fragment.getString(R.string.free_plan)
        fragment.setPlanInfo(data, name, null, ContextCompat.getColor(fragment.requireContext(), R.color.theme_color))
        fragment.chechNotification()
    }

/** "CLICK_GO_BUY" (a screen asks to buy a plan): the same as tapping the header's plan. */
internal fun clickGoBuyCallback(fragment: MineFragment): RxBus.Callback<Any> =
    object : RxBus.Callback<Any>() {
        override fun onEvent(o: Any?) {
            (fragment.activity as? BaseActivity)?.let { fragment.onGoToPurchaseClick(it) }
        }
    }
