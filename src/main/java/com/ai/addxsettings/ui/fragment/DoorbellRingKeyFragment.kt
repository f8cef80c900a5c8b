/*
 * Lists the doorbell ring tones a device allows and lets the user pick one. The options and the
 * current choice come from the "doorBellRing" entry of the DeviceAttributes singleton, with each
 * JSON option parsed into a DoorBellRingKey for RingKeyAdapter. A pick sends the chosen key's id
 * to the hosting DeviceVoiceSettingV1Activity's view model and updates that activity's ring
 * command. Pausing the fragment pauses the shared TonePlayer.
 */
package com.ai.addxsettings.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.ai.addx.model.response.VoiceReiceverResponse.DoorBellRingKey
import com.ai.addxbase.mvvm.SwipeDismissFragment
import com.ai.addxsettings.R
import com.ai.addxsettings.adapter.RingKeyAdapter
import com.ai.addxsettings.manager.DoorbellRingCommand
import com.ai.addxsettings.ui.DeviceVoiceSettingV1Activity
import com.ai.addxsettings.utils.DeviceAttributes
import com.ai.addxvideo.addxvideoplay.TonePlayer
import com.alibaba.fastjson.JSON
import com.base.resmodule.view.MyToolBar
import kotlinx.android.synthetic.main.fragment_doorbell_ringkey.*

class DoorbellRingKeyFragment : SwipeDismissFragment() {
    override fun getLayoutId()= R.layout.fragment_doorbell_ringkey
    private lateinit var mAdapter: RingKeyAdapter
    // Parsed ring options, handed to RingKeyAdapter when it is built.
    private val data: MutableList<DoorBellRingKey> = mutableListOf()
    val adapter get() = mAdapter

    override fun onPause() {
        // Stops any tone preview when the fragment leaves the foreground; nothing happens if there
        // is no activity or player.
        activity?.let { TonePlayer.getInstance(it)?.pause() }
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<MyToolBar>(R.id.my_tool_bar)
            .setTitle(R.string.setting_db_tone)
            .setOnLeftClickListener(View.OnClickListener {
                onDismiss()
            })
            .setLeftDrawable(R.mipmap.ic_arrow_black)
            .setBackgroundColor(Color.WHITE)
        // The adapter is only created inside this loop, so without a "doorBellRing" attribute
        // mAdapter stays uninitialized and assigning it to the list below throws.
        DeviceAttributes.INSTANCE.attributes?.modifiableAttributes?.forEach()
        {
            if (it.name == "doorBellRing") {
                it.options?.forEach { item ->
                    data.add(JSON.parseObject(item.toString(), DoorBellRingKey::class.java))
                }
                mAdapter = RingKeyAdapter(R.layout.item_common_check, data)
                // Checks the option whose id matches the attribute's current value, parsed the
                // same way as the options.
                mAdapter.setCheckKey(JSON.parseObject(it.value.toString(), DoorBellRingKey::class.java).id)
            }
        }
        ll_device_ringkey.layoutManager = LinearLayoutManager(context)
        ll_device_ringkey.adapter = mAdapter
        mAdapter.setOnCheckChangeListener(object : RingKeyAdapter.OnCheckChangeListener {
            // pos indexes adapter.data; for pos 0 the attribute is set to the first option's id
            // and the command tag becomes 1.
            override fun onCheckChange(pos: Int) {
                (activity as DeviceVoiceSettingV1Activity).deviceConfigViewModel.updateAttributes(
                    "doorBellRing",
                    (adapter.data[pos] as DoorBellRingKey).id
                )

                // the ring command's item tag holds the chosen position, counted from 1
                ((activity as DeviceVoiceSettingV1Activity).mVoiceInfoCommands.commands.elementAtOrNull(1)
                        as? DoorbellRingCommand)?.item?.tag = pos + 1
            }
        })
    }
}
