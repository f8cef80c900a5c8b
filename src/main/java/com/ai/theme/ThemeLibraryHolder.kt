/*
 * Renders a recording library screen: a two-column grid of record cards, plus a toolbar that
 * switches between a default row and a manager row. onCreate must run first, because every other
 * method reads the stored root view and context through lateinit fields.
 * initToolbarAndAttachToRoot inflates the toolbar, keeps its toggle flags as locals captured by
 * the click listeners, and reports each tap to the ToolbarListener. Later lookups by id go through
 * the stored root view, so the toolbar has to sit inside it. convert binds one RecordBean to a
 * card: thumbnail, time, duration, mark flag, tag icons and checkbox.
 */
package com.ai.theme

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvovia.common.ui.FlowLayout
import com.belvovia.common.utils.SizeUtils
import com.ai.addx.model.RecordBean
import com.ai.addx.theme2.R
import com.ai.addxbase.tagInfos
import com.ai.addxbase.theme.ThemeLibraryViewBase
import com.ai.addxbase.util.TimeUtils
import com.ai.addxbase.view.GridSpacingItemDecoration
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.drawee.view.SimpleDraweeView
import java.util.Locale

class ThemeLibraryHolder : ThemeLibraryViewBase() {
    /**
     * Both fields are set only in onCreate; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: View
    private lateinit var context: Context
    override fun onCreate(context: Context, content: View) {
        this.binding = content
        this.context = context
    }

    override fun getRecordItemView(): Int {
        return R.layout.theme_2_item_record
    }

    override fun setLibraryMainRecordStyle(view: RecyclerView) {
        // The span count of 2 here has to match the first argument given to the spacing decoration
        // below.
        view.layoutManager = GridLayoutManager(context, 2)
        (view.parent as View).setBackgroundColor(0xffF6F7F9.toInt())
        val spacing = SizeUtils.dp2px(8f)
        view.addItemDecoration(GridSpacingItemDecoration(2, spacing, true))
    }

    override fun initToolbarAndAttachToRoot(
        content: ViewGroup,
        listener: ThemeLibraryViewBase.ToolbarListener,
        month: String
    ) {
        // Inflating with a null parent drops the layout_* attributes on the toolbar's root
        // element, so addView gives it the container's default layout params.
        val view =
            LayoutInflater.from(context).inflate(R.layout.theme_2_item_library_toolbar, null)
        content.addView(view)
        var isTitleExpanded = false
        view.findViewById<TextView>(R.id.tv_title).setOnClickListener {
            isTitleExpanded = !isTitleExpanded
            listener.onTitleSingleClick(it)
        }
        // These flags live only in the listener closures, so each call starts with fresh flags.
        // The done handler clears both, which makes the next select-all or manager tap report true
        // again.
        var isSelectAll = false
        var isManagerMode = false
        view.findViewById<TextView>(R.id.tv_select_all).setOnClickListener {
            isSelectAll = !isSelectAll
            listener.onSelectAll(it, isSelectAll)
        }
        view.findViewById<TextView>(R.id.tv_done).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setToolbarDefault()
                isSelectAll = false
                isManagerMode = false
                listener.onDoneClick(v!!)
            }
        })
        view.findViewById<ImageView>(R.id.iv_filter).setOnClickListener { listener.onFilterClick(it) }
        view.findViewById<ImageView>(R.id.iv_manager).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                isManagerMode = !isManagerMode
                // The listener returns text that setToolBarManager appends to the title. This
                // happens on every tap, whatever the new mode is.
                val s = listener.onManagerModeChange(isManagerMode)
                setToolBarManager(s)
            }
        })
        setToolbarDefault(month)
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden row's space in the layout. A null month leaves
     * the current title text as it is.
     */
    fun setToolbarDefault(month: String? = null) {
        binding.findViewById<RelativeLayout>(R.id.layout_manager).visibility =
            View.INVISIBLE
        binding.findViewById<RelativeLayout>(R.id.layout_default).visibility =
            View.VISIBLE
        if (month != null) {
            binding.findViewById<TextView>(R.id.tv_title).setText(month)
        }
    }

