package com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer

import com.ai.addx.model.request.ReporLiveCommonEntry
import com.ai.addx.model.request.ReporLiveInterruptEntry

/**
 * Supplies the data of the live reports (start, success, failure, interrupt) and receives the
 * download amount once a second.
 */
interface ReportListener {
    fun getNewLiveReportData(isSuccess: Boolean, entry: ReporLiveCommonEntry?): ReporLiveCommonEntry?

    fun getNewLiveInterruptWhenLoaddingReportData(): ReporLiveInterruptEntry?

    fun onDownLoadSpeedChanged(param: DownLoadParam)
}
