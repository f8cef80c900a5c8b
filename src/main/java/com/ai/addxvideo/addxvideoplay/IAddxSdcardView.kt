/*
 * Adds SD-card playback to the view contract: Rx queries for days with recordings and for recorded
 * videos, plus playback time bounds.
 */
package com.ai.addxvideo.addxvideoplay

import com.ai.addx.model.request.SdcardPlaybackEntry
import com.ai.addx.model.response.GetSdHasVideoDayResponse
import com.ai.addx.model.response.SdcardPlaybackResponse

import rx.Observable

interface IAddxSdcardView : IAddxView {

    fun getSdHasVideoDays(request: SdcardPlaybackEntry): Observable<GetSdHasVideoDayResponse>
    fun retrieveLocalVideo(request: SdcardPlaybackEntry): Observable<SdcardPlaybackResponse>
    /**
     * End time has only a setter, while start time is a read-write property.
     */
    fun setPlayingEndTime(playingEndTime: Long)
    var playingStartTime: Long
}
