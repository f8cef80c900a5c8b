package com.ai.guard.vicohome.viewmodel

import android.app.Activity
import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.ai.addx.model.payment.AddxPayState
import com.ai.addx.model.request.BaseEntry
import com.ai.addx.model.response.cloudsave.UserVipResponse
import com.ai.addxbase.helper.SharePreManager
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxnet.ApiClient
import com.belvovia.common.utils.LogUtils
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Interim version (owned by pay; the real view model is PayViewModel.java, left out of the build
 * until that area lands it): only the user's plan as the Mine tab shows it. The plan comes from
 * the cloud; nothing is bought here, and there are no local purchases to look at.
 */
class PayViewModel(application: Application) : RxViewModel(application) {

    fun getUserVipPlanInfo() {
        addSubscription(ApiClient.getInstance().getUserVipInfo(BaseEntry())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val data = response.data
                if (response.result < 0 || data == null) {
                    return@subscribe
                }
                SharePreManager.getInstance(getApplication()).setIsUserVip(data.vip)
                sUserInfo.value = data
            }, { e -> LogUtils.e(TAG, "get user vip info failed", e) }))
    }

    fun queryLocalGooglePurchase(activity: Activity?) {
        LogUtils.d(TAG, "no store purchases in this build")
    }

    companion object {
        @JvmStatic
        var sUserInfo: MutableLiveData<UserVipResponse.DataBean> = MutableLiveData()

        @JvmStatic
        var mPayResultState: MutableLiveData<AddxPayState> = MutableLiveData()
    }
}
