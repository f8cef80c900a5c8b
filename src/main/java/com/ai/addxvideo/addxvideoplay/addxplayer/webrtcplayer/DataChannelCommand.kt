/*
 * Each subclass fixes the action name of one command and, where it takes any, the payload field
 * that goes out beside the shared header. The base holds the header fields that every command
 * carries. The pan/tilt, motion-tracking and renegotiation actions come from CommandType; the rest
 * are literals here. Only changeTransceiverOffer writes its JSON by hand; the others go out as
 * their fields are.
 */
package com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer

import org.json.JSONObject

/**
 * Commands the player sends the camera over the data channel, as JSON (Gson of these fields):
 * {"action":..,"requestID":..,"connectionId":..,"timeStamp":..,"parameters":{..}}. The camera's
 * reply carries the same action and requestID.
 */
sealed class DataChannelCommand(
    val action: String,
    val requestID: String,
    val connectionId: String,
    val timeStamp: Long
) {
    /**
     * Takes a plain ratio string and wraps it itself, while SetLiveResolution takes a ready
     * LiveResolutionParam; both produce a parameters object with one value.
     */
    class StartLive(requestID: String, connectionId: String, timeStamp: Long, liveRatio: String) :
        DataChannelCommand("startLive", requestID, connectionId, timeStamp) {
        val parameters = LiveResolutionParam(liveRatio)
    }

    class StopLive(requestID: String, connectionId: String, timeStamp: Long) :
        DataChannelCommand("stopLive", requestID, connectionId, timeStamp)

    class SetLiveResolution(requestID: String, connectionId: String, timeStamp: Long, val parameters: LiveResolutionParam) :
        DataChannelCommand("setLiveResolution", requestID, connectionId, timeStamp)

    class RockerRotate(requestID: String, connectionId: String, timeStamp: Long, val parameters: RockerMoveParams) :
        DataChannelCommand(CommandType.ROCKERROTATE.type, requestID, connectionId, timeStamp)

    /**
     * Sends getCurCoordinate; the reply's coordinate is what CommandDataBeans.SaveRocker holds.
     */
    class RockerSavePoint(requestID: String, connectionId: String, timeStamp: Long) :
        DataChannelCommand(CommandType.GETCURCOORDINATE.type, requestID, connectionId, timeStamp)

    class MoveToCoordinate(requestID: String, connectionId: String, timeStamp: Long, val parameters: MoveToCoordinateParams) :
        DataChannelCommand(CommandType.MOVETOCOORDINATE.type, requestID, connectionId, timeStamp)

    class getMotionTrackStatus(requestID: String, connectionId: String, timeStamp: Long) :
        DataChannelCommand(CommandType.GETMOTIONTRACKSTATUS.type, requestID, connectionId, timeStamp)

    class setMotionTrackStatus(requestID: String, connectionId: String, timeStamp: Long, val parameters: SetMotionTrackParams) :
        DataChannelCommand(CommandType.SETMOTIONTRACKSTATUS.type, requestID, connectionId, timeStamp)

    /**
     * The payload field is named returnValue, not parameters, so it goes out under that key.
     */
    class requestChangeTransceiverOffer(requestID: String, connectionId: String, timeStamp: Long, val returnValue: String) :
        DataChannelCommand(CommandType.REQUESTCHANGETRANSCEIVEROFFER.type, requestID, connectionId, timeStamp)

    /** Sent with toString(), which writes the JSON itself, the offer unescaped. */
    class changeTransceiverOffer(requestID: String, connectionId: String, timeStamp: Long, val parameters: ChangeTransceiverOfferParams) :
        DataChannelCommand(CommandType.CHANGETRANSCEIVEROFFER.type, requestID, connectionId, timeStamp) {
        // Built with org.json instead of reflection, so the key order and the offer text are set
        // here.
        override fun toString(): String {
            val json = JSONObject()
            json.put("action", action)
            json.put("requestID", requestID)
            json.put("connectionId", connectionId)
            json.put("timeStamp", timeStamp)
            // A nested object, so the payload reads {"offer": ...} under parameters.
            json.put("parameters", JSONObject().put("offer", parameters.offer))
            // JSONObject escapes each slash as \/; the replace undoes that across the whole
            // string, so an offer with "ab/c" that became "ab\/c" arrives as "ab/c" again.
            return json.toString().replace("\\/", "/")
        }
    }

    class SetWhiteLight(requestID: String, connectionId: String, timeStamp: Long, val parameters: SetWhiteLightParam) :
        DataChannelCommand("setWhiteLight", requestID, connectionId, timeStamp)

    class closeP2P(requestID: String, connectionId: String, timeStamp: Long) :
        DataChannelCommand("closeP2P", requestID, connectionId, timeStamp)

    class TriggerAlarm(requestID: String, connectionId: String, timeStamp: Long) :
        DataChannelCommand("triggerAlarm", requestID, connectionId, timeStamp)

    /**
     * getSdVideoList is also the action BaseAddxVideoPlayer.getSdVideoList records; the two
     * strings are the same.
     */
    class GetVideoList(requestID: String, connectionId: String, timeStamp: Long, val parameters: GetVideoListParam) :
        DataChannelCommand("getSdVideoList", requestID, connectionId, timeStamp)

    class GetSdHasVideoDays(requestID: String, connectionId: String, timeStamp: Long, val parameters: GetVideoListParam) :
        DataChannelCommand("getSdHasVideoDays", requestID, connectionId, timeStamp)

    /**
     * startPlaySdVideo is also the action startInternal records for SD card play, as startLive is
     * for live.
     */
    class StartPlay(requestID: String, connectionId: String, timeStamp: Long, val parameters: StartPlayParam) :
        DataChannelCommand("startPlaySdVideo", requestID, connectionId, timeStamp)

    /**
     * stopPlaySdVideo takes no payload, only the header.
     */
    class StopPlay(requestID: String, connectionId: String, timeStamp: Long) :
        DataChannelCommand("stopPlaySdVideo", requestID, connectionId, timeStamp)
}
