/*
 * Shows a camera's shared users to its admin. The camera comes from the intent, and the user list
 * is fetched on every onResume. Each row's remove button asks for confirmation, deletes that user
 * and then fetches the list again. The invite button opens InviteActivity with the camera's serial
 * number. The pending list request is kept, so a new load or onDestroy can cancel it.
 */
package com.ai.addxsettings.ui.share

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ai.addx.model.DeviceBean
import com.ai.addx.model.ShareDeviceStatueBean
import com.ai.addxbase.CallBack
import com.ai.addxbase.Cancelable
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbase.util.ToastUtils
import com.ai.addxbase.view.dialog.CommonCornerDialog
import com.ai.addxsettings.R
import com.ai.devicesharecore.DeviceShareCore
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * The admin's share settings of a camera ("DEVICE_BEAN"): whom it is shared with, removing one of
 * them, and inviting someone (the share QR code).
 */
class DeviceSharedAdminActivity : BaseToolBarActivity() {
    private lateinit var device: DeviceBean
    private val adapter = SharedUserAdapter()
    /**
     * The pending list request, kept only for cancelling.
     */
    private var loading: Cancelable? = null

    override fun getLayoutId(): Int = R.layout.activity_device_shared_admin

    override fun getToolBarTitle(): String = getString(R.string.share_page_title)

    override fun initView() {
        super.initView()
        // The cast throws if the extra is missing, so callers must pass a DeviceBean.
        device = intent.getSerializableExtra("DEVICE_BEAN") as DeviceBean
        findViewById<TextView>(R.id.tv_device_name).text = device.deviceName
        val list = findViewById<RecyclerView>(R.id.rv_shared_users)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        // Fires for child views registered in convert, here only the remove button; position
        // indexes the adapter's current data.
        adapter.setOnItemChildClickListener { _, _, position -> confirmRemove(adapter.data[position]) }
        findViewById<TextView>(R.id.tv_invite).setOnClickListener {
            startActivity(Intent(this, InviteActivity::class.java).putExtra("DEVICE_SERIAL_NO", device.serialNumber))
        }
    }

    override fun onResume() {
        super.onResume()
        // Loading here rather than in initView refreshes the list on return from InviteActivity or
        // the background.
        loadUsers()
    }

    private fun loadUsers() {
        // Any earlier request still pending is cancelled before a new one starts.
        loading?.cancel()
        loading = DeviceShareCore.instance.loadShareUser(device.serialNumber, object : CallBack<List<ShareDeviceStatueBean.SharedUserBean>> {
            override fun onSuccess(code: Int, msg: String?, data: List<ShareDeviceStatueBean.SharedUserBean>?) {
                // Null data counts as an empty list, and the no-user text then shows.
                adapter.setNewData(data ?: emptyList())
                findViewById<TextView>(R.id.tv_no_shared_user).visibility = if (data.isNullOrEmpty()) View.VISIBLE else View.GONE
            }

            override fun onError(code: Int, msg: String?) {
                // On error the current list stays as it is.
                ToastUtils.showShort(R.string.other_error_with_code)
            }
        })
    }

    private fun confirmRemove(user: ShareDeviceStatueBean.SharedUserBean) {
        val dialog = CommonCornerDialog(this)
        dialog.setTitleText(R.string.share_remove_title)
            .setMessage(getString(R.string.share_remove_message, user.name, device.deviceName))
            .setLeftText(R.string.cancel)
            .setRightText(R.string.share_remove)
            .setRightClickListener {
                DeviceShareCore.instance.deleteShareUser(device.serialNumber, user.userId, object : CallBack<Any> {
                    override fun onSuccess(code: Int, msg: String?, data: Any?) {
                        // A successful delete reloads from the server instead of removing the row
                        // locally.
                        loadUsers()
                    }

                    override fun onError(code: Int, msg: String?) {
                        ToastUtils.showShort(R.string.other_error_with_code)
                    }
                })
            }
        dialog.show()
    }

    override fun onDestroy() {
        // Cancels the pending list request when the page goes away.
        loading?.cancel()
        super.onDestroy()
    }

    /**
     * Binds name and email, and registers the remove button so its taps reach the child click
     * listener.
     */
    private class SharedUserAdapter :
        BaseQuickAdapter<ShareDeviceStatueBean.SharedUserBean, BaseViewHolder>(R.layout.item_shared_user) {
        override fun convert(helper: BaseViewHolder, item: ShareDeviceStatueBean.SharedUserBean) {
            helper.setText(R.id.tv_user_name, item.name)
            helper.setText(R.id.tv_user_email, item.email)
            helper.addOnClickListener(R.id.tv_remove)
        }
    }
}
