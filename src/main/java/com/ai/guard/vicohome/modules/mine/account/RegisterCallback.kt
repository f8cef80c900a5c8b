package com.ai.guard.vicohome.modules.mine.account

import android.app.Activity
import android.content.Context
import com.ai.addx.model.LoginInfoBean
import com.ai.addx.model.response.RegisterResponse
import com.ai.addxbase.A4xContext
import com.ai.addxbase.AccountManager
import com.ai.addxbase.util.ToastUtils
import com.ai.addxnet.NetSharePreManager
import com.ai.addxnet.ProgressSubscriber
import com.ai.guard.vicohome.R
import com.ai.guard.vicohome.modules.GuideRegisterActivity
import com.ai.guard.vicohome.utils.ErrorCodeParserUtil
import com.blankj.rxbus.RxBus

/**
 * Result of a sign-up sent from the nickname screen: the new user is signed in and shown the
 * guide to add a first camera; an error code is shown as its message.
 */
internal class RegisterCallback(private val activity: Activity, context: Context) :
    ProgressSubscriber<RegisterResponse>(context, false) {

    override fun doOnNext(response: RegisterResponse) {
        if (response.result < 0) {
            ToastUtils.showShort(ErrorCodeParserUtil.parse(response.result))
            return
        }
        RxBus.getDefault().post(Any(), "SET_PUSH_RETRY_TIME")
        val loginInfo = LoginInfoBean()
        loginInfo.state = 1
        loginInfo.user = response.data
        AccountManager.getInstance().updateInfo(loginInfo)
        A4xContext.getInstance().setmUserid(AccountManager.getInstance().userId)
        AccountManager.getInstance().user?.let {
            NetSharePreManager.getInstance(activity).setAccount(it.account)
        }
        GuideRegisterActivity.start(activity)
    }

    override fun doOnError(e: Throwable) {
        ToastUtils.showShort(R.string.other_error_with_code)
    }
}
