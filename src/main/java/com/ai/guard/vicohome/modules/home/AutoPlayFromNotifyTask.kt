package com.ai.guard.vicohome.modules.home

import com.ai.addx.model.DeviceBean

/**
 * Opens the camera a notification named (CameraFragment.autoPlaySn) in full-screen live view:
 * scrolls its card into view and, once the card has its player, hands on to
 * autoPlayFromNotifyNow; tries again shortly while the card is not laid out yet. A camera that is
 * not in the shown list is given up.
 */
class AutoPlayFromNotifyTask(private val fragment: CameraFragment) : Runnable {
    private var tries = 0

    override fun run() {
        val sn = fragment.autoPlaySn ?: return
        val list = fragment.devicesRecycleView ?: return
        val position = fragment.items.indexOfFirst { (it.data as DeviceBean).serialNumber == sn }
        if (position < 0) {
            fragment.autoPlaySn = null
            return
        }
        list.scrollToPosition(position)
        val card = list.layoutManager?.findViewByPosition(position)
        if (card == null || fragment.autoPlayFromNotifyNow(card)) {
            if (++tries < MAX_TRIES) {
                list.postDelayed(this, 100)
            }
            return
        }
        fragment.autoPlaySn = null
    }

    private companion object {
        const val MAX_TRIES = 20
    }
}
