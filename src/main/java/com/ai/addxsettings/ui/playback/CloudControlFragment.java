/*
 * Keeps one day of the device's cloud recordings in dataMap, keyed by start time, and the days
 * seen with recordings in schemeMap for the date picker. dataMap itself is handed to the axis
 * view, which draws from that same map. Every day load ends in getDayData. It cancels the previous
 * request, asks the cloud for that day and, on the main thread, rebuilds dataMap and redraws the
 * axis. Pre-day and next-day loading, live position and the SD-card day query do nothing here.
 */
package com.ai.addxsettings.ui.playback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.RecordBean;
import com.ai.addx.model.VideoSliceBean;
import com.ai.addx.model.request.FilterEntry;
import com.ai.addx.model.request.SdcardPlaybackEntry;
import com.ai.addx.model.response.FilterResponse;
import com.ai.addxbase.util.ToastUtils;
import com.ai.addxnet.ApiClient;
import com.ai.addxnet.HttpSubscriber;
import com.ai.addxsettings.R;
import com.ai.addxsettings.view.PlaybackAxisView;
import com.haibin.calendarview.Calendar;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The cloud tab of the playback page: the recordings the cloud keeps of the device on the focus
 * day, on the same time axis as the SD card's. They are played in the library, not by the card's
 * player, so the start button is refused here.
 */
