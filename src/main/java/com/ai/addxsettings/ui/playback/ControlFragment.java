package com.ai.addxsettings.ui.playback;

import android.widget.SeekBar;

import com.ai.addx.model.VideoSliceBean;
import com.ai.addx.model.request.SdcardPlaybackEntry;
import com.ai.addxsettings.view.PlaybackAxisView;
import com.haibin.calendarview.Calendar;

import java.util.Map;
import java.util.TreeMap;

/**
 * A tab of the playback page (the SD card's recordings, the cloud's): its recordings on a time axis
 * by day, the pointer the player starts from, and the zoom of the axis. Times are milliseconds
 * unless a method says otherwise.
 */
public interface ControlFragment {
    void loadNewData(long time);

    /** The days that have recordings, for the date picker ("yyyyMMdd"-keyed calendar days). */
    Map<String, Calendar> getSchemeMap();

    /** The first recording of the focus month, or -1. */
    long getFirstRecordStartTime();

    /** Where the pointer of the axis is. */
    long getPointTime();

    /** The end of the last recording shown, or -1. */
    long getPlayEndTime();

    /** Loads the tab again (the device, then the focus day). */
    void updateData();

    /** Shows the day (its midnight) and loads it; with the days of its month when asked. */
    void setCurrentDayAndGetData(long day, boolean isNeedGetAllVideosDay);

    void getDayData(long day, boolean isAsync, boolean isResetAxisViewPoint, boolean isUpdatePageStatus,
                    boolean isNeedRequestPreAndNext, boolean isNeedGetAllVideosDay);

    void getPreDayData(long day, boolean isAsync, boolean isResetAxisViewPoint, boolean isUpdatePageStatus, boolean isNeedGetAllVideosDay);

    void getNextDayData(long day, boolean isAsync, boolean isResetAxisViewPoint, boolean isUpdatePageStatus, boolean isNeedGetAllVideosDay);

    /** Playing started from playTime. */
    void onStartLiving(long playTime);

    /** The start button was tapped: whether the player may start from the pointer. */
    boolean onClickLiveStartButton();

    /** The player is at time. */
    void updateLivePosition(long time);

    void onScrollToNewDay(long day, boolean nextDay);

    /** Asks for the days of a range that have recordings (start and end in seconds). */
    void getSdHasVideoDays(SdcardPlaybackEntry playbackEntry);

    /** The recordings shown, by start time. */
    TreeMap<Long, VideoSliceBean> getData();

    int getLevelIndex();

    void setLevelIndex(int level);

    long[] getScaleLevels();

    void onZoom(SeekBar seekBar, float scaleRatio, int level);

    void onZoomStart(SeekBar seekBar);

    void onZoomStop(SeekBar seekBar);

    void setPlaybackViewListener(PlaybackAxisView.TimeAxisListener listener);
}
