package com.a4x.paymentcore

import androidx.annotation.IntDef
import androidx.appcompat.app.AppCompatActivity
import com.ai.addx.model.response.ProductDescReponse
import com.ai.addx.model.response.TierListResponseV2
import kotlinx.coroutines.Job

/** The store a product is paid through. Google Play is ANDROID. */
enum class PayType {
    ANDROID, ALIPAY, WXPAY;

    companion object {
        @JvmField
        val Google = ANDROID
    }
}

enum class PayCode {
    Success, Failed
}

/** A store step's result under the name the Google side uses. */
typealias Result = Result2

/** Told the result of a store step. */
fun interface PayCallback {
    fun onResult(result: Result2)
}

/** Told the result of a pay step, as a screen sees it. */
fun interface ResultListener<T> {
    fun onResult(result: Response<T>)
}

/** A ResultListener that is also told the progress of a purchase (1: the store is being opened). */
interface ProcessCallback : ResultListener<Int> {
    fun onProcess(state: Int)
}

/** A running store step, which can be cancelled. */
interface PayObservable {
    fun cancel()
}

class JobPayObservable(private val job: Job) : PayObservable {
    override fun cancel() {
        job.cancel()
    }
}

/** A product's price in the store: the amount and the currency it is shown with. */
class GoogleProductDetail {
    var price: String = ""
    var unit: String = ""
}

/** Talks to a store: opens its purchase screen for a product. */
interface PaymentExecutor {
    fun startPay(activity: AppCompatActivity, product: Product, callback: PayCallback): PayObservable
}

/** The cloud's side of paying through a store: checking, verifying and pricing. */
interface IPayProcessManager {
    suspend fun dealPayProcessProduct(productCore: Product, callback: ResultListener<Int>): Boolean

    fun dealPayResultAndCallback(
        activity: AppCompatActivity, payer: PaymentExecutor, source: Int, callback: ResultListener<Int>,
        product: Product, result: Result
    )

    suspend fun dealUnVerifyProduct(payer: PaymentExecutor)

    suspend fun dealServerProductList(
        payer: PaymentExecutor,
        pairData: Pair<TierListResponseV2.DataBean?, ProductDescReponse.DataBean?>
    ): Response<Pair<TierListResponseV2.DataBean?, ProductDescReponse.DataBean?>>

    suspend fun queryGoogleProduct(payer: PaymentExecutor, product: Product): Response<GoogleProductDetail>
}

/** Where a purchase was started from (PaymentTrack.parsePaymentSource). */
object Track {
    @IntDef(0, 1, 2, 3)
    @Retention(AnnotationRetention.SOURCE)
    annotation class TrackFrom
}
