/*
 * Screen for the device call switch. On view creation it copies the "deviceCallNotifySwitch"
 * attribute from the shared DeviceAttributes instance into a CallCommands holder, passes that
 * holder to a DeviceCallCommand and executes the command against the host activity. It then
 * observes updateAttributesData on DeviceConfigViewModel and, depending on the reported state,
 * sets or resets the switch item's loading state. Leaving by back press or by the toolbar arrow
 * asks DeviceSettingActivity to refresh.
 */
package com.ai.addxsettings.ui.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.belvovia.common.utils.ViewModelUtils
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxbase.mvvm.SwipeDismissFragment
import com.ai.addxbase.util.ToastUtils
import com.ai.addxsettings.R
import com.ai.addxsettings.manager.CallCommandItem
import com.ai.addxsettings.manager.CallCommands
import com.ai.addxsettings.manager.DeviceCallCommand
import com.ai.addxsettings.ui.DeviceSettingActivity
import com.ai.addxsettings.utils.DeviceAttributes
import com.ai.addxsettings.viewmodel.DeviceConfigViewModel
import com.base.resmodule.view.MyToolBar

class DeviceCallV1Fragment : SwipeDismissFragment() {

    companion object {}

    override fun getLayoutId(): Int = R.layout.activity_device_base_info

    private lateinit var mCallCommands: CallCommands
    private lateinit var mCallCommand: DeviceCallCommand
    lateinit var mDeviceConfigViewModel: DeviceConfigViewModel

    override fun onBackPressed(): Boolean {
        (activity as DeviceSettingActivity).refreshing()
        return super.onBackPressed()
    }

    @SuppressLint("ResourceType")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mDeviceConfigViewModel = ViewModelUtils.get(DeviceConfigViewModel::class.java, this)

        view.findViewById<MyToolBar>(R.id.my_tool_bar)
            .setTitle(R.string.setting_call_switch)
            .setOnLeftClickListener { handleBackClick(it) }
            .setLeftDrawable(R.mipmap.ic_arrow_black)
            .setBackgroundColor(Color.WHITE)

        // 使用工具类操作数据
        mCallCommand = DeviceCallCommand()
        mCallCommands = CallCommands()
        // When attributes or their modifiable list is null, no switch is set, but the command
        // below still receives and executes the empty CallCommands.
        DeviceAttributes.INSTANCE.attributes?.modifiableAttributes?.forEach {
            when(it.name) {
                "deviceCallNotifySwitch" -> {
                    mCallCommands.setCallSwitch(it)
                }
            }
        }
        mCallCommand.setCallCommands(mCallCommands)
        // The command runs only while the fragment is attached, because the activity is non-null
        // only then.
        activity?.let { mCallCommand.execute(it) }

        // 监听属性修改是否成功
        mDeviceConfigViewModel.updateAttributesData.observe(viewLifecycleOwner) {
            val state = it.second
            val things = it.first
            // 按状态枚举的序号分支，状态为空时按 ERROR 处理
            when ((state ?: RxViewModel.State.ERROR).ordinal) {
                // Ordinals 0 and 1, which include a null state, show a retry toast and pass
                // isError true so the switch item is reset.
                0, 1 -> {
                    ToastUtils.showShort(R.string.open_fail_retry)
                    findKeyUpdateUI(things, false, true)
                }
                // Ordinal 2 sets loading state 0 without resetting the item, and ordinals above 3
                // are ignored.
                2 -> {
                    findKeyUpdateUI(things, false, false)
                }
                3 -> {
                    findKeyUpdateUI(things, true, false)
                }
            }
        }
    }

    /**
     * If the first command is missing or is not a CallCommandItem, the safe cast yields null and
     * nothing changes. For example, b true gives loading state 1 and no reset.
     */
    private fun findKeyUpdateUI(key: String?, b: Boolean, isError: Boolean?) {
        when (key) {
            "deviceCallNotifySwitch" -> {
                val callSwitch = mCallCommands.commands.elementAtOrNull(0) as? CallCommandItem
                val item = callSwitch?.item
                item?.setLoadingState(if (b) 1 else 0)
                if (b.not() && isError == true) callSwitch?.item?.reset()
            }
        }
    }

    private fun handleBackClick(view: View?) {
        // This dismisses the fragment first, then refreshes the activity, the same refresh
        // onBackPressed performs.
        onDismiss()
        (activity as DeviceSettingActivity).refreshing()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
