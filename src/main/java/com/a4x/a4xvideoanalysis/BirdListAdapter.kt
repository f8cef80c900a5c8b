package com.a4x.a4xvideoanalysis

import android.widget.ImageView
import com.ai.addx.model.response.BirdModel
import com.base.resmodule.view.GlideCircleTransform
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/** The birds a recording was matched with, most likely first, with their wiki picture. */
class BirdListAdapter(data: List<BirdModel>) : BaseQuickAdapter<BirdModel, BaseViewHolder>(R.layout.item_bird_list, data) {

    /** The most likely bird, or null for an empty list. */
    fun getFirstItem(): BirdModel? = data.firstOrNull()

    override fun convert(helper: BaseViewHolder, item: BirdModel) {
        helper.setText(R.id.tv_bird_name, item.matchName)
        val icon = helper.getView<ImageView>(R.id.iv_bird_icon)
        if (!item.wikiBirdIcon.isNullOrEmpty()) {
            Glide.with(mContext).load(item.wikiBirdIcon).transform(GlideCircleTransform(mContext)).into(icon)
        } else {
            Glide.with(mContext).load(null as String?).into(icon)
        }
    }
}
