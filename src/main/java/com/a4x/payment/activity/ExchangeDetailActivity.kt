/*
 * Shows the details of a redeemed exchange code. The launching intent must carry an
 * ExchangeCodeDetail.DataBean under "data". Its name fills the title and coupon text, and each
 * entry of its tier description list is inflated into a row in item_detail. initView pads the
 * content by the status bar height and makes the status bar translucent. setItemInfo fills each
 * row. Only the final row shows an arrow and opens TierContrastActivity with the buy button
 * hidden, while earlier rows show a completion icon.
 */
package com.a4x.payment.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.a4x.payment.R
import com.belvovia.common.utils.StatusBarUtils
import com.ai.addx.model.ExchangeCodeDetail
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.guard.vicohome.TierContrastActivity
import com.bumptech.glide.Glide

class ExchangeDetailActivity : BaseToolBarActivity() {
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes every back press, so next_btn, which calls finish, is the way
        // out; other keys still reach the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_exchange_vip_detail
    }

    @SuppressLint("InflateParams")
    override fun initView() {
        // The title is cleared and the left icon is made INVISIBLE, which keeps its space. The bar
        // is made fully transparent.
        getMyToolBar().setTitle("").apply {
            leftImageView.visibility = View.INVISIBLE
            setBackgroundColor(0x00000000)
        }
        findViewById<TextView>(R.id.next_btn).setOnClickListener { finish() }

        val statusBarHeight = StatusBarUtils.getStatusBarHeight(this)
        // Top padding equal to the status bar height keeps the content below the translucent
        // status bar that is set on the next line.
        findViewById<LinearLayout>(R.id.content).run { setPaddingRelative(0, statusBarHeight, 0,0) }
        StatusBarUtils.setTranslucentStatus(this)
        // If the extra is missing or of another type, this returns early, leaving the title and
        // list unfilled.
        val bean: ExchangeCodeDetail.DataBean = intent?.getSerializableExtra("data") as? ExchangeCodeDetail.DataBean?: return
        findViewById<TextView>(R.id.title_text).text = bean.name
        // The month falls back to "1" when either product or month is null.
        findViewById<TextView>(R.id.content_text).text = getString(R.string.get_coupon_sec, bean.name, bean.product?.month?:"1")

        bean.tierDescribeList?.forEachIndexed { index, tierTermListBean ->
            val item = LayoutInflater.from(this).inflate(R.layout.item_cloud_service_package,null,false)
            // Only the entry at lastIndex is flagged. With three entries, rows 0 and 1 get the
            // complete icon and row 2 gets the arrow.
            setItemInfo(index == bean.tierDescribeList!!.lastIndex, item, tierTermListBean)
            findViewById<LinearLayout>(R.id.item_detail).addView(item)
        }
    }

    fun setItemInfo(
        isLast: Boolean,
        view: View,
        item: ExchangeCodeDetail.DataBean.TierTermListBean
    ) {
        view.findViewById<TextView>(R.id.title_text).text = item.title
        // content_text is shown only for a non-empty describe; otherwise it keeps the layout's own
        // visibility.
        if (!item.describe.isNullOrEmpty()) {
            view.findViewById<TextView>(R.id.content_text).run {
                visibility = View.VISIBLE
                text = item.describe
            }
        }
        if (isLast){
            view.findViewById<ImageView>(R.id.iv_arrow).visibility = View.VISIBLE
            view.setOnClickListener {
                val intent = Intent(context, TierContrastActivity::class.java)
                intent.putExtra("HIDE_BUY_BUTTON", true)
                context.startActivity(intent)
            }
        }else{
            view.findViewById<ImageView>(R.id.complete).visibility = View.VISIBLE
        }
        Glide.with(this)
            .load(item.url)
            .into(view.findViewById<ImageView>(R.id.icon))
    }

    override fun getToolBarTitle(): String {
        return ""
    }
}
