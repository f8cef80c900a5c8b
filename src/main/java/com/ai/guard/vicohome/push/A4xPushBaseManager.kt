/*
 * Runs push-notification registration as a state machine kept in mStep. registerPush schedules an
 * attempt on a scheduled executor created on first use. When the attempt fires, it checks the
 * login and then either calls the subclass hook registerInternal or resends the token through
 * setPushTokenToServer. Subclasses supply the push type, the bound account and the register and
 * unregister hooks, and they report back through onRegisterError, onPushTokenToServerError and
 * onUnRegister, which feed errors back into registerPush.
 */
package com.ai.guard.vicohome.push

import com.belvovia.common.utils.Logger
import com.belvovia.common.utils.ThreadPools
import com.ai.addx.model.request.TokenEntry
import com.ai.addx.model.response.BaseResponse
import com.ai.addxbase.UserManager
import com.ai.addxnet.ApiClient
import com.ai.addxnet.ResponseSubscriber

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

open class A4xPushBaseManager : PushInterface {

    /**
     * Counts registerPush calls that pass both guards. It is reset to 0 after a successful token
     * upload or when checkLogin finds no logged-in user.
     */
    var mRetryCount = 0
    private var executorService: ScheduledExecutorService? = null
    private var scheduledFuture: ScheduledFuture<*>? = null
    @JvmField
    var token: String? = null
    @JvmField
    var mOnlyNeedSaveActive = false

    val TAG: String = "A4xPushBaseManager"
    @JvmField
    var mStep = AtomicReference(Step.INIT)

    open fun setOnlyNeedSaveActive() {
        mOnlyNeedSaveActive = true
    }

    fun onPushTokenToServerError() {
        mStep.getAndSet(Step.PUSH_TO_SERVICE_ERROR)
        registerPush()
    }

    fun onRegisterError() {
        mStep.getAndSet(Step.REGISTE_ERROR)
        registerPush()
    }

    /**
     * Returning false also cancels the pending attempt, puts the step back to INIT and clears the
     * retry count, so a later registerPush starts fresh.
     */
    private fun checkLogin(): Boolean {
        Logger.d(TAG, "checkLogin")
        if (!UserManager.getInstance().isLogin) {
            if (scheduledFuture != null) {
                scheduledFuture?.cancel(true)
            }

            mStep.getAndSet(Step.INIT)
            mRetryCount = 0
            return false
        }

        return true
    }

    open fun registerInternal() {}

    fun onUnRegister(ret: Int) {
        mStep.getAndSet(Step.INIT)
    }

    /**
     * A call made while REGISTE_ING returns before the count is incremented. INIT schedules at
     * once. The error steps schedule after RETRY_SPAN unless mOnlyNeedSaveActive is set. Any other
     * step counts the call and only logs.
     */
    override fun registerPush() {
        Logger.d(TAG, "registerPush--begin")
        if (mRetryCount > RETRY_COUNT) {
            Logger.w(TAG, "retry max count finally fail")
            return
        }
        if (mStep.get() == Step.REGISTE_ING) {
            Logger.w(TAG, "registe_ing not now register")
            return
        }
        mRetryCount++
        Logger.d(TAG, "registerPush----to next")
        when (mStep.get()) {
            Step.INIT -> {
                scheduleRegister(0)
            }

            Step.REGISTE_ERROR, Step.PUSH_TO_SERVICE_ERROR -> {
                if (!mOnlyNeedSaveActive) {
                    scheduleRegister(RETRY_SPAN)
                }
            }

            else -> Logger.e(this.TAG, "retry---onFailed------no error,please check code")
        }
    }

