/*
 * Shows the current VIP service details: a toolbar with a back arrow, the cached VIP tier and its
 * expiry date, up to three tier descriptions, then the devices covered by the main plan and by the
 * first add-on plan. onViewCreated fills the cached parts at once and then calls
 * setSupportDeviceList. setSupportDeviceList fetches the current VIP detail off the main thread
 * and hands it to addDeviceList, which rebuilds both device lists. A loading indicator is shown
 * around the fetch. The device-manager button opens VipManagerFragment.
 */
package com.a4x.payment.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.a4x.payment.R
import com.a4x.payment.fragment.adapter.TierDescAdapter
import com.belvovia.common.utils.Logger
import com.ai.addx.model.PaymentServiceResponse
import com.ai.addx.model.request.BaseEntry
import com.ai.addxbase.AppConfigHolder
import com.ai.addxbase.AccountVipManager
import com.ai.addxbase.ThreadPools
import com.ai.addxbase.mvvm.SwipeDismissFragment
import com.ai.addxbase.util.AppFuntionHelper
import com.ai.addxbase.util.DateFormatUtil
import com.ai.addxbase.vipTierId2String
import com.ai.addxnet.ApiClient
import com.alibaba.fastjson.JSON
import com.base.resmodule.view.MyToolBar
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class VipServiceFragment : SwipeDismissFragment() {


    override fun getLayoutId(): Int { return R.layout.fragment_vip_service }

    @SuppressLint("InflateParams", "StringFormatInvalid")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<MyToolBar>(R.id.toolbar).also {
            it.setTitle(R.string.service_detail).setOnLeftClickListener(this::onBackClick).setTitleColor(
                resources.getColor(
                    R.color.white
                )
            ).setLeftDrawable(R.mipmap.tnav_arrow_left)
        }

        // Title, expiry and tier grid are filled only when a cached VIP info exists; otherwise
        // they keep their layout defaults.
        AccountVipManager.get().cacheVipInfo?.let {
            Logger.d(TAG, "setNameAndFunctionCard data : ${JSON.toJSONString(it)}")
            requireView().findViewById<TextView>(R.id.vip_title).text = vipTierId2String(it.tierId)
            requireView().findViewById<TextView>(R.id.vip_content).text = AppConfigHolder.resConfig(R.string.expiry_date).configWith(DateFormatUtil.formatYearDaySecond(it.endTime))
            (requireActivity() as CloudSaveFragment).getUsingTire()?.let {
                // Caps the grid at three items, for example five descriptions become the first
                // three, and two stay as they are; subList returns a view of the original list.
                val list = if (it.tierDescribeList.size > 3) it.tierDescribeList.subList(0, 3) else it.tierDescribeList
                requireView().findViewById<RecyclerView>(R.id.rv_tier_desc).layoutManager = GridLayoutManager(context, 3)
                val adapter = TierDescAdapter(R.layout.item_tier_desc, list)
                requireView().findViewById<RecyclerView>(R.id.rv_tier_desc).adapter = adapter
            }   // end tire not null
        }

        setSupportDeviceList()

        // INVISIBLE rather than GONE keeps the button's space in the layout when the mode check
        // fails.
        requireView().findViewById<TextView>(R.id.device_manager).visibility = if (AppFuntionHelper.userVipInfosMode1()) View.VISIBLE else View.INVISIBLE
        requireView().findViewById<TextView>(R.id.device_manager).setOnClickListener(this::openVipManager)
    }

    fun setSupportDeviceList() {
        // Runs in the fragment's lifecycleScope, so the view updates after the await happen on the
        // main thread, and the coroutine is cancelled when the fragment is destroyed.
        lifecycleScope.launch {
            showLoading()
            // The network call runs on the worker pool, so the main thread is not blocked while
            // waiting.
            val res = async(ThreadPools.worker()) {
                AppConfigHolder.await(ApiClient.getInstance().getCurrentVipDetail(BaseEntry()))
            }.await()
            addDeviceList(res)
            hideLoading()
        }
    }

    private fun addDeviceList(response: PaymentServiceResponse?) {
        // Clearing first keeps repeated calls from stacking duplicate device rows.
        requireView().findViewById<LinearLayout>(R.id.support_device_list).removeAllViews()

        // A null response, null data, null list or empty list all show the empty placeholder and
        // hide the list.
        if (response?.data?.activeDeviceList.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.vip_empty_root).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.support_device_list).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.vip_empty_root).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.support_device_list).visibility = View.VISIBLE
            response?.data?.activeDeviceList?.forEach { item -> requireView().findViewById<LinearLayout>(R.id.support_device_list).addView(DeviceItemFactory.buildDeviceItem(requireActivity(), item)) }
        }

        // Only the first add-on plan is shown; with none, the whole add-on card is hidden.
        if (response?.data?.additionList.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.addtion_card_root).visibility = View.GONE
        } else {
            // The non-empty check above means response, data and the list are non-null here.
            val data = response!!.data!!.additionList?.get(0)!!
            requireView().findViewById<TextView>(R.id.addtion_vip_titla).text = vipTierId2String(null, data.tierUId)
            // With no endTime, the add-on expiry text is left unchanged.
            data.endTime?.let {
                requireView().findViewById<TextView>(R.id.addtion_vip_content).text = AppConfigHolder.resConfig(R.string.expiry_date).configWith(DateFormatUtil.formatYearDaySecond(it))
            }
            // The add-on list is cleared separately, so old rows vanish before the new plan's
            // devices are added.
            requireView().findViewById<LinearLayout>(R.id.addtion_support_device_list).removeAllViews()
            requireView().findViewById<LinearLayout>(R.id.addtion_card_root).visibility = View.VISIBLE
            if (data.activeDeviceList.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.vip_empty_addtion_root).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.vip_empty_addtion_root).visibility = View.GONE
                data.activeDeviceList?.forEach {
                    item -> requireView().findViewById<LinearLayout>(R.id.addtion_support_device_list).addView(DeviceItemFactory.buildDeviceItem(requireActivity(), item))
                }
            }
        }
    }

    /**
     * The toolbar's back arrow dismisses this fragment instead of popping a back stack.
     */
    private fun onBackClick(view: View?) { onDismiss() }
    private fun openVipManager(view: View?) {
        // The device-manager button opens a new VipManagerFragment on each click.
        jumpToPage(VipManagerFragment())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
