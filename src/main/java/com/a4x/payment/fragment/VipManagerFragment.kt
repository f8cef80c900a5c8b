/*
 * Shows the user's paid-plan devices grouped by tier, lets them reorder devices by long-press drag
 * in edit mode, and saves the new order to the server. loadServerData fetches the groups, and
 * addDeviceitems flattens them into one list of header rows (type 1 for the first group, 3 for the
 * rest), device rows (0) and one footer (2), then attaches the adapter and drag helper. The drag
 * callback swaps rows in the adapter's own list and, on drop, finds the owning group and moves the
 * row back if that group rejects it. The toolbar's right button enters edit mode; a second press,
 * or confirming the back dialog, runs updatePosition, which rebuilds per-tier serial lists from
 * the current row order and posts them.
 */
package com.a4x.payment.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.a4x.payment.R
import com.a4x.payment.fragment.adapter.VipManagerAdapter
import com.belvovia.common.utils.Logger
import com.belvovia.common.utils.StatusBarUtils
import com.ai.addx.model.PaySupportDevice
import com.ai.addx.model.VimManagerBean
import com.ai.addx.model.VipManagerResponse
import com.ai.addx.model.VipPositionManagerData
import com.ai.addx.model.request.BaseEntry
import com.ai.addxbase.AppConfigHolder
import com.ai.addxbase.ThreadPools
import com.ai.addxbase.mvvm.SwipeDismissFragment
import com.ai.addxbase.util.ToastUtils
import com.ai.addxbase.view.dialog.CommonCornerDialog
import com.ai.addxnet.ApiClient
import com.base.resmodule.view.MyToolBar
import java.util.Collections
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VipManagerFragment : SwipeDismissFragment() {

    /**
     * Gates long-press dragging and what back does; only changeModeInternal flips it.
     */
    private var currentEditMode: Boolean = false
    /**
     * Placeholder until addDeviceitems installs the real adapter; the drag callback reads this
     * field at call time, so it always sees the current adapter.
     */
    private var mAdapter = VipManagerAdapter(mutableListOf())

    override fun getLayoutId(): Int = R.layout.fragment_vip_manager

    /**
     * Back is always consumed: it either dismisses directly or, in edit mode, asks through a
     * dialog.
     */
    override fun onBackPressed(): Boolean {
        showConfirmDialogIfNeed()
        return true
    }

    /**
     * The direction flags passed here are superseded by getMovementFlags below.
     */
    private val mCallback = object : ItemTouchHelper.SimpleCallback(
        ItemTouchHelper.UP or ItemTouchHelper.DOWN, ItemTouchHelper.UP or ItemTouchHelper.DOWN
    ) {

        var dragStartPosition = 0
        // Last target accepted by onMove during the current drag; null means nothing moved, so the
        // drop is ignored.
        var dragResultPosition: Int? = 0

        override fun isLongPressDragEnabled(): Boolean {
            return currentEditMode
        }

        override fun getMovementFlags(
            recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder
        ): Int {
            // Only rows whose holder view type is 0 (devices) can be picked up; headers and footer
            // return no movement flags.
            if (viewHolder.itemViewType == 0) {
                return ItemTouchHelper.Callback.makeMovementFlags(
                    ItemTouchHelper.UP or ItemTouchHelper.DOWN, ItemTouchHelper.UP or ItemTouchHelper.DOWN
                )
            }
            return 0
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            val targetPosition = target.adapterPosition
            val fromPosition = viewHolder.adapterPosition
            Logger.d(
                TAG, "onMove  $fromPosition  $targetPosition  "
            )
            // Rejects dropping onto row 0 (the first header) or the last row (the footer), so a
            // device always stays between a header and the footer; with 6 rows, targets 0 and 5
            // are refused.
            if (target.adapterPosition == 0 || target.adapterPosition == mAdapter.data.size - 1) {
                return false
            }
            // Read before the swap, so this is the row being displaced; if it is a group header,
            // devices have crossed a group boundary and the adapter regroups.
            val bean = mAdapter.data[targetPosition]
            Collections.swap(mAdapter.data, fromPosition, targetPosition)
            mAdapter.notifyItemMoved(fromPosition, targetPosition)
            // 3: 分组标题
            if (bean.viewType == 3) {
                mAdapter.notifiGroupData()
            }
            // Overwritten on each step, so dragging from 2 through 3 to 4 leaves 4 here.
            dragResultPosition = targetPosition
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }


        override fun onSelectedChanged(holder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(holder, actionState)
            when (actionState) {

                ItemTouchHelper.ACTION_STATE_DRAG -> {
                    // A null holder falls back to row 0; clearing the result marks that no move
                    // has happened yet.
                    dragStartPosition = holder?.adapterPosition ?: 0
                    dragResultPosition = null
                    Logger.e(TAG, "dragStartPosition  $dragStartPosition")
                }

                ItemTouchHelper.ACTION_STATE_IDLE -> {  // 拖动完成
                    val dragResultPosition = dragResultPosition ?: return
                    var groupData: VimManagerBean? = null
                    val beans = mAdapter.data
                    val device = beans[dragResultPosition]
                    // 向上查找所属分组（1: 第一个分组，3: 其余分组标题）
                    for (index in dragResultPosition downTo 0) {
                        val viewType = beans[index].viewType
                        if (viewType == 1 || viewType == 3) {
                            groupData = beans[index].groupData
                            break
                        }
                    }
                    if (groupData == null || device == null) {
                        return
                    }
                    // 拖动到限制的位置
                    val reachLimit = groupData.doNotSupport(device.serialNumber)
                    if (groupData.hadMaxed() || reachLimit) {
                        if (reachLimit) {
                            ToastUtils.showShort(R.string.device_plan_manage_not_support)
                        }
                        // The move back is posted 200 ms later on the list view instead of being
                        // done inside this callback.
                        view!!.findViewById<RecyclerView>(R.id.vip_manager_list).postDelayed({
                            resetPosition(dragResultPosition, beans, device)
                        }, 200)
                    }

                }
            }
        }

        // Undoes a drop: e.g. a device dragged from 2 to 5 is removed at 5, reinserted at 2,
        // reported as a move from 5 to 2, and group data is refreshed.
        private fun resetPosition(
            resultP: Int, data: MutableList<PaySupportDevice>,
            paySupportDevice: PaySupportDevice
        ) {
            data.removeAt(resultP)
            data.add(dragStartPosition, paySupportDevice)
            mAdapter.notifyItemMoved(resultP, dragStartPosition)
            mAdapter.notifiGroupData()
        }

    }


    /**
     * After the base dismissal, the VipServiceFragment registered under its class name is told to
     * reload its device list.
     */
    override fun onDismiss() {
        super.onDismiss()

        val fragment = requireActivity().supportFragmentManager.findFragmentByTag(
            VipServiceFragment::class.java.name)
        (fragment as VipServiceFragment).setSupportDeviceList()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Restores the common status bar appearance when the view goes away.
        StatusBarUtils.setCommonUI(requireActivity(), false)
    }


    @SuppressLint("InflateParams", "StringFormatInvalid")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view!!.findViewById<MyToolBar>(R.id.toolbar).setTitle(R.string.device_manager)
            .setOnLeftClickListener { it: View -> this@VipManagerFragment.onToolbarLeftClick(it) }
            .setLeftDrawable(R.mipmap.ic_arrow_black)
            .setRightText(R.string.edit)
            .setOnRightClickListener { it: View -> this.onToolbarRightClick(it) }
            .setStatusBarColorWhenFullScreen(requireActivity(), true)
            .setBackgroundColor(Color.WHITE)
        view.findViewById<MyToolBar>(R.id.toolbar).rightTextView.visibility = View.VISIBLE
        loadServerData()
    }

    private fun loadServerData() {
        // Runs in the fragment's lifecycle scope; the request runs on the worker pool and the
        // views are updated back on the main thread.
        lifecycleScope.launch {
            showLoading()
            val result = async(ThreadPools.worker()) {
                AppConfigHolder.await(ApiClient.getInstance().queryVipDevicePosition(BaseEntry()))
            }.await()
            // A null response or an empty group list shows the error panel, whose retry button
            // reruns this whole load.
            if (result?.data.isNullOrEmpty()) {
                view!!.findViewById<LinearLayout>(R.id.ll_error_container).visibility = View.VISIBLE
                view!!.findViewById<RecyclerView>(R.id.vip_manager_list).visibility = View.GONE
                val errorView = view!!.findViewById<LinearLayout>(R.id.ll_error_retry)
                errorView.setOnClickListener { loadServerData() }
            } else {
                view!!.findViewById<RecyclerView>(R.id.vip_manager_list).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.ll_error_container).visibility = View.GONE
                addDeviceitems(result)
            }
            hideLoading()
        }
    }

    /**
     * 重新构建 Item 数据  将分组的标题和设备列表依次放入集合中
     * @param resultData VipManagerResponse?
     */
    private fun addDeviceitems(resultData: VipManagerResponse?) {
        val items = mutableListOf<PaySupportDevice>()
        // Used to detect the last group so the footer is added exactly once.
        val groupSize = resultData?.data?.size ?: 0

        resultData?.data?.forEachIndexed { index, bean ->
            val group = PaySupportDevice().apply {
                groupData = bean
                // The first group's header is type 1 and later ones type 3; the drag and save code
                // treat both as headers.
                viewType = if (index == 0) 1 else 3
            }
            items.add(group)
            // A group with no device list still gets its header row, with an empty list stored
            // back on the group.
            bean.activeDeviceList = bean.activeDeviceList ?: mutableListOf()
            bean.activeDeviceList?.forEachIndexed { index2: Int, device: PaySupportDevice ->
                items.add(device)
            }
            // Example: two groups holding 2 and 1 devices give rows [1, 0, 0, 3, 0, 2].
            if (index == groupSize - 1) {
                // 2: 列表底部
                val foot = PaySupportDevice().apply {
                    viewType = 2
                }
                items.add(foot)
            }
        }
        view!!.findViewById<MyToolBar>(R.id.toolbar).rightTextView.visibility = View.VISIBLE
        view!!.findViewById<RecyclerView>(R.id.vip_manager_list).layoutManager =
            LinearLayoutManager(context)
        // A fresh adapter and touch helper are attached on each successful load.
        mAdapter = VipManagerAdapter(items)
        view!!.findViewById<RecyclerView>(R.id.vip_manager_list).adapter = mAdapter
        val helper = ItemTouchHelper(mCallback)
        helper.attachToRecyclerView(view!!.findViewById<RecyclerView>(R.id.vip_manager_list))
    }

    /****
     * 切换编辑模式
     */
    private fun changeModeInternal() {
        // Flips the mode, switches the toolbar text between edit and done, and tells the adapter
        // to redraw.
        currentEditMode = !currentEditMode
        view!!.findViewById<MyToolBar>(R.id.toolbar).setRightText(if (currentEditMode) R.string.done else R.string.edit)
        mAdapter.setEditMode(currentEditMode)
    }

    private fun onToolbarRightClick(it: View) {
        // The first press enters edit mode; the second saves, and edit mode only ends if the save
        // succeeds.
        if (!currentEditMode) {
            changeModeInternal()
        } else {
            lifecycleScope.launch {
                updatePosition(false)
            }
        }
    }

    private fun onToolbarLeftClick(it: View) {
        showConfirmDialogIfNeed()
    }

    /**
     * Outside edit mode there is nothing to lose, so the screen closes at once.
     */
    private fun showConfirmDialogIfNeed() {
        if (!currentEditMode) {
            onDismiss()
        } else {
            CommonCornerDialog(requireActivity()).setMessage(R.string.change_not_save)
                .setRightClickListener { onConfirmSaveClick(it) }.show()
        }
    }

    private fun onConfirmSaveClick(it: View) {
        lifecycleScope.launch {
            updatePosition(true)
        }
    }

    /**
     * Scans rows in display order: each header starts a new serial list that its DeviceOrder holds
     * by reference, so the device rows after it fill that list. Rows [1 tier A, 0 s1, 0 s2, 3 tier
     * B, 0 s3, 2] give A:[s1, s2] and B:[s3]; the footer is skipped. Orders are keyed by tierId,
     * so a missing tierId becomes 0 and a repeated tier replaces the earlier entry.
     */
    private suspend fun updatePosition(exit: Boolean){
        showLoading()
        var list1 = mutableListOf<String>()
        val newOrders = HashMap<Int, VipPositionManagerData.DeviceOrder>()
        val listItem = mAdapter.data

        for (value in listItem) {
            when(value.viewType){
                // 分组标题：开始新的设备列表
                3, 1 ->{
                    list1 = mutableListOf()
                    val deviceOrder = VipPositionManagerData.DeviceOrder().apply {
                        tierId = value?.groupData?.tierId ?: 0
                        activeDeviceSnList = list1
                    }
                    newOrders[value.groupData?.tierId ?: 0] = deviceOrder
                }
                // 设备项
                0 -> {
                    // A device without a serial number is sent as "-".
                    list1.add(value?.serialNumber ?: "-")
                }
            }
        }
        val response = withContext(ThreadPools.worker()){
            val request = VipPositionManagerData().apply {
                // The list follows HashMap iteration order, not row order; the order within each
                // tier comes from its serial list.
                list = newOrders.values.toList()
            }
            AppConfigHolder.await(ApiClient.getInstance().updateVipDevicePosition(request))
        }
        hideLoading()
        // A null response or any non-zero result shows a failure toast and stays in edit mode;
        // success leaves edit mode.
        if (response == null || response.result != 0){
            ToastUtils.showShort(R.string.open_fail_retry)
        }else{
            changeModeInternal()
            ToastUtils.showShort(R.string.setup_success)
        }
        // When called from the back dialog, the screen closes whether or not the save succeeded.
        if (exit)
            onDismiss()

    }
}
