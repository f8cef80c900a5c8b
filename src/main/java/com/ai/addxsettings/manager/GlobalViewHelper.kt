/*
 * Keeps one process-wide record, per serial number and per update type, of firmware updates and
 * SD-card formats, and shows it as a strip on the attached activity. attach remembers that
 * activity weakly, together with its serial, and draws at once. updateView stores a record and
 * redraws only when its serial is the attached one. show finds or creates the strip, a TextView
 * added at the bottom of the content frame, and sets its text and colour. Tapping a finished strip
 * drops its record and posts the type on RxBus.
 */
package com.ai.addxsettings.manager

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.ai.addxsettings.R
import com.blankj.rxbus.RxBus
import java.lang.ref.WeakReference

/**
 * Keeps, per device, how a firmware update or an SD-card format is going, and shows it as a
 * strip at the top of the device's page that is attached (DeviceVersionInfoActivity and the
 * like). Tapping a finished strip hides it and tells the page ("event_click_fire_update_state").
 */
class GlobalViewHelper private constructor() {

    enum class UpdateType { TYPE_FIRE_UPDATE, TYPE_SD_CARD }

    enum class State { UPDATING, SUCCESS, FAILED }

    /**
     * A null progress is shown as 0 while the state is UPDATING.
     */
    private class Progress(val type: UpdateType, val state: State, val progress: Int?)

    /**
     * Each serial keeps at most one record per type, and a newer call to updateView overwrites the
     * older one.
     */
    private val progresses = HashMap<String, HashMap<UpdateType, Progress>>()
    /**
     * Held weakly so this singleton does not keep a closed page alive; show stops when the
     * reference has been cleared.
     */
    private var attached: WeakReference<Activity>? = null
    private var attachedSn: String? = null

    fun attach(activity: Activity, sn: String?) {
        attached = WeakReference(activity)
        attachedSn = sn
        show()
    }

    fun detach(activity: Activity) {
        // Only the page that is attached can detach, so a late detach from an older page does not
        // clear a newer one.
        if (attached?.get() === activity) {
            strip(activity)?.visibility = View.GONE
            attached = null
            attachedSn = null
        }
    }

    fun updateView(sn: String?, type: UpdateType, state: State, progress: Int? = null) {
        sn ?: return
        // Records are kept even when no page shows this serial, so a later attach for it draws
        // them.
        progresses.getOrPut(sn) { HashMap() }[type] = Progress(type, state, progress)
        if (sn == attachedSn) {
            show()
        }
    }

    /**
     * False for an unknown or null serial and for a firmware record that is SUCCESS or FAILED.
     */
    fun isFireUpdating(sn: String?): Boolean = progresses[sn]?.get(UpdateType.TYPE_FIRE_UPDATE)?.state == State.UPDATING

    fun isSDUpdating(sn: String?): Boolean = progresses[sn]?.get(UpdateType.TYPE_SD_CARD)?.state == State.UPDATING

    /** The texts follow the app's language: the strip is drawn again. */
    fun reloadUiWhenLaunguageChange() {
        show()
    }

    private fun show() {
        val activity = attached?.get() ?: return
        // An UPDATING record wins, since it scores 1. For example, with the firmware at SUCCESS
        // and the SD card UPDATING, the SD card is shown. Among records that score the same, the
        // first one the map yields is taken.
        val current = progresses[attachedSn]?.values?.maxByOrNull { if (it.state == State.UPDATING) 1 else 0 }
        if (current == null) {
            strip(activity)?.visibility = View.GONE
            return
        }
        // The strip is looked up by its id so that repeated draws reuse a single view and do not
        // stack new ones.
        val view = strip(activity) ?: TextView(activity).apply {
            id = R.id.global_update_strip
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            val pad = resources.getDimensionPixelSize(R.dimen.dp_10)
            setPadding(pad, pad, pad, pad)
            activity.findViewById<FrameLayout>(android.R.id.content)
                .addView(this, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        }
        val fire = current.type == UpdateType.TYPE_FIRE_UPDATE
        view.text = when (current.state) {
            State.UPDATING -> activity.getString(
                if (fire) R.string.fireware_updating_progress else R.string.sd_card_formating_progress, current.progress ?: 0)
            State.SUCCESS -> activity.getString(if (fire) R.string.fireware_update_success else R.string.sd_card_format_success)
            State.FAILED -> activity.getString(if (fire) R.string.fireware_update_failed else R.string.sd_card_format_failed)
        }
        // Red marks a failure; updating and success share the blue.
        view.setBackgroundColor(if (current.state == State.FAILED) Color.rgb(0xd9, 0x3b, 0x3b) else Color.rgb(0x2f, 0x80, 0xed))
        view.visibility = View.VISIBLE
        // The listener is set again on each draw and keeps this draw's record. Taps are ignored
        // while that record is UPDATING.
        view.setOnClickListener {
            if (current.state != State.UPDATING) {
                // Only this type is dropped, so a record of the other type stays hidden until the
                // next call to show.
                progresses[attachedSn]?.remove(current.type)
                view.visibility = View.GONE
                RxBus.getDefault().post(current.type,
                    if (fire) "event_click_fire_update_state" else "event_click_sd_format_retry")
            }
        }
    }

    private fun strip(activity: Activity): TextView? = activity.findViewById(R.id.global_update_strip)

    companion object {
        private val instance = GlobalViewHelper()

        @JvmStatic
        fun getInstance(): GlobalViewHelper = instance
    }
}
