package com.a4x.a4xvideoanalysis

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.ai.addx.model.response.BirdSearchedModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.util.Locale

/**
 * The bird names found for what the user typed: the first row is the typed text itself, then the
 * names, with the typed text (setColorItem) coloured where it occurs in a name.
 */
class BirdFeedbackSearchAdapter(data: List<BirdSearchedModel?>) :
    BaseQuickAdapter<BirdSearchedModel?, BaseViewHolder>(R.layout.item_bird_feedback_search, data) {

    private var colorItem: String = ""

    fun setColorItem(item: String) {
        colorItem = item
    }

    override fun convert(helper: BaseViewHolder, item: BirdSearchedModel?) {
        val name = item?.matchName ?: ""
        val text = SpannableString(name)
        val at = name.lowercase(Locale.ROOT).indexOf(colorItem.lowercase(Locale.ROOT))
        if (colorItem.isNotEmpty() && at >= 0 && item?.localTypeNormal != true) {
            text.setSpan(ForegroundColorSpan(Color.rgb(0x14, 0x84, 0xe4)), at, at + colorItem.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        helper.setText(R.id.tv_bird_search_name, text)
    }
}
