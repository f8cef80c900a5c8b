/*
 * PayManager is a single shared instance that sends payment work to one of two pairs, a process
 * manager plus an executor, each created by reflection from a class name so that either pay
 * library can be left out of the build. The Google pair serves products whose payType is
 * PayType.Google and the Google-only queries, and the other pair serves the rest. Public methods
 * do their work in a coroutine on the given activity's lifecycleScope, so it stops when that
 * lifecycle ends, and results come back through a ResultListener.
 */
package com.a4x.paymentcore

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.a4x.paymentcore.track.PaymentTrack
import com.ai.addx.model.response.ProductDescReponse
import com.ai.addx.model.response.TierListResponseV2
import com.ai.addxbase.util.AppFuntionHelper
import kotlinx.coroutines.launch

/**
 * 这个类的职责，负责整合管理各个pay库，如果中途遇到需要处理Google那边的，则在Google库里处理，否则转发到另一个库里处理
 */

class PayManager private constructor() {

    val mPayObject: HashMap<String, Any> = HashMap()

    /**
     * Built on first access with the no-arg constructor; any failure, such as a missing class or a
     * wrong type, is rethrown as IllegalAccessException, and since a failed lazy caches nothing,
     * every later access tries and throws again.
     */
    private val googleManager: IPayProcessManager by lazy {
        try {
            val name = "com.a4x.paymentcore.google.GoogleProcessManager"
            Class.forName(name).newInstance() as IPayProcessManager
        } catch (e: Exception) {
            throw IllegalAccessException("to use google pay,you need import google pay library")
        }
    }
    private val otherManager: IPayProcessManager by lazy {
        try {
            val name = "com.a4x.paymentcore.pay.PayProcessManager"
            Class.forName(name).newInstance() as IPayProcessManager
        } catch (e: Exception) {
            throw IllegalAccessException("to use ali or wechat pay,you need import the pay library")
        }
    }

    private val payerImplOther: PaymentExecutor by lazy {
        try {
            val name = "com.a4x.paymentcore.pay.PayExcutorImpl"
            Class.forName(name).newInstance() as PaymentExecutor
        } catch (e: Exception) {
            throw IllegalAccessException("to use ali or wechat pay,you need import the pay library")
        }
    }

    private val payerImplGoogle: PaymentExecutor by lazy {
        try {
            val name = "com.a4x.paymentcore.google.GoogleExcutorImpl"
            Class.forName(name).newInstance() as PaymentExecutor
        } catch (e: Exception) {
            throw IllegalAccessException("to use google pay,you need import google pay library")
        }
    }

    /**
     * Reading the pair forces both lazy fields of the chosen side, so a missing library throws
     * here, before any coroutine starts when the caller invokes this outside launch.
     */
    private fun choosePayInfo(isG: Boolean): Pair<IPayProcessManager, PaymentExecutor> {
        return if (isG) {
            Pair(googleManager, payerImplGoogle)
        } else {
            Pair(otherManager, payerImplOther)
        }
    }

    fun dealUnPurchasedGooglePay(context: AppCompatActivity) {
        // Returns at once in China-pay mode, so the Google library is never loaded on that path.
        if (AppFuntionHelper.isChinaPay()) return
        context.lifecycleScope.launch {
            googleManager.dealUnVerifyProduct(payerImplGoogle)
        }
    }


    fun queryGoogleProduct(
        context: AppCompatActivity,
        product: Product,
        @Track.TrackFrom source: Int,
        listener: ResultListener<GoogleProductDetail>
    ) {
        context.lifecycleScope.launch {
            val (manager, executor) = choosePayInfo(true)
            val r = manager.queryGoogleProduct(executor, product)
            PaymentTrack.get().reportQueryFreeProductResult(r.isSuccess, r.message, source)
            listener.onResult(r)
        }
    }

    fun queryProductsAndDesc(
        context: AppCompatActivity,
        queryGoogle: Boolean,
        @Track.TrackFrom source: Int,
        listener: ResultListener<Pair<TierListResponseV2.DataBean?, ProductDescReponse.DataBean?>>
    ) {
        // The pair is resolved even when queryGoogle is false, so the ali/wechat library must be
        // present although that branch only uses the server result.
        val (manager, executor) = choosePayInfo(queryGoogle)
        context.lifecycleScope.launch {
            val ret = PayServerHelper.queryProducts()
            // A null or empty server list ends here with code 2010, and the raw server pair is
            // still attached as data.
            if (ret.first?.list.isNullOrEmpty()) {
                listener.onResult(
                    ResultProductList(
                        2010,
                        "query server info failed", false
                    ).apply {
                        data = ret
                    }
                )
                return@launch
            }
            // Only the Google branch passes the server list to the manager and reports tracking;
            // otherwise the server pair is returned unchanged with code 0.
            if (queryGoogle) {
                val r = manager.dealServerProductList(executor, ret)
                PaymentTrack.get().reportQueryFreeProductResult(r.isSuccess, r.message, source)
                listener.onResult(ResultProductList(r.code, r.message, r.isSuccess).apply { data = r.data })
            } else {
                listener.onResult(ResultProductList(
                    0,
                    "success", true
                ).apply {
                    data = ret
                })
            }
        }
    }


    fun startPay(
        activity: AppCompatActivity, @Track.TrackFrom source: Int,
        product: Product,
        callback: ResultListener<Int>
    ) {
        val payType = product.payType
        val (manager, executor) = choosePayInfo(payType == PayType.Google)
        activity.lifecycleScope.launch {
            // If the manager returns false, the executor is never started and nothing more happens
            // here.
            if (manager.dealPayProcessProduct(product, callback)) {
                //在startPay前调用手动调用callback
                if (callback is ProcessCallback) {
                    callback.run {
                        onProcess(1)
                    }
                }
                //调用实际支付
                executor.startPay(activity, product, object : PayCallback {
                    // The executor's raw result goes back to the manager, which gets the activity,
                    // executor and source so it can finish the purchase and notify the caller's
                    // callback.
                    override fun onResult(result: Result2) {
                        manager.dealPayResultAndCallback(
                            activity,
                            executor,
                            source,
                            callback,
                            product,
                            result
                        )
                    }
                })
            }
        }
    }

    companion object {

        /**
         * SYNCHRONIZED lets concurrent get() calls from several threads share one instance, and
         * the private constructor leaves get() as the only way in.
         */
        private val instance: Lazy<PayManager> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            PayManager()
        }
        var TAG = "PayManager"

        fun get() = instance.value


    }


}
