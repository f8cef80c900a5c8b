/*
 * Builds the panel that lists a device's saved positions, lets admins enter a delete mode, and
 * passes the back tap to the host. Construction inflates the layout and fills the list through a
 * PreLocationAdapter seeded from RockerControlManager's cached positions for the device's serial
 * number. The manager is then asked to load the positions again and is given the adapter as a
 * listener. Each list the adapter passes to getData decides whether the list, the delete button or
 * the empty tip is visible. Delete mode is held in the adapter and is switched by a long press or
 * the delete button, and detaching from the window unregisters the adapter from the manager.
 */
package com.ai.addxvideo.addxvideoplay

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.belvovia.common.ui.BaseRecycleView
import com.belvovia.common.ui.SpacesItemDecoration
import com.belvovia.common.utils.SizeUtils
import com.ai.addx.model.DeviceBean
import com.ai.addx.model.response.PreLocationResponse
import com.ai.addxvideo.R

/**
 * Takes the player and device that the adapter acts on, and the listener that takes the user back
 * out of the panel.
 */
class RockerPositionLayout(
    var player: IAddxView,
    var deviceBean: DeviceBean,
    val mContext: Context,
    listener: Listener
) : FrameLayout(mContext), View.OnClickListener {

    /**
     * Called only from onClick when the back view is tapped.
     */
    interface Listener {
        fun back()
    }

    private val TAG = "RockerPositionLayout"

    val listener: Listener = listener

    /**
     * Assigned in initView, which runs during construction, so onClick and onDetachedFromWindow
     * always find it set.
     */
    private lateinit var preLocationAdapter: PreLocationAdapter

    init {
        initView()
    }

    private fun initView() {
        val rootView = LayoutInflater.from(mContext).inflate(R.layout.layout_rocker_position, this)
        rootView.findViewById<TextView>(R.id.delete).setOnClickListener(this)
        rootView.findViewById<BaseRecycleView>(R.id.recycle_view_menu)
            .setLayoutManager(LinearLayoutManager(mContext))
        rootView.findViewById<BaseRecycleView>(R.id.recycle_view_menu)
            .addItemDecoration(SpacesItemDecoration(0, 0, SizeUtils.dp2px(9F), 0))
        isFocusable = true
        rootView.findViewById<TextView>(R.id.back).setOnClickListener(this)

        //pre loc
        val adapterList: MutableList<PreLocationResponse.DataBean.PreLocationBean>? =
            PreLocationAdapter.adapterListerForAddItem(
                deviceBean,
                RockerControlManager.getInstance().getProLocationData(deviceBean.serialNumber)
            )
        // The callback only changes visibility and keeps no copy of the list it receives.
        preLocationAdapter = PreLocationAdapter(
            adapterList,
            object : PreLocationAdapter.Listener {
                override fun getData(list: MutableList<PreLocationResponse.DataBean.PreLocationBean>?) {
                    // With no saved positions, admins still see the list and delete button
                    if (list == null || list.isEmpty()) {
                        // Example: a non-admin device with zero saved positions shows only the
                        // no-position tip, with both the list and the delete button hidden.
                        if (!deviceBean.isAdmin) {
                            rootView
                                .findViewById<View>(R.id.recycle_view_menu).visibility =
                                View.INVISIBLE
                            rootView
                                .findViewById<View>(R.id.delete).visibility =
                                View.INVISIBLE
                            rootView
                                .findViewById<View>(R.id.no_pre_position_tip).visibility =
                                View.VISIBLE
                        } else {
                            rootView
                                .findViewById<View>(R.id.recycle_view_menu).visibility =
                                View.VISIBLE
                            rootView
                                .findViewById<View>(R.id.delete).visibility =
                                View.VISIBLE
                            rootView
                                .findViewById<View>(R.id.no_pre_position_tip).visibility =
                                View.INVISIBLE
                        }
                    } else {
                        rootView
                            .findViewById<View>(R.id.no_pre_position_tip).visibility =
                            View.INVISIBLE
                        rootView
                            .findViewById<View>(R.id.recycle_view_menu).visibility =
                            View.VISIBLE
                        // For admins this branch leaves the delete button alone, because initView
                        // already made it visible further down.
                        if (!deviceBean.isAdmin) {
                            rootView
                                .findViewById<View>(R.id.delete).visibility =
                                View.INVISIBLE
                        }
                    }
                }
            })
        preLocationAdapter.setPlayer(player)
        preLocationAdapter.setBean(deviceBean)
        // Asks the manager to load positions for this serial number after the adapter was already
        // seeded from the manager's cached data.
        initPreLocationData(preLocationAdapter, deviceBean.serialNumber)
        preLocationAdapter.setBgMode(PreLocationAdapter.BgMode.BG)
        // Only admins get the delete button and the long-press way into delete mode.
        if (deviceBean.isAdmin) {
            rootView.findViewById<TextView>(R.id.delete).visibility = View.VISIBLE
            preLocationAdapter.setOnItemLongClickListener { adapter, view, position ->
                if (!preLocationAdapter.getPreDeletePositionMode()) {
                    preLocationAdapter.setPreDeletePositionMode(true)
                    // Keeps the button label in step with the mode so that a later delete tap
                    // reads the state correctly.
                    rootView.findViewById<TextView>(R.id.delete).setText(R.string.done)
                    preLocationAdapter.notifyDataSetChanged()
                }
                true
            }
        }
        // Registers the adapter with the manager again, after initPreLocationData has already done
        // so.
        RockerControlManager.getInstance().addListener(preLocationAdapter)
        rootView.findViewById<BaseRecycleView>(R.id.recycle_view_menu)
            .setAdapter(preLocationAdapter)
    }

    private fun initPreLocationData(preLocationAdapter: PreLocationAdapter, serialNumber: String) {
        RockerControlManager.getInstance().onLoadPreLocationData(serialNumber)
        RockerControlManager.getInstance().addListener(preLocationAdapter)
    }

    // The panel goes with its popup; the manager is process-wide, so it lets go of the adapter.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        RockerControlManager.getInstance().removePrelocationListener(preLocationAdapter)
    }

    override fun onClick(v: View?) {
        val id = v?.id
        when (id) {
            R.id.delete -> {
                // Toggle delete mode and update the button label
                preLocationAdapter.preDeletePositionMode = !preLocationAdapter.preDeletePositionMode
                // The full redraw lets every row show or drop its delete state.
                preLocationAdapter.notifyDataSetChanged()
                (this.rootView!!.findViewById<TextView>(R.id.delete)).setText(if (preLocationAdapter.preDeletePositionMode) R.string.done else R.string.delete)
            }

            // Leaving the panel is up to the host's listener, and the panel itself does nothing
            // more here.
            R.id.back -> listener.back()
        }
    }

}
