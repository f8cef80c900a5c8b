package com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer

/**
 * The data of command replies.
 */
class CommandDataBeans {
    /** getCurCoordinate: where the lens points now, to save as a preset. */
    class SaveRocker {
        var coordinate: String? = null
    }
}
