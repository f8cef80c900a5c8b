package com.ai.addxvideo.addxvideoplay.addxplayer

/**
 * What a player knows about its current connection, for the live reports: the connection log, the
 * P2P type ("relay" once a relay candidate is in use) and the last ICE statistics.
 */
class PlayerStatsInfo {
    var playInfo: String? = ""
    var p2ptype: String? = null
    var p2piceinfo: String? = null
}
