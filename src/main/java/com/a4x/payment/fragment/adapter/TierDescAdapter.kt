/*
 * The list passed in goes to BaseQuickAdapter, which calls convert once per feature item to fill
 * its row with the title, the optional description and the icon loaded by Glide.
 */
package com.a4x.payment.fragment.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.a4x.payment.R
import com.ai.addx.model.response.TierListResponseV2
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/** A plan's features: icon, title and (when there is one) the description. */
class TierDescAdapter(
        layoutResId: Int,
        data: List<TierListResponseV2.DataBean.TierBean.TierDescribeListBean>?,
) : BaseQuickAdapter<TierListResponseV2.DataBean.TierBean.TierDescribeListBean, BaseViewHolder>
(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: TierListResponseV2.DataBean.TierBean.TierDescribeListBean) {
        helper.setText(R.id.title, item.title)
        // The description is set first and then hidden when it is null or empty, so a feature
        // without one takes no space in its row.
        helper.setText(R.id.desc, item.describe)
        (helper.getView<View>(R.id.desc) as TextView).visibility = if (TextUtils.isEmpty(item.describe)) View.GONE else View.VISIBLE
        // On a recycled row, the new Glide request for this view replaces the earlier one.
        Glide.with(mContext).load(item.url).into(helper.getView<ImageView>(R.id.icon))
    }
}
