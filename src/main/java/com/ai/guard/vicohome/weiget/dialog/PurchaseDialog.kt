/*
 * Shows a full-screen promotion dialog that cannot be cancelled by the user, with an animated
 * image that plays once, a top button (buy_free), a bottom text (not_remind) and a close icon.
 * Callers configure it through chained setters that return the dialog itself. Each of the three
 * click handlers dismisses the dialog, and the two buttons also call their DialogInterface
 * listener. Every handler reports analytics through reportVipDialogEvent, which also increments a
 * counter stored in SPUtils under a key shared with PurchaseNewDialog.
 */
package com.ai.guard.vicohome.weiget.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belvovia.common.ui.BaseDialog
import com.belvovia.common.utils.SPUtils
import com.ai.addxvideo.track.other.TrackManager
import com.ai.guard.vicohome.MyApp
import com.ai.guard.vicohome.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.request.target.SimpleTarget

class PurchaseDialog(context: Context) : BaseDialog(context) {

    /**
     * Called when buy_free is tapped. Both setClickListener and setOnTopClick write it, so
     * whichever is called last wins.
     */
    private var mTopClickListener: DialogInterface.OnClickListener? = null
    /**
     * Called when not_remind is tapped.
     */
    private var mBottomClickListener: DialogInterface.OnClickListener? = null

    override fun getLayoutRes() = R.layout.dialog_purchase

    override fun initView() {
        // Back presses and outside touches do not close the dialog, so closing normally goes
        // through the click handlers below, which report the end_way.
        setCancelable(false)

        val titleText2 = findViewById<TextView>(R.id.title_text1)
        val i = titleText2.backgroundTintList

        val titleText = findViewById<TextView>(R.id.dialog_title)
        titleText.text = context.getString(
            R.string.dialog_payment_title,
            "Acme Home")

        // Glide delivers the GIF asynchronously. If ic_pic can no longer be found when it arrives,
        // the result is dropped.
        Glide.with(context).asGif().load(R.mipmap.ic_payment_free).into(object : SimpleTarget<GifDrawable>(){
            override fun onResourceReady(resource: GifDrawable, transition: Transition<in GifDrawable>?) {
                if (findViewById<ImageView>(R.id.ic_pic) == null) {
                    return
                }
                resource?.let {
                    // A loop count of 1 plays the animation a single time instead of repeating it.
                    it.setLoopCount(1)
                    findViewById<ImageView>(R.id.ic_pic).setImageDrawable(it)
                    it.start()
                }
            }
        })
    }

    override fun isFullDialog() = true

    fun setClickListener(listener: DialogInterface.OnClickListener): PurchaseDialog {
        mTopClickListener = listener
        return this
    }
    fun setOnTopClick(listener: DialogInterface.OnClickListener): PurchaseDialog {
        mTopClickListener = listener
        return this
    }

    fun setOnBottomClick(listener: DialogInterface.OnClickListener): PurchaseDialog {
        mBottomClickListener = listener
        return this
    }

    /**
     * INVISIBLE keeps the space that not_remind occupies in the layout, so the surrounding views
     * do not shift.
     */
    fun setHideRemind(hide: Boolean): PurchaseDialog {
        val notRemind = findViewById<TextView>(R.id.not_remind)
        notRemind.visibility = if (hide) View.INVISIBLE else View.VISIBLE
        return this
    }

    /**
     * Replaces the label of buy_free. This overload takes a string resource id; the String
     * overload sets the text directly.
     */
    fun setTopText(txtResId: Int): PurchaseDialog  {
        val buyFree = findViewById<TextView>(R.id.buy_free)
        buyFree.setText(txtResId)
        return this
    }

    fun setTopText(txt: String): PurchaseDialog {
        val buyFree = findViewById<TextView>(R.id.buy_free)
        buyFree.text = txt
        return this
    }

    /**
     * Replaces the label of not_remind, which is also the view that setHideRemind hides.
     */
    fun setBottomText(txtResId: Int): PurchaseDialog  {
        val notRemind = findViewById<TextView>(R.id.not_remind)
        notRemind.setText(txtResId)
        return this
    }

    fun setBottomText(txt: String): PurchaseDialog {
        val notRemind = findViewById<TextView>(R.id.not_remind)
        notRemind.text = txt
        return this
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.close).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // The close icon reports before dismissing and calls no listener.
                v?.let { reportVipDialogEvent(it) }
                dismiss()
            }

        })

        findViewById<TextView>(R.id.buy_free).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The dialog is dismissed before the listener runs, and the event is reported
                // last. The listener's which argument is the view id, or 0 if the view is null.
                dismiss()
                mTopClickListener?.onClick(this@PurchaseDialog, v?.id?:0)
                v?.let { reportVipDialogEvent(it) }
            }
        })

        findViewById<TextView>(R.id.not_remind).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
                mBottomClickListener?.onClick(this@PurchaseDialog, v?.id?:0)
                v?.let { reportVipDialogEvent(it) }
            }

        })

    }

    /**
     * Maps the tapped view to end_way: close gives "close_click", and buy_free and not_remind give
     * the first value of their TrackManager.EventPair. Any other view keeps the default
     * "close_click".
     */
    private  fun reportVipDialogEvent(view: View) {
        var bottomText: String = "close_click"
        if (view == findViewById<ImageView>(R.id.close)) {
            bottomText = "close_click"
        } else if (view == findViewById<TextView>(R.id.buy_free)) {
            bottomText = TrackManager.EventPair.VIP_DIALOG_FREE_CLICK.first
        } else if (view == findViewById<TextView>(R.id.not_remind)) {
            bottomText = TrackManager.EventPair.VIP_DIALOG_NO_REMINDERS_CLICK.first
        }

        val segmentation = TrackManager.get().getSegmentation(TrackManager.EventPair.VIP_DIALOG_SHOW)
        segmentation.put("end_way", bottomText)
        // Read, increment, write: a stored 4 is reported as show_num 5 and saved as 5. It grows
        // once per click handled here, and PurchaseNewDialog uses the same key, so both dialogs
        // share one count.
        var showTimes = SPUtils.getInstance(MyApp.getInstance().applicationContext)
            .getInt("key_purchase_dialog_show_times", 0)
        showTimes++
        SPUtils.getInstance(MyApp.getInstance().applicationContext)
            .put("key_purchase_dialog_show_times", showTimes)
        segmentation.put("show_num", showTimes)
        TrackManager.get().reportEvent(segmentation)

        // The two buttons also send their own dedicated event in addition to VIP_DIALOG_SHOW; the
        // close icon sends only the VIP_DIALOG_SHOW event.
        if (view == findViewById<TextView>(R.id.buy_free)) {
            val segmentation2 = TrackManager.get()
                .getSegmentation(TrackManager.EventPair.VIP_DIALOG_FREE_CLICK)
            TrackManager.get().reportEvent(segmentation2)
        } else if (view == findViewById<TextView>(R.id.not_remind)) {
            val segmentation2 = TrackManager.get()
                .getSegmentation(TrackManager.EventPair.VIP_DIALOG_NO_REMINDERS_CLICK)
            TrackManager.get().reportEvent(segmentation2)
        }
    }
}
