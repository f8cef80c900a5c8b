/*
 * Binds two switches, one per mark, to the device whose serial number came in the intent.
 * loadBgData queries the current settings. mNotifyLabel toggles the loading dialog and then sets
 * each switch whose mark matches a returned label. A flip by the user sends an update for that
 * mark. mUpdateNotifyLabel then clears that switch's loading state and flips it back on any state
 * other than loading or success. The listener and both observers find switches only through
 * switchOf.
 */
package com.ai.addxsettings.ui.aiassistant

import android.widget.CompoundButton
import com.ai.addx.model.request.NotifyLabelEntry
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbase.mvvm.RxViewModel.State
import com.ai.addxbase.view.CommonSettingItemView
import com.ai.addxsettings.R
import com.belvovia.common.utils.ViewModelHelper

/**
 * Vehicle notifications of a camera (opened from its notification settings with EXTRA_DEVICE, the
 * serial number): whether familiar (known) and other (unknown) vehicles are notified. A switch
 * that the cloud refused goes back.
 */
class CarMarkNotifyActivity : BaseToolBarActivity() {

    companion object {
        const val EXTRA_DEVICE = "EXTRA_DEVICE"
    }

    /**
     * lateinit: addListeners and loadBgData read it, so initView has to have set it before they
     * run.
     */
    private lateinit var mCarMarkViewModel: CarMarkViewModel
    private var serialNumber: String? = null

    override fun getLayoutId(): Int = R.layout.activity_car_mark_notify

    override fun getToolBarTitle(): String = getString(R.string.vehicle_notification)

    override fun initView() {
        super.initView()
        // May be null when the extra is missing; it is passed on to the view model as it is.
        serialNumber = intent.getStringExtra(EXTRA_DEVICE)
        mCarMarkViewModel = ViewModelHelper.get(CarMarkViewModel::class.java, this)
    }

    /**
     * Any other mark, including null, gives no switch, so labels and update results with such a
     * mark are ignored.
     */
    private fun switchOf(mark: String?): CommonSettingItemView? = when (mark) {
        NotifyLabelEntry.KNOWN -> findViewById(R.id.switch_known_vehicle)
        NotifyLabelEntry.UNKNOWN -> findViewById(R.id.switch_unknown_vehicle)
        else -> null
    }

    override fun addListeners() {
        super.addListeners()
        // The loop variable is captured per listener, so each switch sends its own mark.
        for (mark in listOf(NotifyLabelEntry.KNOWN, NotifyLabelEntry.UNKNOWN)) {
            switchOf(mark)?.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { button, checked ->
                // only a finger's change is sent, not the state read from the cloud
                if (button.isPressed) {
                    mCarMarkViewModel.updateNotifySetting(serialNumber, mark, "vehicle", checked)
                }
            })
        }
        mCarMarkViewModel.mNotifyLabel.observe(this) {
            if (it.first == State.LOADING) {
                showLoadingDialog()
                return@observe
            }
            dismissLoadingDialog()
            // A null list leaves both switches as they are.
            it.second?.forEach { label -> switchOf(label.mark)?.setSwitchCheck(label.checked) }
        }
        mCarMarkViewModel.mUpdateNotifyLabel.observe(this) {
            // second carries the mark of the update, which picks the switch it belongs to.
            val item = switchOf(it.second) ?: return@observe
            when (it.first) {
                State.LOADING -> {}
                State.SUCCESS -> item.setLoadingState(0)
                else -> {
                    item.setLoadingState(0)
                    // The local change is undone, so the switch again shows the state from before
                    // the tap.
                    item.setSwitchCheck(!item.isSwitchCheck)
                }
            }
        }
    }

    override fun loadBgData() {
        super.loadBgData()
        mCarMarkViewModel.queryNotifySetting(serialNumber)
    }
}
