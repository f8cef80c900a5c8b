/*
 * Binds ItemEntry rows for a BaseQuickAdapter list by setting an icon and a name on each row, and
 * does so only for entries of type 1.
 */
package com.ai.theme

import android.annotation.SuppressLint
import com.ai.addx.theme2.R
import com.ai.addxbase.theme.ItemEntry
import com.ai.addxbase.theme.MineDataItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class AppAdapter(layoutResId: Int, data: List<ItemEntry>?) : BaseQuickAdapter<ItemEntry, BaseViewHolder>(layoutResId, data) {
    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: ItemEntry?) {
        if (item != null)
            when (item.type) {
                1 -> {
                    // Type 1 entries are expected to carry a MineDataItem as their data.
                    val dataItem = item.data as MineDataItem
                    helper.setImageResource(R.id.icon, dataItem.icon)

                    // A non-null nameString takes precedence; otherwise name is shown.
                    if(dataItem.nameString != null)
                        helper.setText(R.id.name, dataItem.nameString)
                    else
                        helper.setText(R.id.name, dataItem.name)

                }
            }
    }
}
