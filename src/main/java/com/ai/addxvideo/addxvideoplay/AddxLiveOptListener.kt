package com.ai.addxvideo.addxvideoplay

/**
 * The live view's operations the full-screen menus call: siren, white light, motion tracking,
 * device settings and the talk-back voice.
 */
interface AddxLiveOptListener {
    interface Listener {
        fun callback(isSusReturn: Boolean?, isOpenResult: Boolean?)
    }

    interface RingListener {
        fun callback(ret: Boolean?, isOpen: Boolean?)
        fun ringEnd()
    }

    interface SportAutoTrackListener {
        fun callback(ret: Boolean?, isOpen: Boolean?)
    }

    fun ring(listener: RingListener)

    fun light(listener: Listener)

    /** With isQuery the camera's state is read; otherwise it is set to open, then read back. */
    fun sportAuto(isQuery: Boolean, open: Boolean, listener: SportAutoTrackListener)

    fun setting()

    /** Chooses the talk-back voice; onDone runs once it is applied. */
    fun brokeVoice(onDone: () -> Unit, type: Int, index: Int)
}
