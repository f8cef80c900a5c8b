/*
 * Shows a top-anchored dialog, 250 dp high and full width, that lists scanned Bluetooth devices as
 * rows with icon, name and serial number. The root view is inflated and the starting rows are
 * added during construction, before onCreate runs, so onCreate can already look up views in it.
 * More rows can be added through addData while the dialog is showing. Tapping a row closes the
 * dialog and then passes the row's position and data to the listener. The Builder collects the
 * list and the listener, and the list must be set before create.
 */
package com.ai.addxbind.devicebind.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.transition.TransitionManager

import com.belvovia.common.utils.SizeUtils
import com.ai.addxbind.R
import com.ai.addxbind.devicebind.bluetooth.BlueToothSearcher.ScanData
import com.bumptech.glide.Glide

class BindFindDeviceDialog(private val mContext: Context, private val dataList: List<ScanData>, private var clickListener: BindFindDeviceDialog.OnItemClickListener?) : Dialog(mContext,R.style.AppTheme_Dialog_Full) {
  /**
   * Assigned in initView from init, so addData and onCreate can use it without a null check.
   */
  private lateinit var mRootView: View

  init {
    initView()
  }

  private fun initView() {
    mRootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_bind_find_device_view, null, false)
    mRootView.findViewById<android.widget.ImageView>(R.id.close_btn).setOnClickListener {
      dismiss()
    }
    window?.setGravity(Gravity.TOP)
    window?.setWindowAnimations(R.style.top_menu_animation)

    // Each row is added in list order before setContentView, so rows get positions 0, 1, 2 and so
    // on.
    dataList.forEachIndexed { index, scanData ->
      addData(scanData)
    }
    setContentView(mRootView)
  }

  fun addData(item: ScanData) {
    // position reported to the listener is the row index at the time the row is added
    val size = mRootView.findViewById<LinearLayoutCompat>(R.id.item_root).childCount
    val view = LayoutInflater.from(mContext).inflate(R.layout.item_bluetooth_device, null, false)
    view.findViewById<TextView>(R.id.name)?.setText(item.name)
    view.findViewById<TextView>(R.id.sn)?.setText("S/N:${item.sn}")
    Glide.with(mContext).load(item.userApInfo?.icon).into(view.findViewById<ImageView>(R.id.icon))
    view.setOnClickListener {
      // The dialog is dismissed before the listener runs, so the listener sees it already closing.
      dismiss()
      clickListener?.onItemClick(size,item)
    }
    // Animates the layout change in root_container caused by the addView that follows.
    TransitionManager.beginDelayedTransition(mRootView.findViewById(R.id.root_container))
    mRootView.findViewById<LinearLayoutCompat>(R.id.item_root).addView(view)
    // Posting delays the scroll until after the next layout pass, so the bottom position includes
    // the new row.
    mRootView.findViewById<ScrollView>(R.id.list_scroll).let { scroll -> scroll.post { scroll.fullScroll(ScrollView.FOCUS_DOWN) } }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Set in onCreate after the window exists, which overrides whatever size the full-screen
    // dialog style gives.
    window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(250f))
    mRootView.findViewById<FrameLayout>(R.id.root_view)?.setOnClickListener {
      dismiss()
    }
  }

  class Builder(private val context: Context) {
    private var dataList:List<ScanData>?=null
    private var clickListener: OnItemClickListener? = null
    fun itemClick(listener: OnItemClickListener): Builder {
      clickListener = listener
      return this
    }
    fun setData(dataList:List<ScanData>): Builder {
      this.dataList=dataList
      return this
    }
    fun create(): BindFindDeviceDialog {
      // The `!!` throws a NullPointerException if setData was never called.
      return BindFindDeviceDialog(context,dataList!!,clickListener)
    }
    fun show():BindFindDeviceDialog{
      val dialog= this.create()
      dialog.show()
      return dialog
    }
  }
  interface OnItemClickListener{
    fun onItemClick(position: Int, itemData: ScanData)
  }

}
