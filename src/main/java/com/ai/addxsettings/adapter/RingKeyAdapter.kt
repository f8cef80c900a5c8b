/*
 * Shows a list of doorbell ring keys, each bound to a CommonChooseItemView, and keeps one selected
 * key id in mKey. Binding depends on mKey: an empty key clears every check mark, while any other
 * value checks only the row whose id equals it and fills that row's label from
 * AttributeTextHelper. A tap plays the item's url through TonePlayer, clears the key, marks the
 * tapped view with state 1 and reports the position to the registered listener, which can call
 * setCheckKey to select a key again.
 */
package com.ai.addxsettings.adapter

import android.view.View
import com.ai.addx.model.response.VoiceReiceverResponse
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ai.addxbase.view.CommonChooseItemView
import com.ai.addxsettings.R
import com.ai.addxsettings.manager.AttributeTextHelper
import com.ai.addxvideo.addxvideoplay.TonePlayer

class RingKeyAdapter(layoutResId: Int, data: MutableList<VoiceReiceverResponse.DoorBellRingKey>) :
    BaseQuickAdapter<VoiceReiceverResponse.DoorBellRingKey, BaseViewHolder>(
        layoutResId
    ), BaseQuickAdapter.OnItemClickListener {
    /**
     * Starts as an empty string, so nothing is checked until setCheckKey runs; a null key is not
     * treated as empty and takes the checking branch in convert.
     */
    private var mKey: String? = ""
    private var mCheckListener: OnCheckChangeListener? = null

    init {
        setNewData(data)
        onItemClickListener = this
    }

    override fun convert(helper: BaseViewHolder, item: VoiceReiceverResponse.DoorBellRingKey) {
        if (mKey == "") {
            helper.getView<CommonChooseItemView>(R.id.cc_check).check(false)
        } else {
            helper.getView<CommonChooseItemView>(R.id.cc_check).setState(2)
            helper.getView<CommonChooseItemView>(R.id.cc_check).check(mKey == item.id)
            item.id?.let {
                val ringKeyName = AttributeTextHelper.getRingKeyName(mContext, it)
                if (ringKeyName != null) {
                    helper.getView<CommonChooseItemView>(R.id.cc_check).setContentText(ringKeyName)
                }
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
        val videoPlayer = TonePlayer.getInstance(mContext)
        videoPlayer?.playAudio(data[position].url)
        // Clearing the key makes the next rebind uncheck every row, and setState(1) then marks
        // only the tapped view.
        setCheckKey("")
        view.findViewById<CommonChooseItemView>(R.id.cc_check).setState(1)
        mCheckListener?.onCheckChange(position)
    }

    fun setCheckKey(key: String?) {
        mKey = key
        notifyDataSetChanged()
    }

    fun setOnCheckChangeListener(listener: OnCheckChangeListener?) {
        mCheckListener = listener
    }

    interface OnCheckChangeListener {
        /**
         * 开关切换的回调
         *
         * @param position item的索引
         */
        fun onCheckChange(position: Int)
    }
}
