/*
 * Reads a WebRTC stats report to work out download speed and connection details for the given
 * player. Each delivery walks the stats entries once, in map order. Candidate-pair entries pick
 * the local and remote candidate ids. Transport entries turn the running bytesReceived total into
 * a per-second speed. Entries after a candidate pair are copied into JSON until a track entry is
 * reached. The player's mDownloadAllSizeCount, mLastUpdateSpeedTimeStamp and downloadStringBuilder
 * are read and rewritten here, so each delivery measures from the previous one.
 */
package com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer

import com.belvovia.common.utils.LogUtils
import com.belvovia.common.utils.TimeUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import org.webrtc.RTCStatsCollectorCallback
import org.webrtc.RTCStatsReport

class DownloadStatsCallback(private val player: AddxVideoWebRtcPlayer?) : RTCStatsCollectorCallback {
    override fun onStatsDelivered(report: RTCStatsReport?) {

        val keys = report?.statsMap?.keys
        val values = report?.statsMap?.values

        var localId: String? = null
        var remoteId: String? = null
        var localCandidateId: String? = null
        var remoteCandidateId: String? = null
        var local: String? = null
        var remote: String? = null
        var pairActive = false
        val jsonArry = JsonArray()
        var mapSize = values!!.size
        for (i in 0 until mapSize) {
            // valueKeys and valueValues come from the same members map, so index j pairs each key
            // with its own value.
            val value = values.elementAt(i)
            val valueKeys = value.members.keys
            val valueValues = value.members.values
            // This check runs before the type switch, so the candidate pair that sets the flag is
            // not dumped itself. Every later entry up to and including the next track entry is
            // dumped.
            if (pairActive) {
                val rtcIceAgent = JsonObject()
                for (j in 0 until valueKeys.size) {
                    rtcIceAgent.addProperty(valueKeys.elementAt(j).toString(), valueValues.elementAt(j).toString())
                }
                jsonArry.add(rtcIceAgent)
            }
            when (value.type) {
                "candidate-pair" -> {
                    for (j in 0 until valueValues.size) {
                        when (valueKeys.elementAt(j).toString()) {
                            "state" -> {
                                // localId and remoteId take whatever candidate ids were read from
                                // this pair's earlier members when its state is succeeded.
                                if (valueValues.elementAt(j).toString() == "succeeded") {
                                    localId = localCandidateId
                                    remoteId = remoteCandidateId
                                }
                            }
                            "localCandidateId" -> {
                                localCandidateId = valueValues.elementAt(j).toString()
                            }
                            "remoteCandidateId" -> {
                                remoteCandidateId = valueValues.elementAt(j).toString()
                            }
                        }
                    }
                    pairActive = true
                }
                "transport" -> {
                    for (j in 0 until valueValues.size) {
                        when (valueKeys.elementAt(j).toString()) {
                            "bytesReceived" -> {
                                // bytesReceived is a running total, so this interval's bytes are
                                // its difference from the total stored at the last update.
                                val currentSize = valueValues.elementAt(j).toString().toLong()
                                var calSize = currentSize
                                // When the counter has dropped, for example after a reset, the
                                // whole count is treated as this interval's bytes.
                                if (currentSize >= player!!.mDownloadAllSizeCount) {
                                    calSize =   calSize - player.mDownloadAllSizeCount
                                }
                                // Elapsed time in whole seconds, rounded up: 2.3 s gives 3.
                                var time =Math.ceil((System.currentTimeMillis() - player.mLastUpdateSpeedTimeStamp)/1000.0).toLong()
                                // When no time has passed, dividing by max(calSize, 1) gives a
                                // speed of 1 if any bytes arrived and 0 otherwise.
                                if (time==0L) {
                                    time=maxOf(calSize, 1L)
                                }
                                // Example: 3,000,000 bytes over 3 s gives 1,000,000 B/s, which is
                                // above 921,600 and so is capped to 900 * 1024.
                                var speed = calSize / time
                                if (speed > 900 * 1024) {
                                    speed = 900 * 1024L
                                }
                                if (player.downloadStringBuilder.isNotEmpty()) {
                                    player.downloadStringBuilder.append(",")
                                }
                                // Shown in whole KiB/s: the capped 921,600 is written as "900K/s".
                                player.downloadStringBuilder.append((speed / 1024))
                                player.downloadStringBuilder.append("K/s")
                                // drop the oldest entry once the history gets too long
                                if (player.downloadStringBuilder.length > 20) {
                                    // Only one entry is removed per update. With no comma present,
                                    // indexOf gives -1, so delete(0, 0) removes nothing.
                                    player.downloadStringBuilder.delete(0, player.downloadStringBuilder.indexOf(",") + 1)
                                }


                                    // If get() yields null, no speed update is sent, but the
                                    // totals below are still stored.
                                    player.mAddxPlayerStateListener?.get()?.onDownloadSpeedUpdate(player, speed)

                                LogUtils.e(player.TAG,"onStatsDelivered---bytesReceived----currentSize - mDownloadAllSizeCount:"+(currentSize - player.mDownloadAllSizeCount)+"====currentSize:"+currentSize)
                                // Saving the total and the time here makes the next delivery
                                // measure its interval from this point.
                                player.mDownloadAllSizeCount =currentSize
                                player.mLastUpdateSpeedTimeStamp = System.currentTimeMillis()

                            }
                        }
                    }
                }
                "track" -> {
                    pairActive = false
                }
            }
            // An entry whose id matches a selected candidate supplies its candidateType. Only the
            // first such member is used, and only entries after the pair, once the ids are set,
            // can match.
            if (value.id.equals(localId)) {
                for (j in 0 until valueValues.size) {
                    if (valueKeys.elementAt(j).toString().equals("candidateType")) {
                        local = valueValues.elementAt(j).toString()
                        break
                    }
                }
            } else if (value.id.equals(remoteId)) {
                for (j in 0 until valueValues.size) {
                    if (valueKeys.elementAt(j).toString().equals("candidateType")) {
                        remote = valueValues.elementAt(j).toString()
                        break
                    }
                }
            }
        }
        // The ICE dump is stored with a timestamp only when at least one entry was collected;
        // otherwise the earlier value stays.
        if (jsonArry.size() > 0) {
            player?.playerStatsInfo?.p2piceinfo = (TimeUtils.getCurrentDateFormat() + "---IceInfo:" + jsonArry.toString())
        }
        // Both values may be null, and equals then gives false. p2ptype becomes relay if either
        // side is relay; otherwise it is left unchanged.
        if (local.equals("relay") || remote.equals("relay")) {
            player?.playerStatsInfo?.p2ptype = ("relay")
        }

    }
}
