package com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer

/** parameters of startLive / setLiveResolution: the Ratio value, such as "1280x720". */
data class LiveResolutionParam(val value: String)

/** parameters of rotate: the joystick's deflection, -1..1 on each axis. */
data class RockerMoveParams(val x: Float, val y: Float)

/** parameters of moveToCoordinate: a coordinate the camera gave for a preset. */
data class MoveToCoordinateParams(val coordinate: String)

/** parameters of setMotionTrackStatus: 1 on, 0 off. */
data class SetMotionTrackParams(val value: Int)

/** parameters of changeTransceiverOffer: the new offer, Base64 of {"type":"offer","sdp":...}. */
data class ChangeTransceiverOfferParams(val offer: String)

/** parameters of setWhiteLight: 2 on, 1 off. */
data class SetWhiteLightParam(val value: Int)

/** parameters of getSdVideoList / getSdHasVideoDays: the time range. */
data class GetVideoListParam(val startTime: Long, val endTime: Long)

/** parameters of startPlaySdVideo: where to start. */
data class StartPlayParam(val startTime: Long)

/** Bytes downloaded so far, reported once a second. */
class DownLoadParam {
    var downloadLength: Long = 0
}
