/*
 * A redeem-code screen: it formats what the user types into groups of four characters, enables the
 * button once at least 16 non-space characters are present, and on a tap sends the code to be
 * consumed. A successful consume response with data chains a detail query, and a detail with
 * result 0 opens ExchangeDetailActivity. Every outcome shows a toast and sends a tracking event
 * through reportEvent. The subscribe field holds the one in-flight request, so a new tap or
 * onDestroy cancels it.
 */
package com.a4x.payment.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import com.a4x.payment.R
import com.belvovia.common.utils.Logger
import com.belvovia.common.utils.NetworkUtil
import com.belvovia.common.utils.StatusBarUtils
import com.ai.addx.model.ExchangeCode
import com.ai.addx.model.ExchangeCodeDetail
import com.ai.addx.model.ExchangeCodeId
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbase.track.TrackManager
import com.ai.addxbase.track.TrackManager.Holder.Position.endPos
import com.ai.addxbase.util.ToastUtils
import com.ai.addxnet.ApiClient
import com.ai.addxnet.ResponseSubscriber
import kotlinx.android.synthetic.main.fragment_exchange_vip.*
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.Locale

//兑换码
class ExchangeActivity : BaseToolBarActivity() {
    /**
     * Replaced on each tap after the previous request is unsubscribed, and cancelled in onDestroy
     * so callbacks stop once the activity is destroyed.
     */
    var subscribe: Subscription? = null

    /**
     * Adds the redeem result (1 when a detail response arrived, 0 on failure) and the error text
     * to the segmentation for endPos, then reports it.
     */
    private fun reportEvent(redeemResult: Int, error: String) {
        TrackManager.Holder.get()
            .getSegmentation(endPos)
            .apply {
                put("property_redeem_result", redeemResult.toString())
                put("error_info", error)
            }.also {
                TrackManager.Holder.get().reportEvent(it)
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        subscribe?.unsubscribe()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_exchange_vip
    }

    override fun initView() {
        myToolBar.setTitle(R.string.get_coupon_bottom)
                .setOnLeftClickListener { finish() }
                .setLeftDrawable(R.mipmap.ic_arrow_black)
                .setBackgroundColor(0xFFF6F7F9.toInt())
        StatusBarUtils.setStatusBarColor(this, 0xFFF6F7F9.toInt())
        input_text.addTextChangedListener(object : TextWatcher {
            // Holds the text length from before each edit, so afterTextChanged can tell a
            // single-character deletion apart from other edits.
            var preLength = 0
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, ta: Int) {
                preLength = s.length
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // True only when exactly one character was removed. Regrouping is then skipped, so
                // deleting a space is not put straight back: without this, "ABCD EFGH" with its
                // space deleted would be regrouped to "ABCD EFGH".
                val isBackspace = preLength > s.length && preLength - s.length <= 1
                val length = input_text.text.run {
                    !TextUtils.isEmpty(this)
                }
                // For example, "ABCD EFGH IJKL MNOP" has 16 characters once spaces are removed,
                // which enables the button.
                next_btn.isEnabled =
                    length && input_text.text.toString().trim()
                        .replace(" ", "").length >= 16
                if (length && !isBackspace) {
                    // The listener is detached before setText, so the watcher's own edit does not
                    // fire afterTextChanged again. It is re-attached after the cursor is placed.
                    input_text.removeTextChangedListener(this)
                    var newText = ""
                    // group the code into blocks of four characters separated by spaces
                    input_text.text?.toString()?.replace(" ", "")
                        ?.let { it ->
                            it.forEachIndexed { index, c ->
                                newText = if ((index + 1) % 4 == 0 && index > 0) "$newText$c " else "$newText$c"
                            }
                        }
                    // Trimming removes the space added after the last full group: "ABCDEFGH"
                    // builds "ABCD EFGH " and becomes "ABCD EFGH".
                    val tep = newText.trim()
                    input_text.setText(tep)
                    // 19 is four groups of four plus three spaces, so with longer input the cursor
                    // stops at that position.
                    input_text.setSelection(if (tep.length <= 19) tep.length else 19)
                    input_text.addTextChangedListener(this)
                }
            }
        })

        next_btn.setOnClickListener {
            showLoadingDialog()
            subscribe?.unsubscribe()
            subscribe = ApiClient.getInstance()
                    .consumeExchangeCode(ExchangeCode(input_text.text.toString().replace(" ", "").toUpperCase(
                        Locale.US)))
                    .onErrorResumeNext {
                        Logger.d(TAG, "onErrorResumeNext")
                        if (!NetworkUtil.isConnected(this)) {
                            ToastUtils.showShort(R.string.phone_no_net)
                        } else {
                            ToastUtils.showShort(R.string.receive_fail)
                        }
                        reportEvent(0, it.message.toString())
                        Observable.empty()
                    }
                    .flatMap {
                        Logger.d(TAG, "flatMap")
                        // Any non-zero server result is reported as a failure before the branch
                        // below picks a toast.
                        if (it.result != 0) {
                            reportEvent(0, "server_code_${it.result}")
                        }
                        // Each non-zero branch returns an empty Observable, so no detail item is
                        // emitted.
                        when (it.result) {
                            -9101 -> {//兑换码无效
                                ToastUtils.showShort(R.string.receive_fail)
                                Observable.empty()
                            }
                            -9102 -> {//兑换码已使用
                                ToastUtils.showShort(R.string.coupon_used)
                                Observable.empty()
                            }
                            -9103 -> {//兑换码已失效
                                ToastUtils.showShort(R.string.coupon_expire)
                                Observable.empty()
                            }
                            -9104 -> {//操作频繁
                                ToastUtils.showShort(R.string.request_frequent)
                                Observable.empty()
                            }
                            0 -> {
                                ToastUtils.showShort(R.string.receive_scuess)
                                // The returned data is used as the id for the detail query. If
                                // data is null, the chain completes empty.
                                it.data?.let {
                                    ApiClient.getInstance().queryExchangeCode(ExchangeCodeId(it))
                                } ?: Observable.empty()
                            }
                            else -> {
                                ToastUtils.showShort(R.string.receive_fail)
                                Observable.empty()
                            }
                        }
                    }
                    .subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(object : ResponseSubscriber<ExchangeCodeDetail>() {
                        // Only errors from the detail query arrive here, because consume errors
                        // were absorbed above.
                        override fun doOnError(e: Throwable?) {
                            Logger.d(TAG, "doOnError")
                            reportEvent(0, e?.message.toString())
                            dismissLoadingDialog()
                            finish()
                        }

                        @SuppressLint("UseRequireInsteadOfGet")
                        override fun doOnNext(t: ExchangeCodeDetail) {
                            // Only result 0 opens the detail screen with t.data. Every detail
                            // response is reported with 1, and the screen then closes.
                            if (t.result == 0) {
                            startActivity(Intent(this@ExchangeActivity,
                                    ExchangeDetailActivity::class.java)
                                    .apply { putExtra("data", t.data) })
                            }
                            reportEvent(1, "server_code_${t.result}")
                            dismissLoadingDialog()
                            finish()
                        }

                        override fun onCompleted() {
                            // Reached after the empty paths: this dismisses the dialog but keeps
                            // the screen open for another attempt.
                            dismissLoadingDialog()
                            super.onCompleted()
                        }
                    })
        }
    }

    /**
     * Empty, because the toolbar title is set in initView.
     */
    override fun getToolBarTitle() = ""

}
