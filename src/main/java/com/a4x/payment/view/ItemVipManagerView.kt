/*
 * Builds one tier card with a title, a device count and a container of device rows that can be
 * dragged in edit mode. initItemInfo fills the texts and calls addItemToList for each device. Each
 * row's touch listener works only in edit mode, and reports drag start, vertical movement and drag
 * end to the single registered OnDragStartListener. The drag in progress lives in
 * currentTouchData, which is created on ACTION_DOWN and cleared on ACTION_UP. setMode switches
 * edit mode and its visuals, and setDraggedIn swaps the container's background between two
 * drawables.
 */
package com.a4x.payment.view

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.transition.TransitionManager
import com.a4x.payment.R
import com.a4x.payment.fragment.DeviceItemFactory
import com.belvovia.common.utils.Logger
import com.ai.addx.model.PaySupportDevice
import com.ai.addxbase.AppConfigHolder

class ItemVipManagerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        // The later findViewById lookups for device_list_container, tier_title, tier_devices and
        // drag_desc depend on this inflated layout.
        inflate(context, R.layout.item_vip_position_manager, this)
    }

    /**
     * While false, row touch listeners return false and report nothing.
     */
    private var inEditMode: Boolean = false
    private var mDragListener: OnDragStartListener? = null
    /**
     * Null between gestures, so onDragMove and onDragEnd can receive null.
     */
    private var currentTouchData: TouchData? = null

    private val mGestureListener = object : GestureDetector.SimpleOnGestureListener() {
        // Returning true here keeps the detector tracking the gesture, so onScroll can fire.
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onScroll(
            e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float
        ): Boolean {
            Logger.d("ItemVipManagerView", "distance[$distanceX,$distanceY]")
            // distanceY is the change since the previous scroll event, not since the press.
            mDragListener?.onDragMove(distanceY, currentTouchData)
            return true
        }
    }
    private val mScaleDetector = GestureDetector(context, mGestureListener)


    fun addItemToList(it: PaySupportDevice) {
        // New items go in front of the container's last child
        val lastPos = findViewById<LinearLayoutCompat>(R.id.device_list_container).childCount - 1
        val view = DeviceItemFactory.buildDeviceItem(
            context, it
        ).apply {
            val vMargin = AppConfigHolder.dp(16f)
            val hMargin = AppConfigHolder.dp(12f)
            setPadding(hMargin, vMargin, hMargin, vMargin)
            setBackgroundResource(R.drawable.a4x_shape_rect_grayhard_r12)
            setOnTouchListener { v, event ->
                var result = false
                if (inEditMode) {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            if (mDragListener != null) {
                                // Keeps the parent from intercepting the rest of this gesture, so
                                // parent scrolling cannot take over the drag.
                                this@ItemVipManagerView.parent.requestDisallowInterceptTouchEvent(
                                    true
                                )
                                Logger.d("ItemVipManagerView", "start drag")
                                currentTouchData = TouchData().apply {
                                    touchView = v
                                    currentGroup = this@ItemVipManagerView
                                    // This is the lastPos computed when the row was added, not a
                                    // live index. If the container holds only its trailing child
                                    // (childCount 1), the first row gets 0 and the second row gets
                                    // 1.
                                    itemIndex = lastPos
                                    itemData = it
                                    // The card's index among its parent's children tells the
                                    // listener which card the drag started from.
                                    itemPosition =
                                        (this@ItemVipManagerView.parent as ViewGroup).indexOfChild(
                                            this@ItemVipManagerView
                                        )
                                }
                                mDragListener?.onDragStart(currentTouchData!!)
                            }
                        }

                        MotionEvent.ACTION_UP -> {
                            mDragListener?.onDragEnd(currentTouchData)
                            currentTouchData = null
                        }
                    }
                    // This runs after the switch, so currentTouchData exists before onScroll can
                    // pass it along.
                    result = mScaleDetector.onTouchEvent(event)
                }
                result
            }
        }
        findViewById<LinearLayoutCompat>(R.id.device_list_container).addView(
            view, lastPos
        )
    }

    fun initItemInfo(deviceList: List<PaySupportDevice>, title: String, total: Int) {
        findViewById<TextView>(R.id.tier_title).text = title
        // Shows the hint text followed by count/total; for example, 3 devices out of 5 gives "…
        // 3/5".
        findViewById<TextView>(R.id.tier_devices).text =
            String.format("${AppConfigHolder.resConfig(R.string.device_plan_manage_drag).config()} %s/%s", deviceList.size, total)
        // Because each row goes before the trailing child, rows appear in list order.
        for (device in deviceList) {
            addItemToList(device)
        }
    }

    fun insertItem(item: PaySupportDevice) {

    }

    fun setDraggedIn(dragIn: Boolean) {
        if (dragIn) {
            setListBackgoundResource(R.drawable.a4x_shape_white_bg_radius_12_dash_theme)
        } else {
            setListBackgoundResource(R.drawable.a4x_shape_white_bg_radius_12_dash_gray)
        }
    }

    fun setListBackgoundResource(id: Int) {
        findViewById<LinearLayoutCompat>(R.id.device_list_container).setBackgroundResource(
            id
        )
    }

    fun setMode(editMode: Boolean) {
        // Returning early skips starting a transition when the mode is unchanged.
        if (inEditMode == editMode) return
        this.inEditMode = editMode
        // The transition captures the current state, so the background and hint visibility changes
        // below animate.
        TransitionManager.beginDelayedTransition(
            findViewById(R.id.device_list_container)
        )
        if (editMode) {
            findViewById<LinearLayoutCompat>(R.id.device_list_container).setBackgroundResource(
                R.drawable.a4x_shape_white_bg_radius_12_dash_gray
            )
            findViewById<TextView>(R.id.drag_desc).visibility = View.VISIBLE
        } else {
            // Resource id 0 clears the container's background.
            findViewById<LinearLayoutCompat>(R.id.device_list_container).setBackgroundResource(0)
            findViewById<TextView>(R.id.drag_desc).visibility = View.GONE
        }
    }

    fun setOnDragStartListener(dragListener: OnDragStartListener) {
        // Only one listener is kept, and a later call replaces it.
        mDragListener = dragListener
    }

    interface OnDragStartListener {
        fun onDragStart(touchData: TouchData)
        fun onDragMove(moveDistance: Float, touchData: TouchData?)
        fun onDragEnd(touchData: TouchData?)
    }

    /**
     * A mutable holder shared between the touch listener and OnDragStartListener for one gesture.
     */
    class TouchData {
        var touchView: View? = null
        var currentGroup: ItemVipManagerView? = null
        var itemIndex: Int? = null
        var itemData: PaySupportDevice? = null
        var itemPosition: Int = 0
    }
}
