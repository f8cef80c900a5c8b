/*
 * Implements SdpObserver by logging each SDP create or set result, tagged with mSdpType. It is
 * open so subclasses can override a callback to act on the session description, for example to set
 * it on a peer connection.
 */
package com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer

import com.belvovia.common.utils.LogUtils
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

open class SdpAdapter(var mSdpType: String?) : SdpObserver {
    /**
     * The base version only logs; the description is not stored or forwarded.
     */
    override fun onCreateSuccess(sessionDescription: SessionDescription) {
        LogUtils.d("d","AddxWebRtc--connect----SdpObserver----mSdpType:$mSdpType-----onCreateSuccess")
    }

    override fun onSetSuccess() {
        LogUtils.d("d","AddxWebRtc--connect----SdpObserver----mSdpType:$mSdpType---------onSetSuccess")
    }

    override fun onCreateFailure(s: String) {
        LogUtils.d("d","AddxWebRtc--connect----SdpObserver----mSdpType:$mSdpType---------onCreateFailure:$s")
    }

    /**
     * Failures are only logged, with no retry.
     */
    override fun onSetFailure(s: String) {
        LogUtils.d("d","AddxWebRtc--connect----SdpObserver----mSdpType:$mSdpType---------onSetFailure:$s")

    }

    private fun log(s: String) {}

}
