package com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer

/**
 * Data-channel actions of the pan/tilt, motion-tracking and renegotiation commands; the type is the
 * action the camera reads and answers with.
 */
enum class CommandType(val type: String) {
    ROCKERROTATE("rotate"),
    GETCURCOORDINATE("getCurCoordinate"),
    MOVETOCOORDINATE("moveToCoordinate"),
    GETMOTIONTRACKSTATUS("getMotionTrackStatus"),
    SETMOTIONTRACKSTATUS("setMotionTrackStatus"),
    REQUESTCHANGETRANSCEIVEROFFER("requestChangeTransceiverOffer"),
    CHANGETRANSCEIVEROFFER("changeTransceiverOffer")
}