    private fun setToolBarManager(managerStr: String?) {
        binding.findViewById<RelativeLayout>(R.id.layout_manager).visibility =
            View.VISIBLE
        binding.findViewById<RelativeLayout>(R.id.layout_default).visibility =
            View.INVISIBLE
        var tvSubTitle = binding.findViewById<TextView>(R.id.tv_sub_title)
        // For example, the title "March" and the manager text "2 selected" give the subtitle
        // "March,2 selected". A null manager text shows as "March,null".
        val format = String.format(
            Locale.getDefault(),
            "%s,%s",
            binding.findViewById<TextView>(R.id.tv_title).text,
            managerStr
        )
        tvSubTitle.setText(
            format
        )
    }

    override fun onDestroy() {
    }

    override fun convert(helper: BaseViewHolder, item: RecordBean, isShowCheckbox: Boolean) {
        val view = helper.getView<SimpleDraweeView>(R.id.item_thumb)
        // Passing the view's current controller as the old one lets Fresco reuse it when the
        // holder is recycled for another record.
        val controller: DraweeController = Fresco.newDraweeControllerBuilder()
            .setUri(item.getImageUrl())
            .setTapToRetryEnabled(true)
            .setOldController(view.controller)
            .build()
        view.controller = controller
        // The timestamp is scaled from seconds to milliseconds. The Long literal makes the product
        // a Long, so seconds values above about 2.1 million cannot overflow Int.
        val s = TimeUtils.formatHourMinuteFriendly(item.timestamp * 1000L)
        helper.setText(
            com.ai.addx.theme2.R.id.item_time,
            s
        )
        // The period is in seconds: 125 gives 02:05 and -1 gives "-:-". Minutes are not capped, so
        // 6000 gives 100:00.
        val period = item.period.toInt()
        val m = period / 60
        val sec = period % 60
        if (period == -1) {
            helper.setText(
                R.id.tv_duration,
                String.format(Locale.getDefault(), "-:-")
            )
        } else {
            helper.setText(
                R.id.tv_duration,
                String.format(Locale.getDefault(), "%02d:%02d", m, sec)
            )
        }
        helper.setText(R.id.item_device_name, item.deviceName)

        val imageView = helper.getView<ImageView>(R.id.item_flag)
        // The mark takes priority over missing. A missing value of 0 clears the icon, and any
        // other value shows the missing icon.
        if (item.marked == 1) {
            imageView.setImageResource(R.mipmap.library_marked)
        } else if (item.missing == 0) {
            imageView.setImageDrawable(null)
        } else {
            imageView.setImageResource(R.mipmap.library_missing)
        }

        val tags = item.tags
        val tagRoot = helper.getView<FlowLayout>(R.id.tag_root)
        // Cleared first because holder views are recycled, and icons from an earlier record would
        // otherwise pile up.
        tagRoot.removeAllViews()
        if (!TextUtils.isEmpty(tags)) {
            try {
                val split =
                    tags.split(",")
                // The set removes duplicate icons: "vehicle,vehicle_enter,person" gives one car
                // and one person icon. Keys not found in tagInfos are skipped, and HashSet
                // iteration order decides the display order.
                val tagRes = HashSet<Int>()
                for (s in split) {
                    if (tagInfos.containsKey(s)) {
                        val get = tagInfos.get(s)!!
                        tagRes.add(get.icon)
                    }
                }
                for (re in tagRes) {
                    val iv = ImageView(context)
                    iv.setImageResource(re)
                    tagRoot.addView(iv)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // In this adapter helper the boolean means visible, so the checkbox is shown only while
        // isShowCheckbox is true and is otherwise GONE.
        helper.setGone(R.id.cb_library_record, isShowCheckbox)
        helper.setChecked(R.id.cb_library_record, item.isSelect)
        // Registers the checkbox as a child-click view, so its taps reach the adapter's child
        // click listener instead of the item click.
        helper.addOnClickListener(R.id.cb_library_record)
    }

    override fun callOnDoneClick() {
        // performClick runs the done listener set up in initToolbarAndAttachToRoot, so closing
        // from code also resets the flags and calls onDoneClick. It does nothing if that toolbar
        // was never attached.
        binding.findViewById<TextView>(R.id.tv_done).performClick()
    }

    /**
     * Each argument is applied only when non-null. The drawable goes in the end position, and any
     * start, top or bottom drawable is cleared.
     */
    override fun resetToolbarTitle(month: String?, drawable: Drawable?) {
        if (month != null) {
            binding.findViewById<TextView>(R.id.tv_title).setText(month)
        }
        if (drawable != null) {
            binding.findViewById<TextView>(R.id.tv_title).setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                drawable,
                null
            )
        }
    }
}
