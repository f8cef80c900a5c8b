/*
 * Requests the free product for the product's current tier on the worker pool, with a loading
 * dialog shown around the call. Only a non-null response with result 0 counts as success. On
 * success, the fragment's selected tier is marked as received and redrawn without a price refresh,
 * and a success toast appears. Any other outcome shows a failure toast.
 */
package com.a4x.payment.fragment

import com.a4x.payment.R
import com.ai.addx.model.ProductBean
import com.ai.addx.model.request.BirdFreeProductEntry
import com.ai.addxbase.AppConfigHolder
import com.ai.addxbase.ThreadPools
import com.ai.addxbase.mvvm.BaseActivity
import com.ai.addxbase.util.ToastUtils
import com.ai.addxnet.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.acquireBirdVip(
    context: BaseActivity,
    fragment: CloudSaveFragment,
    product: ProductBean
) {
    context.showLoadingDialog()
    val baseResponse = withContext(ThreadPools.worker()) {
        AppConfigHolder.await(
            ApiClient.getInstance().getBirdFreeProduct(
                BirdFreeProductEntry(
                    product.localCurrentTierUid, product.productId
                )
            )
        )
    }
    context.dismissLoadingDialog()
    if (baseResponse != null && baseResponse.result==0){
        // With no selected tier, the UI update is skipped but the success toast still shows.
        fragment.mSelectedTierBean?.run {
            freeProduct.received = true
            fragment.updateTierUi(this, refreshPrice = false, retry = 2)
        }
        ToastUtils.showShort(R.string.receive_scuess)
    }else{
        ToastUtils.showShort(R.string.receive_fail)
    }
}
