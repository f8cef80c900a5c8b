/*
 * Shows a full-screen promotion dialog with three swipeable pages (image, description, title) in a
 * ViewPager linked to a BannerIndicator, plus buy_free and buy_vip buttons. createAdapter builds
 * all page views up front, and ImagePagerAdapter serves them from that fixed list. The buttons
 * forward to their listeners and dismiss, while the close icon made visible on the last page only
 * dismisses. Every exit reports an analytics event holding the current page index and the stored
 * counter shared with PurchaseDialog.
 */
package com.ai.guard.vicohome.weiget.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.belvovia.common.ui.BaseDialog
import com.belvovia.common.utils.SPUtils
import com.ai.addxvideo.track.other.TrackManager
import com.ai.guard.vicohome.R
import com.ai.guard.vicohome.weiget.view.BannerIndicator
import com.bumptech.glide.Glide

class PurchaseNewDialog(context: Context) : BaseDialog(context) {

    private var mTopClickListener: DialogInterface.OnClickListener? = null
    private var mBottomClickListener: DialogInterface.OnClickListener? = null

    override fun getLayoutRes() = R.layout.dialog_purchase_new

    override fun initView() {
        findViewById<TextView>(R.id.buy_vip).text = context.getString(
            R.string.go_buy_plus,
            "Acme Home"
        )
        val viewpager = findViewById<ViewPager>(R.id.vp_purchase)
        // With three pages and a limit of 3 on each side of the current page, every page stays
        // attached while the user swipes.
        viewpager.offscreenPageLimit = 3
        // clipToPadding false, 50 px of side padding and a 30 px pageMargin let the neighbouring
        // pages show at the edges of the pager.
        viewpager.clipToPadding = false
        findViewById<ViewPager>(R.id.vp_purchase).setPadding(50,0,50,0)
        viewpager.pageMargin = 30
        val createAdapter = createAdapter()
        viewpager.adapter = createAdapter
        findViewById<BannerIndicator>(R.id.indicator).setUpWidthViewPager(findViewById(R.id.vp_purchase))
    }

    override fun isFullDialog() = true

    /**
     * This listener belongs to buy_vip; setClickListener sets the one for buy_free.
     */
    fun setOnBottomClick(listener: DialogInterface.OnClickListener) : PurchaseNewDialog {
        mBottomClickListener = listener
        return this
    }
    fun setClickListener(listener: DialogInterface.OnClickListener): PurchaseNewDialog {
        mTopClickListener = listener
        return this
    }

    override fun initListener() {
        findViewById<TextView>(R.id.buy_free).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
                // buy_free dismisses first, then calls its listener, then reports. The which
                // argument is the view id, or 0 if the view is null.
                mTopClickListener?.onClick(this@PurchaseNewDialog, v?.id?:0)
                v?.let { reportVipDialogEvent(it) }
            }

        })

        findViewById<TextView>(R.id.buy_vip).setOnClickListener {
            // buy_vip reports first, then calls its listener and dismisses; the report reads the
            // pager's current page.
            reportVipDialogEvent(it)
            mBottomClickListener?.onClick(this@PurchaseNewDialog, it.id)
            dismiss()
        }

    }

    /**
     * Maps the tapped view to end_way: buy_free gives the VIP_DIALOG_FREE_CLICK name and buy_vip
     * the VIPSERVER_SUBSCRIPTION_SHOW name. Anything else, including a page close icon, ends with
     * the default "close_click".
     */
    private  fun reportVipDialogEvent(view: View) {
        var bottomText: String = "close_click"
        if (view == findViewById<ImageView>(R.id.close)) {
            bottomText = "close_click"
        } else if (view == findViewById<TextView>(R.id.buy_free)) {
            bottomText = TrackManager.EventPair.VIP_DIALOG_FREE_CLICK.first
        } else if (view == findViewById<TextView>(R.id.buy_vip)) {
            bottomText = TrackManager.EventPair.VIPSERVER_SUBSCRIPTION_SHOW.first
        }


        val segmentation = TrackManager.get().getSegmentation(TrackManager.EventPair.VIP_DIALOG_SHOW)
        // Records the page index from 0 to 2; tapping close on the last page records 2.
        segmentation.put("show _value", findViewById<ViewPager>(R.id.vp_purchase).getCurrentItem())
        segmentation.put("end_way", bottomText)
        // Uses the same key as PurchaseDialog, so one number counts the reports of both dialogs; a
        // stored 7 is reported and saved as 8.
        var showTimes = SPUtils.getInstance(context)
            .getInt("key_purchase_dialog_show_times", 0)
        showTimes++
        SPUtils.getInstance(context)
            .put("key_purchase_dialog_show_times", showTimes)
        segmentation.put("show_num", showTimes)
        TrackManager.get().reportEvent(segmentation)
    }


    /**
     * imgs and descs are paired by index, so both must have the same length; the loop follows
     * imgs.
     */
    private fun createAdapter(): PagerAdapter {
        val views: MutableList<View> = ArrayList()

        val imgs = intArrayOf(
            R.mipmap.purchase_dialog_one,
            R.mipmap.purchase_dialog_two,
            R.mipmap.purchase_dialog_three)
        val descs = listOf(
            context.getString(R.string.gif_ad_1),
            context.getString(R.string.gif_ad_2),
            context.getString(R.string.gif_ad_3)
        )

        for (i in 0 until imgs.size) {
            val view: View =
                LayoutInflater.from(context).inflate(R.layout.item_purchase, null)
            val icPic: ImageView = view.findViewById<View>(R.id.ic_pic) as ImageView
            Glide.with(context).load(imgs[i]).into(icPic)
            val content: TextView = view.findViewById<View>(R.id.content) as TextView
            content.text = descs[i]
            val dialogTitle: TextView = view.findViewById<View>(R.id.dialog_title) as TextView
            dialogTitle.text = context.getString(
                R.string.dialog_payment_title,
                "Acme Home")
            val close: ImageView = view.findViewById<View>(R.id.close) as ImageView
            // lastIndex is 2 here, so only the third page's close icon is made visible by this
            // code.
            if (i == imgs.lastIndex) close.visibility = View.VISIBLE
            close.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dismiss()
                    v?.let { reportVipDialogEvent(it) }
                }

            })
            views.add(view)
        }
        return ImagePagerAdapter(views)
    }


    /**
     * Serves the prebuilt page views in order; isViewFromObject can compare identity because
     * instantiateItem returns the view itself as the page key.
     */
    class ImagePagerAdapter(private val views: List<View>) : PagerAdapter() {
        override fun getCount(): Int {
            return views.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Each page view comes from the fixed list, so instantiating the same position again
            // reuses the same View instance.
            container.addView(views[position], 0)
            return views[position]
        }
    }

}
