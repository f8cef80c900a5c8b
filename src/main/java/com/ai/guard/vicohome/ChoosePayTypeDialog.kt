/*
 * Shows a bottom-anchored dialog where the user picks one of two payment channels for a single
 * product and starts payment through the supplied view model. The constructor runs initView, which
 * inflates the layout, routes the four clickable views to this dialog's own onClick, renders the
 * price and preselects channel 1. mPayWay holds the current choice. Only checkedPayWayIndex writes
 * it, and the pay button reads it to decide which view model request to send.
 */
package com.ai.guard.vicohome

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belvovia.common.utils.SizeUtils
import com.ai.addx.model.ProductBean
import com.ai.addxbase.LanguageUtils
import com.ai.guard.vicohome.viewmodel.PayViewModel

/**
 * 支付方式选择弹窗
 */
class ChoosePayTypeDialog(
    private val mContext: Context,
    private val productBean: ProductBean,
    var mMineViewModel: PayViewModel?
) : Dialog(mContext, R.style.AppTheme_Dialog), View.OnClickListener {
    // 支付方式
    private var mPayWay = 1

    // 内容视图
    private lateinit var contentView: LinearLayout


    init {
        // contentView is lateinit, so it must be assigned here before checkedPayWayIndex or any
        // click handler reads it.
        initView()
    }

    /**
     * 初始化页面
     */
    private fun initView() {
        contentView = LayoutInflater.from(mContext)
            .inflate(R.layout.popwindow_payment_choose_payway, null) as LinearLayout
        // 去支付
        val go2Pay = contentView.findViewById<TextView>(R.id.go_to_pay)
        go2Pay.setOnClickListener(this)
        // 关闭
        val close = contentView.findViewById<ImageView>(R.id.close_pay_way)
        close.setOnClickListener(this)
        // Wechat支付选项
        val wechat = contentView.findViewById<LinearLayout>(R.id.payway_wechat)
        wechat.setOnClickListener(this)
        // 支付宝支付选项
        val alipay = contentView.findViewById<LinearLayout>(R.id.payway_ali)
        alipay.setOnClickListener(this)
        // 价格
        contentView.findViewById<TextView>(R.id.price).text = Html.fromHtml(
            mContext.getString(
                R.string.payment_price, if (LanguageUtils.isZhCn(mContext)) {
                    ""
                } else {
                    // For a zh-CN locale the currency slot of the price template is blanked, so
                    // only the number is shown. Other locales get the product's currency code in
                    // front of the price.
                    productBean.currency
                }, productBean.currentPrice.toFloat()
            )
        )
        setCanceledOnTouchOutside(false)
        // 选择默认支付方式
        checkedPayWayIndex(1)

        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.bottom_menu_animation)
        // layoutParams only exists once setContentView has attached the view, so the size is set
        // after this call.
        setContentView(contentView)
        contentView.layoutParams.width = SizeUtils.getScreenWidth(context)
        contentView.layoutParams.height = SizeUtils.dp2px(450f)
        // Reassigning the same params object makes the view request a new layout with the full
        // screen width and 450dp height.
        contentView.layoutParams = contentView.layoutParams
    }


    /**
     * 选择支付方式
     */
    private fun checkedPayWayIndex(index: Int) {
        // 支付宝
        val aliPayImageView =
            contentView.findViewById<ImageView>(R.id.payway_ali_icon)
        // Index 1 selects the Alipay icon and 2 the WeChat icon. Any other index clears both and
        // is still stored in mPayWay, after which the pay button does nothing.
        aliPayImageView.isSelected = index == 1
        // 微信
        val weChatImageView =
            contentView.findViewById<ImageView>(R.id.payway_wechat_icon)
        weChatImageView.isSelected = index == 2
        mPayWay = index
    }


    override fun onClick(v: View) {
        // 防止重复点击
        v.isEnabled = false
        // The view is re-enabled through its message queue 300 ms later. A quick double tap on pay
        // therefore sends only one payment request.
        v.postDelayed({ v.isEnabled = true }, 300)
        when (v.id) {
            R.id.close_pay_way -> {
                // 关闭对话框
                dismiss()
            }
            R.id.go_to_pay -> {
                // 去支付
                when (mPayWay) {
                    // mContext is cast to Activity in both branches, so the dialog must be built
                    // with an Activity context or the cast throws. A null mMineViewModel makes the
                    // tap a no-op.
                    1 -> {
                        // 支付宝支付
                        mMineViewModel?.getAliPayPaymentInfo(mContext as Activity, productBean.productId)
                    }
                    2 -> {
                        // 微信支付
                        mMineViewModel?.getWeChatPayInfo(mContext as Activity, productBean.productId)
                    }
                }
            }
            R.id.payway_ali -> {
                // 切换至支付宝支付方式
                checkedPayWayIndex(1)
            }
            R.id.payway_wechat -> {
                // 切换至微信支付方式
                checkedPayWayIndex(2)
            }
        }
    }

}
