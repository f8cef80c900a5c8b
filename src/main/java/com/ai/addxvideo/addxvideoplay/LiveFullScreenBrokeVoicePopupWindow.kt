/*
 * Shows a fixed-width, full-height side popup listing voice-change options for a live view.
 * Construction inflates the layout, wires a vertical list and its adapter, and sets popup size,
 * focus and animation. The adapter turns each integer code into an icon and label and hands the
 * chosen code to the AddxLiveOptListener on tap. Rows are highlighted in the theme color only
 * after the listener calls back. refreshUI rebinds the rows, which returns them to white.
 */
package com.ai.addxvideo.addxvideoplay

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.belvovia.common.ui.BaseRecycleView
import com.belvovia.common.ui.SpacesItemDecoration
import com.belvovia.common.utils.Logger
import com.belvovia.common.utils.NavKeyUtils
import com.belvovia.common.utils.DensityUtils
import com.ai.addx.model.DeviceBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ai.addxvideo.R

class LiveFullScreenBrokeVoicePopupWindow  constructor(
    var player: IAddxLiveView,
    var deviceBean: DeviceBean,
    val mContext: Context,
    var listener: AddxLiveOptListener
    ): PopupWindow(), View.OnClickListener {
    /**
     * Integer codes, one per row, that the adapter binds in list order.
     */
    lateinit var mMenuList: List<Int>

    private lateinit var mLiveMenu: RelativeLayout

    private lateinit var rootView: View

    private lateinit var mAdapter: LiveBrokeVoiceAdapter

    /**
     * All lateinit fields are set here, so refreshUI and showMenu are usable once the constructor
     * returns.
     */
    init {
        var inflater = LayoutInflater.from(mContext)
        rootView = inflater.inflate(R.layout.popwindow_fullscreen_broke_voice, null)
        NavKeyUtils.hideNavKey(rootView)
        setContentView(rootView)
        rootView.findViewById<BaseRecycleView>(R.id.recycle_view_menu).layoutManager =
            LinearLayoutManager(mContext)

        rootView.findViewById<BaseRecycleView>(R.id.recycle_view_menu)
            .addItemDecoration(SpacesItemDecoration(0, 0, DensityUtils.dp2px(9f), 0))
        mMenuList = createBrokeVoice()
        mAdapter = LiveBrokeVoiceAdapter(
            player, R.layout.item_live_fullscreen_broke_voice_pop_btn, mMenuList, listener
        )
        rootView.findViewById<BaseRecycleView>(R.id.recycle_view_menu).adapter = mAdapter
        // Fixed width of 222dp converted to pixels, while the height fills the parent.
        width = DensityUtils.dp2px(222f)
        height = ViewGroup.LayoutParams.MATCH_PARENT
        // 设置PopupWindow外接点击失效
        isOutsideTouchable = false
        // 设置PopupWindow可获得焦点
        isFocusable = true
        mLiveMenu = rootView.findViewById(R.id.rl_menu)
        //设置动画
        animationStyle = R.style.left_right_anim
        // Hides the navigation keys again when the popup closes; at construction only the popup's
        // own root view had them hidden.
        setOnDismissListener {
            NavKeyUtils.hideNavKey(mContext)
        }
    }

    /**
     * Builds a new list of the four codes 0, 1, 2 and 3. The position of each code equals its
     * value, so the row at position 2 carries code 2, the monster voice.
     */
    fun createBrokeVoice(): List<Int> {
        var menuList = ArrayList<Int>()
        menuList.add(0)
        menuList.add(1)
        menuList.add(2)
        menuList.add(3)
        return menuList
    }
    override fun onClick(v: View?) {
        if (R.id.close == v?.id) {
            dismiss()
        }
    }

    /**
     * Rebinds every row through convert, which resets all icons and labels to white and so clears
     * any highlight.
     */
    fun refreshUI() {
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Only makes the rl_menu container visible; it does not show the popup window.
     */
    fun showMenu() {
        mLiveMenu.visibility = View.VISIBLE
    }

    /**
     * Binds each integer code to an icon, a label and a click action that forwards the code to the
     * listener.
     */
    class LiveBrokeVoiceAdapter(
        var player: IAddxView,
        layoutResId: Int,
        data: List<Int>?,
        var listener: AddxLiveOptListener
    ): BaseQuickAdapter<Int, BaseViewHolder>(layoutResId, data) {
        public override fun convert(helper: BaseViewHolder, item: Int?) {
            // The cast throws if the item is null, so the data list must not contain nulls.
            val menu = item as Int
            val ivMenuIcon = helper.convertView.findViewById<ImageView>(R.id.iv_icon)
            val tvMenuText = helper.convertView.findViewById<TextView>(R.id.tv_text)
            // The tap passes a callback and the code twice. The theme tint is applied only if the
            // listener invokes that callback.
            helper.itemView.setOnClickListener {
                Logger.d(TAG, "itemView---menu:$menu")
                // highlight the item once the voice change has been applied
                listener.brokeVoice({
                    Logger.d(TAG, "itemView---click--menu:$menu")
                    ivMenuIcon.imageTintList =
                        ColorStateList.valueOf(mContext.resources.getColor(R.color.theme_color))
                    tvMenuText.setTextColor(mContext.resources.getColor(R.color.theme_color))
                }, menu, menu)
            }
            // Reset to white on every bind, so a recycled row does not keep the theme color from
            // an earlier tap.
            ivMenuIcon.imageTintList =
                ColorStateList.valueOf(mContext.resources.getColor(R.color.white))
            tvMenuText.setTextColor(mContext.resources.getColor(R.color.white))
            // Codes 0 to 3 map to normal, man, monster and girl voices; any other code only gets
            // the white tint.
            when (menu) {
                0 -> {
                    ivMenuIcon.setImageResource(R.mipmap.live_change_voice_normal_white)
                    tvMenuText.text = mContext.resources.getString(R.string.change_voice_normal)
                }
                1 -> {
                    ivMenuIcon.setImageResource(R.mipmap.live_change_voice_uncle_white)
                    tvMenuText.text = mContext.resources.getString(R.string.change_voice_man)
                }
                2 -> {
                    ivMenuIcon.setImageResource(R.mipmap.live_change_voice_animal_white)
                    tvMenuText.text = mContext.resources.getString(R.string.change_voice_monster)
                }
                3 -> {
                    ivMenuIcon.setImageResource(R.mipmap.live_change_voice_girl_white)
                    tvMenuText.text = mContext.resources.getString(R.string.change_voice_girl)
                }
            }
        }
    }

}