    /**
     * On logout this unregisters instead of uploading. A server result of 0 or more is success. A
     * negative result or a transport error both go through onPushTokenToServerError, which
     * schedules another attempt 5000 ms later.
     */
    fun setPushTokenToServer() {
        val phoneToken = getBindAccount()
        Logger.d(TAG, "setPushTokenToServer:$phoneToken")
        if (!checkLogin()) {
            unRegisterPush()
            return
        }
        val tokenEntry = TokenEntry(getPushType(), phoneToken)
        // Set before the request, so that a registerPush call made during the upload falls into
        // the logging branch instead of scheduling.
        mStep.getAndSet(Step.PUSH_TO_SERVICE_ING)
        ApiClient.getInstance().setPushToken(tokenEntry)
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .subscribe(object : ResponseSubscriber<BaseResponse>() {
                override fun doOnError(e: Throwable) {
                    e.printStackTrace()
                    onPushTokenToServerError()
                }

                override fun doOnNext(baseResponse: BaseResponse) {
                    if (baseResponse.result >= 0) {
                        Logger.d(
                            TAG,
                            "setPushTokenToServer Success:token=${getBindAccount()}"
                        )
                        mStep.getAndSet(Step.PUSH_TO_SERVICE_COMPLETED)
                        mRetryCount = 0
                    } else {
                        Logger.d(
                            TAG,
                            "setPushTokenToServer failed:token=${getBindAccount()}"
                        )
                        onPushTokenToServerError()
                    }
                }

            })
    }

    open fun getPushType(): String {
        return ""
    }

    open fun getBindAccount(): String {
        return ""
    }

    /**
     * Puts the step back to INIT and cancels the pending attempt on the calling thread, then runs
     * the subclass hook on the io pool.
     */
    override fun unRegisterPush() {
        Logger.d(TAG, "unRegisterPush")
        onUnRegister(0)
        if (scheduledFuture != null) {
            scheduledFuture?.cancel(true)
        }

        ThreadPools.ioPool.execute {
            Logger.d(TAG, "unRegisterInternal")
            unRegisterInternal()
        }
    }

    open fun unRegisterInternal() {}

    override fun resetBadgeNum() {
    }

    /**
     * Keeps at most one scheduled attempt, because any earlier future is cancelled before the new
     * one is stored. The delay is given in milliseconds.
     */
    private fun scheduleRegister(wait: Long) {
        Logger.d(TAG, "registerInternal")
        if (executorService == null) {
            executorService = ThreadPools.executors.newScheduledExecutorService()
        }

        if (scheduledFuture != null) {
            scheduledFuture?.cancel(true)
        }

        scheduledFuture = executorService?.schedule({
            Logger.d(TAG, "execute mPushScheduledFuture ${mStep.get()}")
            if (!checkLogin()) {
                return@schedule
            }

            // The step is read again when the task fires, so the action follows the state at run
            // time and not the state at scheduling time.
            when (mStep.get()) {
                Step.INIT -> {
                    mStep.getAndSet(Step.REGISTE_ING)
                    registerInternal()
                }

                Step.REGISTE_ERROR -> {
                    if (!mOnlyNeedSaveActive) {
                        mStep.getAndSet(Step.REGISTE_ING)
                        registerInternal()
                    }
                }

                // Retries only the token upload, without running registerInternal again.
                Step.PUSH_TO_SERVICE_ERROR -> {
                    if (!mOnlyNeedSaveActive) {
                        setPushTokenToServer()
                    }
                }

                else -> Logger.e(TAG, "retryInternal--onFailed------no error,please check code")
            }
        }, wait, TimeUnit.MILLISECONDS)
    }

    enum class Step {
        INIT,
        REGISTE_ING,
        REGISTE_COMPLETE,
        REGISTE_ERROR,
        PUSH_TO_SERVICE_ING,
        PUSH_TO_SERVICE_COMPLETED,
        PUSH_TO_SERVICE_ERROR
    }

    companion object {
        @JvmStatic
        val RETRY_COUNT = Int.MAX_VALUE
        @JvmStatic
        val RETRY_SPAN = (1000 * 5).toLong()
    }
}
