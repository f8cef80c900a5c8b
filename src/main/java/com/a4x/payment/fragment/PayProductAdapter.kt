/*
 * Binds purchase records to item_pay_history rows, one row per list element, read by position on
 * each bind. isSub is fixed for the whole adapter and decides which timestamp fills the content
 * line: endTime inside the renewal text, or payTime inside the bought text, each formatted by
 * DateFormatUtil.
 */
package com.a4x.payment.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.a4x.payment.R
import com.ai.addx.model.PayhistoryBean
import com.ai.addxbase.util.DateFormatUtil

/** Bought plans: name, price, and either the renewal date (subscriptions) or when it was bought. */
class PayProductAdapter(private val isSub: Boolean, private val list: List<PayhistoryBean>) :
    RecyclerView.Adapter<PayProductAdapter.Holder>() {

    /**
     * The three text views are looked up once per holder, so a rebind reuses them.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.item_title)
        val content: TextView = view.findViewById(R.id.item_content)
        val price: TextView = view.findViewById(R.id.item_price)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_pay_history, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = list[position]
        holder.title.text = bean.name
        // A null currency or price becomes empty text instead of "null". For example, currency "$"
        // with a null price shows just "$".
        holder.price.text = "${bean.currency ?: ""}${bean.price ?: ""}"
        val context = holder.itemView.context
        holder.content.text = if (isSub) {
            context.getString(R.string.pay_history_renews, DateFormatUtil.formatYearDaySecond(bean.endTime))
        } else {
            context.getString(R.string.pay_history_bought, DateFormatUtil.formatYearDaySecond(bean.payTime))
        }
    }

    override fun getItemCount(): Int = list.size
}