public class CloudControlFragment extends Fragment implements ControlFragment {
    /**
     * Milliseconds in 24 hours, added to a day's midnight to get the end of the query.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

    private DeviceBean deviceBean;
    private PlaybackAxisView playbackAxisView;
    private PlaybackAxisView.TimeAxisListener timeAxisListener;
    /**
     * Ascending by start time, so firstKey and lastEntry give the day's first and last recording.
     */
    private final TreeMap<Long, VideoSliceBean> dataMap = new TreeMap<>();
    /**
     * Keyed by the picker calendar's toString. It is never cleared, so days from earlier loads
     * stay marked.
     */
    private final Map<String, Calendar> schemeMap = new HashMap<>();
    /**
     * Local midnight of today until another day is loaded.
     */
    private long focusDay = dayStart(System.currentTimeMillis());
    /**
     * The running cloud request, if any; it is cancelled by a newer request and when the view is
     * destroyed.
     */
    private Subscription recordsSub;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cloud_control, container, false);
        if (getArguments() != null) {
            // Without this argument deviceBean stays null, and getDayData then loads nothing.
            deviceBean = (DeviceBean) getArguments().getSerializable("DEVICE_BEAN");
        }
        playbackAxisView = view.findViewById(R.id.playback_axis_view);
        // Applies a listener that was set before the view existed; it may still be null here.
        playbackAxisView.setListener(timeAxisListener);
        playbackAxisView.setData(dataMap);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load, of focusDay, with the pointer reset.
        updateData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a pending response so doOnNext does not redraw after the view is gone.
        if (recordsSub != null) {
            recordsSub.unsubscribe();
        }
    }

    @Override
    public void loadNewData(long time) {
        // Any time is first reduced to its local midnight.
        setCurrentDayAndGetData(dayStart(time), false);
    }

    @Override
    public Map<String, Calendar> getSchemeMap() {
        return schemeMap;
    }

    @Override
    public long getFirstRecordStartTime() {
        // Here this is the first recording of the loaded day.
        return dataMap.isEmpty() ? -1 : dataMap.firstKey();
    }

    @Override
    public long getPointTime() {
        // Before the view exists, the current time stands in.
        return playbackAxisView == null ? System.currentTimeMillis() : playbackAxisView.getPointTime();
    }

    @Override
    public long getPlayEndTime() {
        // This is the end of the slice that starts last.
        return dataMap.isEmpty() ? -1 : dataMap.lastEntry().getValue().getEndTime();
    }

    @Override
    public void updateData() {
        // Reloads the day last asked for.
        setCurrentDayAndGetData(focusDay, false);
    }

    @Override
    public void setCurrentDayAndGetData(long day, boolean isNeedGetAllVideosDay) {
        // Resets the pointer. Of the flags, getDayData reads only isResetAxisViewPoint, so
        // isNeedGetAllVideosDay has no effect.
        getDayData(day, true, true, false, false, isNeedGetAllVideosDay);
    }

    /** Asks the cloud for the device's recordings of the day (the library's query). */
    @Override
    public void getDayData(long day, boolean isAsync, boolean isResetAxisViewPoint, boolean isUpdatePageStatus,
                           boolean isNeedRequestPreAndNext, boolean isNeedGetAllVideosDay) {
        // Before onCreateView has set the view and device, nothing loads and focusDay keeps its
        // old value.
        if (deviceBean == null || playbackAxisView == null) {
            return;
        }
        // Stored before the request, so updateData and the empty-day pointer use this day even
        // when the response fails.
        focusDay = day;
        FilterEntry entry = new FilterEntry();
        // The filter takes seconds. For a midnight of 86400000 ms, the start is 86400 and the end
        // is (86400000 + 86400000) / 1000 = 172800.
        entry.setStartTimestamp(day / 1000);
        entry.setEndTimestamp((day + ONE_DAY) / 1000);
        entry.serialNumber = Collections.singletonList(deviceBean.getSerialNumber());
        entry.setFrom(0);
        entry.setTo(1000);
        // Without this, a slow answer for an earlier day could overwrite the map of the day now
        // shown.
        if (recordsSub != null) {
            recordsSub.unsubscribe();
        }
        recordsSub = ApiClient.getInstance().getRecordByFilter(entry)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<FilterResponse>() {
                    @Override
                    public void doOnNext(FilterResponse response) {
                        // A negative result or a missing list keeps the previous map and pointer.
                        if (response.getResult() < 0 || response.getData() == null || response.getData().getList() == null) {
                            return;
                        }
                        // Refilled from scratch, so slices of the previous day go.
                        dataMap.clear();
                        for (RecordBean record : response.getData().getList()) {
                            VideoSliceBean slice = new VideoSliceBean();
                            // Timestamp and period are in seconds. Timestamp 100 with period 30
                            // gives a slice from 100000 to 130000 ms.
                            slice.setStartTime(record.getTimestamp() * 1000L);
                            slice.setEndTime(slice.getStartTime() + (long) (record.getPeriod() * 1000));
                            // Records that start in the same second share a key, so the later one
                            // replaces the earlier.
                            dataMap.put(slice.getStartTime(), slice);
                            // Days already marked collapse onto the same key.
                            Calendar calendar = schemeCalendar(slice.getStartTime());
                            schemeMap.put(calendar.toString(), calendar);
                        }
                        if (isResetAxisViewPoint) {
                            // With no recordings the pointer goes to the day's midnight.
                            playbackAxisView.setPointTime(dataMap.isEmpty() ? focusDay : dataMap.firstKey());
                        }
                        playbackAxisView.invalidate();
                    }
                });
    }

    @Override
    public void getPreDayData(long day, boolean isAsync, boolean isResetAxisViewPoint, boolean isUpdatePageStatus, boolean isNeedGetAllVideosDay) {
    }

    @Override
    public void getNextDayData(long day, boolean isAsync, boolean isResetAxisViewPoint, boolean isUpdatePageStatus, boolean isNeedGetAllVideosDay) {
    }

    @Override
    public void onStartLiving(long playTime) {
    }

    /** Cloud recordings play in the library. */
    @Override
    public boolean onClickLiveStartButton() {
        ToastUtils.showShort(R.string.cloud_playback_in_library);
        // false tells the page not to start the player.
        return false;
    }

    @Override
    public void updateLivePosition(long time) {
    }

    @Override
    public void onScrollToNewDay(long day, boolean nextDay) {
        // Scrolling loads the new day but leaves the pointer where it is.
        getDayData(day, true, false, false, false, false);
    }

    @Override
    public void getSdHasVideoDays(SdcardPlaybackEntry playbackEntry) {
    }

    @Override
    public TreeMap<Long, VideoSliceBean> getData() {
        return dataMap;
    }

    @Override
    public int getLevelIndex() {
        return playbackAxisView == null ? -1 : playbackAxisView.getScaleLevelIndex();
    }

    @Override
    public void setLevelIndex(int level) {
        // Requires the view to exist; unlike the getters it has no null check.
        playbackAxisView.setScaleLevelIndex(level);
    }

    @Override
    public long[] getScaleLevels() {
        return playbackAxisView == null ? new long[0] : playbackAxisView.getScaleLevels();
    }

    @Override
    public void onZoom(SeekBar seekBar, float scaleRatio, int level) {
        // Level and ratio are both set before the single redraw.
        playbackAxisView.setScaleLevelIndex(level);
        playbackAxisView.setScaleRatio(scaleRatio);
        playbackAxisView.invalidate();
    }

    @Override
    public void onZoomStart(SeekBar seekBar) {
        playbackAxisView.setScaleMode(true);
    }

    @Override
    public void onZoomStop(SeekBar seekBar) {
        playbackAxisView.setScaleMode(false);
    }

    @Override
    public void setPlaybackViewListener(PlaybackAxisView.TimeAxisListener listener) {
        // Stored so that onCreateView applies it when the view is created later.
        timeAxisListener = listener;
        if (playbackAxisView != null) {
            playbackAxisView.setListener(listener);
        }
    }

    private static Calendar schemeCalendar(long time) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(time);
        Calendar calendar = new Calendar();
        calendar.setYear(c.get(java.util.Calendar.YEAR));
        // java.util.Calendar counts months from 0 and the picker counts from 1, so January becomes
        // 1.
        calendar.setMonth(c.get(java.util.Calendar.MONTH) + 1);
        calendar.setDay(c.get(java.util.Calendar.DAY_OF_MONTH));
        calendar.addScheme(new Calendar.Scheme());
        return calendar;
    }

    /**
     * Uses the phone's default time zone, so the same instant can fall on different days on
     * different phones.
     */
    private static long dayStart(long time) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
