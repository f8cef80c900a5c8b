/*
 * Binds a grouped device list in which rows of viewType 1 or 3 are tier headers carrying
 * groupData, type 0 rows are devices and type 2 rows are empty slots. Binding of slot and header
 * rows finds the owning group by scanning back to the nearest header. notifiGroupData rebuilds
 * each header's activeDeviceList from the device rows after it, then rebinds every non-device row.
 * The edit-mode flag is read while binding, so setEditMode rebinds all rows.
 */
package com.a4x.payment.fragment.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.a4x.payment.R
import com.belvovia.common.utils.Logger
import com.ai.addx.model.PaySupportDevice
import com.ai.addx.model.VimManagerBean
import com.ai.addxbase.AppConfigHolder
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide

class VipManagerAdapter(data: MutableList<PaySupportDevice>) :
    BaseMultiItemQuickAdapter<PaySupportDevice, BaseViewHolder>(
        data
    ) {
    init {

        // Type 0 uses the device layout; types 1 to 3 share one header layout, and convert shows
        // or hides its parts per type.
        addItemType(0, R.layout.item_device_vip_manager)
        addItemType(1, R.layout.item_device_manager_vip_top)
        addItemType(2, R.layout.item_device_manager_vip_top)
        addItemType(3, R.layout.item_device_manager_vip_top)
    }


    /**
     * Returns groupData of the nearest row above with viewType 1 or 3. For a row at position 5
     * with a header at 2, that is mData[2].groupData. A header with null groupData, or no header
     * at all, yields a new empty VimManagerBean.
     */
    private fun findGroupInfo(adapterPosition: Int): VimManagerBean {
        var position = adapterPosition - 1
        while (position >= 0) {
            val device = mData[position]
            if (device.viewType == 3 || device.viewType == 1) {
                return (device.groupData ?: VimManagerBean())
            }
            position--
        }
        return VimManagerBean()
    }


    /**
     * 空档位图片的显示方式
     */
    private fun setEmptyDragUi(helper: BaseViewHolder, bean: VimManagerBean) {
        // "no_device" means the group has no active devices, and "add_device" means it has some.
        val drawable =
            if (bean.activeDeviceList.isNullOrEmpty()) "no_device" else "add_device"
        // Outside edit mode, a group that already has devices hides the empty-slot text.
        if (!mEditMode && drawable == "add_device") {
            helper.getView<TextView>(R.id.edit_root).visibility = View.GONE
        } else {
            if (mEditMode) {
                // In edit mode, the drop hint is hidden only when the group has devices and
                // hadMaxedNumber() is true.
                if (drawable == "add_device" && bean.hadMaxedNumber()) {
                    helper.getView<TextView>(R.id.edit_root).visibility = View.GONE
                } else {
                    helper.getView<TextView>(R.id.edit_root).visibility = View.VISIBLE
                }

            } else {

                helper.getView<TextView>(R.id.edit_root).visibility = View.VISIBLE
            }
        }
        // The empty icon appears on top only outside edit mode and only for a group with no
        // devices.
        helper.getView<TextView>(R.id.edit_root)
            .setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                if (mEditMode) null else  if (drawable == "add_device") null else ResourcesCompat.getDrawable(
                    mContext.resources,
                    R.mipmap.ic_a4x_empty,
                    null
                ),
                null,
                null
            )
        helper.getView<TextView>(R.id.edit_root)
            .setText(if (mEditMode) R.string.device_plan_manage_drag else R.string.device_plan_manage_no_device)

    }

    private fun setTierTitle(helper: BaseViewHolder, item: PaySupportDevice) {
        helper.getView<TextView>(R.id.tier_title).text = item.groupData?.tierName
        // With 2 active devices and maxDeviceNum 4, this shows the available_device label followed
        // by "2/4". With no max, the counter is blank.
        if (item.groupData?.maxDeviceNum == null) {
            helper.getView<TextView>(R.id.tier_devices).text = ""
        } else {
            helper.getView<TextView>(R.id.tier_devices).text =
                StringBuilder().append(AppConfigHolder.resConfig(R.string.available_device).config()).append(
                    (item.groupData?.activeDeviceList?.size ?: 0)
                ).append("/").append(item.groupData?.maxDeviceNum).toString()
        }

    }

    override fun convert(helper: BaseViewHolder, item: PaySupportDevice) {
        val device = item
        when (device.itemType) {
            0 -> {
                val viewHolder = helper.itemView
                Glide.with(viewHolder.context)
                    .load(device.icon)
                    .placeholder(R.mipmap.ic_camera_place_holder_big)
                    .into(viewHolder.findViewById<ImageView>(R.id.iv_logo))
                viewHolder.findViewById<TextView>(R.id.tv_device_statue)
                    .setText(if (device.onLine()) R.string.online else R.string.offline)
                viewHolder.findViewById<ImageView>(R.id.iv_image_statue)
                    .alpha = if (device.onLine()) 1.0f else 0.3f
                viewHolder.findViewById<TextView>(R.id.tv_device_statue)
                    .alpha = if (device.onLine()) 1.0f else 0.3f
                viewHolder.findViewById<TextView>(R.id.tv_device_name).text = device.deviceName
                viewHolder.findViewById<TextView>(R.id.tv_location_name).text = device.userSn
                // Device rows hide top_layout while editing.
                helper.setGone(R.id.top_layout, mEditMode)
            }
            1 -> {
                setTierTitle(helper, device)
            }
            2 -> {
                // setEmptyDragUi runs afterwards and sets edit_root's visibility again, so its
                // result is what shows.
                helper.itemView.findViewById<TextView>(R.id.edit_root).visibility =
                    if (mEditMode) View.VISIBLE else View.GONE
                helper.itemView.findViewById<LinearLayout>(R.id.title_root).visibility =
                    View.GONE
                // adapterPosition is the holder's current place in mData, which is what
                // findGroupInfo scans from.
                setEmptyDragUi(helper, findGroupInfo(helper.adapterPosition))
            }
            3 -> {
                helper.itemView.findViewById<TextView>(R.id.edit_root).visibility =
                    if (mEditMode) View.VISIBLE else View.GONE
                setTierTitle(helper, device)
                setEmptyDragUi(helper, findGroupInfo(helper.adapterPosition))
            }
        }
    }

    /**
     * Walks mData in order and keeps the most recent header's groupData as the current group.
     */
    fun notifiGroupData() {
        var emptr: VimManagerBean? = null
        mData.forEach { device ->
            when (device.viewType) {
                2 -> {
                }
                1 -> {
                    if (emptr != null) {
                        // Logs the previous group's contents before switching to the next header.
                        Logger.e(TAG, JSON.toJSONString(emptr))
                    }
                    // The header's list is cleared in place, so later device rows refill it. If
                    // the list cannot be cast to MutableList, clearing and adding are skipped.
                    emptr = device.groupData
                    (emptr?.activeDeviceList as? MutableList<PaySupportDevice>)?.clear()
                }
                3 -> {
                    if (emptr != null) {
                        Logger.e(TAG, JSON.toJSONString(emptr))
                    }
                    emptr = device.groupData
                    (emptr?.activeDeviceList as? MutableList<PaySupportDevice>)?.clear()
                }
                // Appends the device to the current group. Devices before the first header have no
                // group and are not added.
                0 -> {
                    (emptr?.activeDeviceList as? MutableList<PaySupportDevice>)?.add(
                        device
                    )
                }
            }
        }
        Logger.e(TAG, JSON.toJSONString(mData))
        // Only header and slot rows are rebound, because device-row binding does not read
        // groupData.
        mData.forEachIndexed { index, bean ->
            if (bean.viewType != 0) {
                notifyItemChanged(index)
            }
        }
    }

    /**
     * Read by convert and setEmptyDragUi on every bind.
     */
    private var mEditMode = false
    fun setEditMode(editMode: Boolean) {

        // An unchanged value returns early, so no rows are rebound.
        if (mEditMode == editMode) {
            return
        }
        mEditMode = editMode
        // Every row type reads mEditMode while binding, so all positions are notified.
        mData.forEachIndexed { index, _ ->
            notifyItemChanged(index)
        }
    }

}
