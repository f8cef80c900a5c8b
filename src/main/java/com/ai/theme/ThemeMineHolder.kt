/*
 * Builds the "mine" page for one theme: a header with user and plan info, two fixed action rows
 * and a two-column grid of feature tiles. onCreate must run first, since it stores the root view
 * and context that the lateinit fields hold and that every setter and the list builder read. Every
 * tap, on a fixed row or on a tile, is sent to the one registered OnItemClickListener as a numeric
 * code. The host maps that code to an action. Clearing the listener in onDestroy makes later taps
 * do nothing.
 */
package com.ai.theme

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belvovia.common.utils.SizeUtils
import com.ai.addx.theme2.R
import com.ai.addxbase.theme.ItemEntry
import com.ai.addxbase.theme.MineDataItem
import com.ai.addxbase.theme.ThemeMineViewBase
import com.ai.addxbase.util.AppFuntionHelper
import com.ai.addxbase.util.AppUtils
import com.ai.addxbase.view.GridSpacingItemDecoration

class ThemeMineHolder : ThemeMineViewBase() {

    private lateinit var binding: View
    private lateinit var appAdapter: AppAdapter
    private lateinit var context: Context
    /**
     * Nullable and read with safe calls, so taps before a listener is set, or after onDestroy, are
     * dropped silently.
     */
    private var mItemClickListener: OnItemClickListener? = null
    override fun setOnItemClickListener(listener: OnItemClickListener) {
        mItemClickListener = listener
    }

    override fun setUserInfo(userName: String, userAccount: String) {
        binding.findViewById<TextView>(R.id.tv_nick_name).text = userName
        binding.findViewById<TextView>(R.id.tv_account).text = userAccount
    }

    /**
     * Only the description view takes the text, colour and visibility arguments, while the plan
     * name always comes from a fixed string resource.
     */
    override fun setVipInfo(title: String, desc: String, descColor: Int, visible: Int) {
        binding.findViewById<TextView>(R.id.vip_plan_name).setText(R.string.awareness_service)
        binding.findViewById<TextView>(R.id.vip_plan_desc).apply {
            text = desc; setTextColor(descColor); this.visibility = visible
        }
    }

    /**
     * This theme shows no red-point or assistant indicators, so the next three overrides do
     * nothing.
     */
    override fun setFAQRedPoint(visible: Int) {
    }

    override fun setRedPointVisible(visible: Int) {
    }

    override fun setAiAssistentVisable(isVip: Boolean) {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine_theme_2
    }

    override fun onDestroy() {
        mItemClickListener = null
    }

    override fun onCreate(context: Context, content: View) {
        // Delegates with an empty tenant id, so both entry points build the same screen.
        onCreate(context, content, "")
    }

    override fun onCreate(context: Context, content: View, tenentId: String) {
        // Both fields must be set before buildItemListData runs, because it reads context for the
        // about label.
        this.binding = content
        this.context = context
        binding.findViewById<RelativeLayout>(R.id.cloud_save).visibility = View.VISIBLE
        binding.findViewById<LinearLayout>(R.id.iv_account_setting).setOnClickListener {
            // Fixed rows send fixed codes: account settings sends 1008 and cloud save sends 1009.
            mItemClickListener?.apply { onClickListener(it, 1008) }
        }
        binding.findViewById<RelativeLayout>(R.id.cloud_save).setOnClickListener {
            mItemClickListener?.apply { onClickListener(it, 1009) }
        }
        val itemDecoration = GridSpacingItemDecoration(2, SizeUtils.dp2px(10F), false)
        val listData = buildItemListData(tenentId)
        appAdapter = AppAdapter(R.layout.item_mine_theme_2, listData)
        // The position indexes the same list handed to the adapter, so it stays aligned while that
        // list is unchanged. The cast holds because buildItemListData wraps only MineDataItem
        // values. Tapping the first tile sends 1001.
        appAdapter.setOnItemClickListener { adapter, view, position ->
            val itemEntry = listData[position]
            mItemClickListener?.apply {
                val mineDataItem = itemEntry.data  as MineDataItem
                onClickListener(
                        view,
                    mineDataItem.type
                )
            }
        }

        val mRecycler = binding.findViewById<RecyclerView>(R.id.list_item)
        mRecycler.adapter = appAdapter
        // Two columns, so tiles fill row by row, e.g. seven tiles give four rows, the last half
        // full.
        val layoutManager = GridLayoutManager(context, 2)
        mRecycler.layoutManager = layoutManager
    }

    /**
     * Four tiles always appear, then up to two optional ones, then about last. With feedback
     * supported, and neither helper flag blocking, the grid has seven tiles. With both optional
     * tiles excluded it has five.
     */
    private fun buildItemListData(tenentId: String): MutableList<ItemEntry> {
        val listData = mutableListOf<ItemEntry>()
        listData.add(ItemEntry(1, MineDataItem(R.mipmap.theme_2_camera_manager, R.string.device_manager, 1001)))
        listData.add(ItemEntry(1, MineDataItem(R.mipmap.theme_2_add_friend, R.string.join_friend_device, 1002)))
        listData.add(ItemEntry(1, MineDataItem(R.mipmap.theme_2_language, R.string.language, 1003)))
        listData.add(ItemEntry(1, MineDataItem(R.mipmap.theme_2_location, R.string.location_management, 1004)))
        if (AppFuntionHelper.supportMinePageFeedback() && ! AppFuntionHelper.isUniarLift()) {
            listData.add(ItemEntry(1, MineDataItem(R.mipmap.theme_2_feed_back, R.string.feedback, 1056)))
        }

        if (!AppFuntionHelper.isProvisionhome()) {
            listData.add(ItemEntry(1, MineDataItem(R.mipmap.theme_2_chat, R.string.help_center, 1006)))
        }

        // Unlike the other tiles, this one also carries a label formatted with the app name.
        listData.add(ItemEntry(1, MineDataItem(R.mipmap.theme_2_ablout, R.string.about,1007, context.getString(R.string.about, AppUtils.getAppName()))))

        return listData
    }

}
