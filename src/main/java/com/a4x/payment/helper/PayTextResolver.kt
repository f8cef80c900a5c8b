package com.a4x.payment.helper

import android.content.Context
import com.a4x.payment.R

/** The picture, text and title of a free-trial card, by the tag the cloud names it with; 0 for an unknown tag. */
object PayTextResolver {
    private val CARDS = mapOf(
        "cloud_storage" to intArrayOf(R.mipmap.payment_cloud, R.string.service_cloud_desc, R.string.cloud_strorage),
        "smart_push" to intArrayOf(R.mipmap.paymeng_ai_notify, R.string.dialog_payment_ling_content, R.string.dialog_payment_ling_title),
        "activity_zone" to intArrayOf(R.mipmap.paymeng_ai_area, R.string.dialog_payment_zone_content, R.string.activity_zones),
        "video_length" to intArrayOf(R.mipmap.payment_video_length, R.string.pay_card_video_length_desc, R.string.pay_card_video_length)
    )

    fun getTextByPayImg(context: Context, tag: String?): Int = CARDS[tag]?.get(0) ?: 0

    fun getTextByPayDescr(context: Context, tag: String?): Int = CARDS[tag]?.get(1) ?: 0

    fun getTextByPayTitle(context: Context, tag: String?): Int = CARDS[tag]?.get(2) ?: 0
}
