package com.a4x.payment.activity

import android.view.View
import com.a4x.paymentcore.GoogleProductDetail
import com.a4x.paymentcore.Response
import com.a4x.paymentcore.ResultListener
import com.ai.addx.model.response.BaseResponse
import com.ai.addxbase.view.dialog.CustomLayoutDialog
import com.belvovia.common.utils.Logger
import rx.Subscriber

/** Shows the free trial's price once Google Play has priced the product. */
class QueryProductCallback(private val activity: PaymentFreeActivity) : ResultListener<GoogleProductDetail> {
    override fun onResult(result: Response<GoogleProductDetail>) {
        val detail = result.data
        if (result.isSuccess && detail != null) {
            activity.setDescriptionText(detail.unit + detail.price)
        }
    }
}

/** Tells the cloud the reminder was shown; its answer changes nothing here. */
class ReminderSubscriber : Subscriber<BaseResponse>() {
    override fun onCompleted() {
    }

    override fun onError(e: Throwable) {
        Logger.e("PaymentFreeActivity", "report reminder failed", e)
    }

    override fun onNext(response: BaseResponse) {
    }
}

/** The success dialog's button: closes the dialog and the free-trial screen. */
class PayResultDialogClickFinishListener(private val activity: PaymentFreeActivity) : CustomLayoutDialog.CallBack {
    override fun onChildClick(dialog: CustomLayoutDialog, view: View) {
        dialog.dismiss()
        activity.finish()
    }
}

/** The failure dialog's button: closes the dialog. */
class PayResultDialogClickCloseListener : CustomLayoutDialog.CallBack {
    override fun onChildClick(dialog: CustomLayoutDialog, view: View) {
        dialog.dismiss()
    }
}
