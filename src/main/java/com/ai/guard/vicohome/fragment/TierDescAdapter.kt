/*
 * Binds each tier-description item to a list row. The row gets a title, a description that is
 * hidden when empty, and an icon that Glide loads from the item's url.
 */
package com.ai.guard.vicohome.fragment

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ai.addx.model.response.TierListResponseV2
import com.ai.guard.vicohome.R
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class TierDescAdapter(
        layoutResId: Int,
        data: List<TierListResponseV2.DataBean.TierBean.TierDescribeListBean>?,
) : BaseQuickAdapter<TierListResponseV2.DataBean.TierBean.TierDescribeListBean, BaseViewHolder>
(layoutResId, data) {

    /**
     * Visibility is set in both directions for every item, because a recycled row may still carry
     * the previous item's state.
     */
    protected override fun convert(helper: BaseViewHolder, item: TierListResponseV2.DataBean.TierBean.TierDescribeListBean) {
        helper.setText(R.id.title, item.title)
        helper.setText(R.id.desc, item.describe)
        (helper.getView<View>(R.id.desc) as TextView).visibility = if (TextUtils.isEmpty(item.describe)) View.GONE else View.VISIBLE
        Glide.with(mContext).load(item.url).into(helper.getView<ImageView>(R.id.icon))
    }
}
