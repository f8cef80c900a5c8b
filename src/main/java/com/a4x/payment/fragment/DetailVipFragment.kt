/*
 * Shows a purchase-record screen: once the view exists it styles the toolbar and loads pay
 * history, then reveals either an empty-state text or one or both lists (current subscriptions and
 * bought products). The request runs in an async block on ThreadPools.worker() inside
 * lifecycleScope, and the views are updated only after it completes. Each shown list is wired
 * through setItemInfo with a flag telling PayProductAdapter whether it holds subscriptions. The
 * toolbar's back button dismisses the fragment, and destroying the view restores the common
 * status-bar UI.
 */
package com.a4x.payment.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.a4x.payment.R
import com.belvovia.common.ui.SpacesItemDecoration
import com.belvovia.common.utils.StatusBarUtils
import com.ai.addx.model.PayhistoryBean
import com.ai.addx.model.PayhistoryResponse
import com.ai.addx.model.request.BaseEntry
import com.ai.addxbase.AppConfigHolder
import com.ai.addxbase.ThreadPools
import com.ai.addxbase.mvvm.SwipeDismissFragment
import com.ai.addxnet.ApiClient
import com.base.resmodule.view.MyToolBar
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class DetailVipFragment : SwipeDismissFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_vip_list

    /**
     * Sets a linear layout, a divider decoration and the adapter; isSub is true only for the
     * current-subscription list.
     */
    private fun setItemInfo(v: RecyclerView, list: List<PayhistoryBean>, isSub: Boolean) {
        v.layoutManager = LinearLayoutManager(context)
        v.addItemDecoration(
            SpacesItemDecoration(
                0,
                0x22000000,
                1,
                0
            )
        )
        v.adapter = PayProductAdapter(isSub, list)
    }

    private fun onToolbarBack(it: View) {
        onDismiss()
    }

    fun loadServerData(){
        lifecycleScope.launch {
            showLoading()
            val task = async(ThreadPools.worker()) {
                AppConfigHolder.await(ApiClient.getInstance().getPayHistory(BaseEntry()))
            }
            val result = task.await()
            // isNullOrEmpty treats a null result, null data or a null list the same as an empty
            // list, so a response without data shows the empty-state text.
            val hasCurrent = !result?.data?.currentSubscriptionProductList.isNullOrEmpty()
            val hasHistory = !result?.data?.boughtProductList.isNullOrEmpty()
            if(!hasCurrent && !hasHistory){
                requireView().findViewById<TextView>(R.id.vip_empty_root).visibility = View.VISIBLE
            } else {
                requireView().findViewById<NestedScrollView>(R.id.vip_list_root).visibility = View.VISIBLE
                if(hasCurrent) {
                    requireView().findViewById<TextView>(R.id.desc_current_title)
                        .visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.current_vip_list).apply {
                        visibility = View.VISIBLE
                        // The non-null assertion holds because hasCurrent already proved this list
                        // non-null and result is not reassigned.
                        setItemInfo(this, result?.data?.currentSubscriptionProductList!!, true)
                    }
                }
                if (hasHistory){
                    requireView().findViewById<TextView>(R.id.des_history_title).visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.history_vip_list).apply {
                        visibility = View.VISIBLE
                        setItemInfo(this, result?.data?.boughtProductList!!, false)
                    }
                }
            }
            hideLoading()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Undoes the status-bar setup made on the toolbar in onViewCreated.
        StatusBarUtils.setCommonUI(requireActivity(), false)
    }

    @SuppressLint("InflateParams", "StringFormatInvalid")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireView() is valid here because the view was just created; the toolbar is styled
        // before the data load starts.
        requireView().findViewById<MyToolBar>(R.id.toolbar).apply {
            setTitle(R.string.purchase_record).setOnLeftClickListener {
                onToolbarBack(it)
            }.setLeftDrawable(R.mipmap.ic_arrow_black)
                .setStatusBarColorWhenFullScreen(requireActivity(), true)
                .setBackgroundColor(Color.WHITE)
        }
        loadServerData()
    }
}
