/*
 * Drives the SD-card playback timeline: it checks the device's card state, fetches per-day
 * recording slices and per-month lists of recorded days through PlaybackActivity, caches them, and
 * feeds a window of up to three days of slices into PlaybackAxisView. Day requests from
 * getDayData, getPreDayData and getNextDayData all pass through readlyToGetDayVideoData, which
 * serves a cached day at once or issues one request per day start; results then reach
 * updateDataAndUi, which rebuilds dataMap around mFocusDay and redraws the axis. mFocusDay,
 * normally a local midnight in milliseconds, is the shared anchor for that window, the month
 * lookups and the neighbour prefetches. Pending subscriptions are tracked per day and per month so
 * a key is not requested twice, and they are cancelled in onDestroyView.
 */
package com.ai.addxsettings.ui.playback;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.belvovia.common.utils.LogUtils;
import com.belvovia.common.utils.NetworkUtil;
import com.belvovia.common.utils.TimeUtils;
import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.VideoSliceBean;
import com.ai.addx.model.request.SdcardPlaybackEntry;
import com.ai.addx.model.request.SerialNoEntry;
import com.ai.addx.model.response.GetSdHasVideoDayResponse;
import com.ai.addx.model.response.GetSingleDeviceResponse;
import com.ai.addx.model.response.SdcardPlaybackResponse;
import com.ai.addxbase.util.ToastUtils;
import com.ai.addxnet.ApiClient;
import com.ai.addxnet.HttpSubscriber;
import com.ai.addxsettings.R;
import com.ai.addxsettings.view.PlaybackAxisView;
import com.ai.addxvideo.addxvideoplay.addxplayer.ConnectionState;
import com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer.AddxWebrtcConnection;
import com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer.AddxWebrtcConnectionPools;
import com.ai.addxvideo.track.AddxTrack;
import com.ai.addxvideo.track.setting.SettingTrackManager;
import com.base.resmodule.view.LoadingDialog;
import com.haibin.calendarview.Calendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements the ControlFragment contract that PlaybackActivity calls for timeline, zoom and
 * calendar work, and listens for taps on the error view's retry button.
 */
public class SdcardControlFragment extends Fragment implements ControlFragment, View.OnClickListener {
    private static final String TAG = SdcardControlFragment.class.getSimpleName();
    private PlaybackActivity playbackActivity;
    private DeviceBean deviceBean;
    private View contentView;
    private PlaybackAxisView playbackAxisView;
    private Subscription mDeviceInfoSub;
    private ViewGroup errorContainer;
    private TextView tvErrorMsg;
    private ViewGroup errorRetry;
    /**
     * Calendar marks for the date picker, keyed by the Calendar's toString(); created in initView
     * and only added to afterwards, so marks from earlier calls stay.
     */
    private Map<String, Calendar> schemeDataMap;

    private PlaybackAxisView.TimeAxisListener timeAxisListener;
    private Subscription updateDataSub;
    private LoadingDialog loadingDialog;
    /**
     * Slices shown on the axis, keyed by start time in milliseconds; holds only the focus day and
     * the cached days beside it, and is cleared and refilled on each updateDataAndUi.
     */
    private volatile TreeMap<Long, VideoSliceBean> dataMap = new TreeMap<>();
    /**
     * In-flight day requests keyed by the entry start time (a day's midnight in ms); a key present
     * here stops readlyToGetDayVideoData from sending a second request for that day.
     */
    private ConcurrentHashMap<Long, Subscription> mRequestingSdcardDataSubMap = new ConcurrentHashMap<>();
    /**
     * Days whose cached slices have already been scaled from seconds to milliseconds; addToDataMap
     * checks this so each day's slices are scaled only once.
     */
    private volatile ArrayList<Long> mSdcardDataBeanMap = new ArrayList<>();//缓存的日期

    /**
     * Per-day cache of slice lists from the device, keyed by the day's midnight in ms; the list
     * objects are scaled in place the first time addToDataMap sees the day.
     */
    private ConcurrentHashMap<Long, List<VideoSliceBean>> mLocalSdcardDataMap = new ConcurrentHashMap<>();
    /**
     * Earliest slice reported with each day response, keyed like the day cache; its start time is
     * multiplied by 1000 when handed to setFirstSlice.
     */
    private ConcurrentHashMap<Long, VideoSliceBean> mLocalSdcardEarliestVideoSlicelDataMap = new ConcurrentHashMap<>();
    /**
     * In-flight month requests keyed by the value from TimeUtils.getMonth, so each month is
     * requested at most once while pending.
     */
    private ConcurrentHashMap<Integer, Subscription> mRequestingVideoDaysDataSubMap = new ConcurrentHashMap<>();
    /**
     * Per-month cache of days that have recordings; entry start times are multiplied by 1000
     * wherever they are turned into milliseconds.
     */
    private ConcurrentHashMap<Integer, List<GetSdHasVideoDayResponse.DataBean.VideoInfoEntity>> mLocalSdcardVideoDaysDataMap = new ConcurrentHashMap<>();

    /**
     * 86,400,000 ms; used both as a day step from mFocusDay and, divided by 1000, as 86,400
     * seconds.
     */
    private static final long ONE_DAY = 1000 * 60 * 60 * 24;
    /**
     * Midnight of the day the axis is centred on; the three-day window, the month key and
     * neighbour prefetches are all computed from it.
     */
    private volatile Long mFocusDay;//当前日历定位到的时间
    /**
     * Delay in ms between staggered posts: neighbour and month requests are spaced at 50, 100 and
     * 150 ms instead of firing together.
     */
    private static final long REQUEST_DATA_SPAN = 50;
    /**
     * Truncates a timestamp to local midnight by formatting it as yyyy-MM-dd in the default time
     * zone and parsing it back; for example a time of 14:30 becomes 00:00 of the same day. On a
     * parse failure mFocusDay keeps its previous value.
     */
    private void setCurrentFocusTime(long timeMillis){
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date mData = sdf.parse(sdf.format(timeMillis));
                mFocusDay = mData.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The focus day is set before initView so that any call that reads mFocusDay already has
        // today's midnight.
        contentView = inflater.inflate(getLayoutId(), container, false);
        setCurrentFocusTime(System.currentTimeMillis());
        initView();
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts here, after onCreateView has bound playbackAxisView, because updateData
        // returns early while the axis view is null.
        updateData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is cast without a check, so this fragment can only be attached to a
        // PlaybackActivity.
        playbackActivity = ((PlaybackActivity) getActivity());
        if (getArguments() != null) {
            // The device comes from the "DEVICE_BEAN" argument; most request builders below read
            // its serial number, so the argument must be supplied.
            deviceBean = (DeviceBean) getArguments().getSerializable("DEVICE_BEAN");
        }
    }

    @Override
    public void loadNewData(long time) {

    }

    /**
     * Builds calendar marks for the focus month. With the WebRTC player and a cached month list,
     * each listed day is marked from its start time scaled by 1000; otherwise the start day and
     * end day of every slice in dataMap are marked, so a slice crossing midnight marks both days.
     * Marks keyed by the same toString() overwrite each other.
     */
    @Override
    public Map<String, Calendar> getSchemeMap() {
        int month = TimeUtils.getMonth(mFocusDay);
        LogUtils.d(TAG,"retrieveLocalVideo----getSdHasVideoDays---getSchemeMap------month:" +month);
        if (playbackActivity.isWehRtcPlayer() && mLocalSdcardVideoDaysDataMap.containsKey(month)) {
            if(!mLocalSdcardVideoDaysDataMap.get(month).isEmpty()){
                for (GetSdHasVideoDayResponse.DataBean.VideoInfoEntity day :mLocalSdcardVideoDaysDataMap.get(month)) {
                    Calendar calendar = getSchemeCalendar(day.getStartTime()*1000L);
                    schemeDataMap.put(calendar.toString(), calendar);
                    LogUtils.d(TAG,"retrieveLocalVideo----getSdHasVideoDays---getSchemeMap------getStartTime:" +
                            day.getStartTime() + "---schemeCalendar:" + calendar.getTimeInMillis());
                }
            }
        } else {
            for (Map.Entry<Long, VideoSliceBean> stringVideoSliceBeanEntry : dataMap.entrySet()) {
                Calendar startCalendar = getSchemeCalendar(stringVideoSliceBeanEntry.getKey());
                Calendar endCalendar = getSchemeCalendar(stringVideoSliceBeanEntry.getValue().getEndTime());
                LogUtils.e("getSchemeMap",startCalendar.toString());
                schemeDataMap.put(startCalendar.toString(), startCalendar);
                schemeDataMap.put(endCalendar.toString(), endCalendar);
            }
        }
        return schemeDataMap;
    }

    @Override
    public long getFirstRecordStartTime() {
        int month = TimeUtils.getMonth(mFocusDay);
        if(mLocalSdcardVideoDaysDataMap != null && mLocalSdcardVideoDaysDataMap.containsKey(month)) {
            List<GetSdHasVideoDayResponse.DataBean.VideoInfoEntity> mVideoinfoList = mLocalSdcardVideoDaysDataMap.get(month);
            boolean isNotEmpty = (mVideoinfoList!= null) & (mVideoinfoList.size() > 0);
            if (isNotEmpty) {
                LogUtils.d(TAG,"retrieveLocalVideo----getFirstRecordStartTime---month:" +month + "---FirstRecordStartTime:"
                        +mVideoinfoList.get(0).getStartTime());
                return mVideoinfoList.get(0).getStartTime() * 1000L;
            }
        }
        return -1;
    }

    @Override
    public long getPointTime() {
        // Before the view exists there is no axis pointer, so the current time is reported
        // instead.
        if (playbackAxisView == null) return System.currentTimeMillis();
        return playbackAxisView.getPointTime();
    }

    @Override
    public long getPlayEndTime() {
        if (dataMap == null || dataMap.isEmpty()) {
            return -1;
        }
        VideoSliceBean endSlice = dataMap.lastEntry().getValue();
        return endSlice.getEndTime();
    }

    /**
     * Requests recorded days from the 1st of the current month to now, both in seconds. Only
     * DAY_OF_MONTH is reset, so the start keeps the current time of day; the month key is still
     * taken from that start.
     */
    private void getSdHasVideoDays(){
        SdcardPlaybackEntry playbackEntry = new SdcardPlaybackEntry(deviceBean.getSerialNumber());
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.set(java.util.Calendar.DAY_OF_MONTH, 1);
        playbackEntry.setStartTime(calendar.getTimeInMillis()/1000L);
        playbackEntry.setEndTime(java.util.Calendar.getInstance().getTimeInMillis()/1000L);
        getSdHasVideoDays(playbackEntry);
    }


    @Override
    public void updateData() {
        // Clearing the pending maps lets readlyToGetDayVideoData and getSdHasVideoDays issue fresh
        // requests for keys that were still marked as in flight.
        mRequestingSdcardDataSubMap.clear();
        mRequestingVideoDaysDataSubMap.clear();

        if (playbackAxisView == null) {
            return;
        }
        // With no connection, the page switches to the no-network state and no request is made.
        if (!NetworkUtil.isConnected(getContext())) {
            playbackActivity.setState(PlaybackActivity.State.NO_NET_WORK);
            playbackActivity.updateState();
            return;
        }

        playbackActivity.setMaxLevel(playbackAxisView.getScaleLevels().length);
        // Any earlier device-info request is cancelled so a retry does not leave two responses
        // racing to set the page state.
        if (mDeviceInfoSub != null) {
            mDeviceInfoSub.unsubscribe();
        }

        dismissDialog();
        // A new dialog is created on every refresh; showDialog and dismissDialog act on whichever
        // instance this field holds.
        loadingDialog = new LoadingDialog(playbackActivity);
        // First fetches the device record to learn the SD card state; only a usable card leads to
        // the day and month requests in setCurrentDayAndGetData.
        mDeviceInfoSub = ApiClient.getInstance().getSingleDevice(new SerialNoEntry(deviceBean.getSerialNumber()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new HttpSubscriber<GetSingleDeviceResponse>() {
                    @Override
                    public void doOnNext(GetSingleDeviceResponse response) {
                        if (response.getResult() < 0) {
                            int code = response.getResult();
                            // These three result codes are shown as NO_ACCESS; any other negative
                            // code is shown as NETWORK_ERROR but still triggers the current-month
                            // day list request.
                            if (code == -2132
                                    || code == -2002
                                    || code == -102) {
                                playbackActivity.setState(PlaybackActivity.State.NO_ACCESS);
                                playbackActivity.updateState();
                            } else {
                                playbackActivity.setState(PlaybackActivity.State.NETWORK_ERROR);
                                playbackActivity.updateState();

                                getSdHasVideoDays();
                            }
                            return;
                        }
                        DeviceBean deviceBean = response.getData();
                        if (deviceBean == null) {
                            playbackActivity.setState(PlaybackActivity.State.NETWORK_ERROR);
                            playbackActivity.updateState();
                        } else {
                            playbackActivity.setDeviceBean(deviceBean);
                            // A missing sdCard object or formatStatus 1 maps to SDCARD_NOT_EXIT,
                            // 13 or 23 to SDCARD_FORMAT_ERROR; every other status loads the focus
                            // day and asks for the month's day list.
                            if (deviceBean.sdCard == null || deviceBean.sdCard.formatStatus == 1) {
                                playbackActivity.setState(PlaybackActivity.State.SDCARD_NOT_EXIT);
                                playbackActivity.updateState();
                            } else if(deviceBean.sdCard.formatStatus == 13 || deviceBean.sdCard.formatStatus == 23){
                                playbackActivity.setState(PlaybackActivity.State.SDCARD_FORMAT_ERROR);
                                playbackActivity.updateState();
                            } else {
                                setCurrentDayAndGetData(mFocusDay, true);
                            }
                        }
                    }

                });
    }


    /**
     * 获取当前和当前月的sd可查询录像日期
     */
    private void updateCurrentAndMonthData() {
        //当前月sd有录像的日期数据
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(mFocusDay);
        calendar.set(java.util.Calendar.DAY_OF_MONTH, 1);
        SdcardPlaybackEntry playbackEntry = new SdcardPlaybackEntry(deviceBean.getSerialNumber());
        playbackEntry.setStartTime(calendar.getTimeInMillis() / 1000L);
        int day = calendar.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        calendar.set(java.util.Calendar.DAY_OF_MONTH, day);
        playbackEntry.setEndTime(calendar.getTimeInMillis() / 1000L + ONE_DAY / 1000L);
        getSdHasVideoDays(playbackEntry);
    }

    /**
     * Copies one cached day's slices into dataMap keyed by start time. On the first call for a day
     * the slices are multiplied by 1000 in place; later rebuilds reuse the already scaled objects,
     * so a slice at 3600 becomes 3,600,000 once and stays there. A day that is not cached adds
     * nothing.
     */
    private  void  addToDataMap(long day){
        List<VideoSliceBean> videoSliceBeans = mLocalSdcardDataMap.get(day);
        if(videoSliceBeans != null){
            boolean isMaye;
            if (!mSdcardDataBeanMap.contains(day)) {
                mSdcardDataBeanMap.add(day);//首次加入的日期,秒转毫秒
                isMaye = true;
            }else {
                isMaye = false;
            }
            LogUtils.d(TAG,"retrieveLocalVideo-------addToDataMap---list.size:" + videoSliceBeans.size());
            for (VideoSliceBean videoSliceBean: videoSliceBeans) {
                if(isMaye){
                    videoSliceBean.setStartTime(videoSliceBean.getStartTime()*1000L);
                    videoSliceBean.setEndTime(videoSliceBean.getEndTime()*1000L);
                }
                dataMap.put(videoSliceBean.getStartTime(), videoSliceBean);
            }
        }
    }

    /**
     * 更新数据功能
     */
    private  void updateDataAndUi(long day, boolean isAsync, boolean isResetAxisViewPoint, boolean isUpdatePageStatus) {
        // Only a blocking (non-async) call owns the loading dialog, so only it closes it here.
        if(!isAsync){
            dismissDialog();
        }
        // A result for a day more than one day away from the focus is ignored; with focus F, a
        // reply for F + 2 × ONE_DAY returns here and leaves dataMap untouched, which happens when
        // the user has scrolled on before a reply arrives.
        if (day < mFocusDay - ONE_DAY || day > mFocusDay + ONE_DAY){
            LogUtils.d(TAG,"retrieveLocalVideo----updateDataAndUi-return --day < mFocusDay - ONE_DAY || day > mFocusDay + ONE_DAY---"
            );
            return;
        }
        LogUtils.d(TAG,"retrieveLocalVideo--updateDataAndUi----day:" + day + "----mFocusDay:" + mFocusDay +
                "----pre:" + (mFocusDay - ONE_DAY) + "----next:" + (mFocusDay + ONE_DAY));
        LogUtils.d(TAG,"retrieveLocalVideo--updateDataAndUi--pre:" + mLocalSdcardDataMap.containsKey(mFocusDay - ONE_DAY)
                +"---current:" + mLocalSdcardDataMap.containsKey(mFocusDay) + "--next:" +
                mLocalSdcardDataMap.containsKey(mFocusDay + ONE_DAY));


        // dataMap is rebuilt from scratch so days outside the new window drop out after a scroll.
        dataMap.clear();

        // The branches add the focus day plus whichever neighbours are cached; the focus day is in
        // every branch, so if it is not cached dataMap stays empty even when both neighbours are.
        if ( mLocalSdcardDataMap.containsKey(mFocusDay - ONE_DAY) && mLocalSdcardDataMap.containsKey(mFocusDay) && mLocalSdcardDataMap.containsKey(mFocusDay + ONE_DAY)) {
                addToDataMap(mFocusDay - ONE_DAY);
                addToDataMap(mFocusDay);
                addToDataMap(mFocusDay + ONE_DAY);


        }  else if(mLocalSdcardDataMap.containsKey(mFocusDay - ONE_DAY) && mLocalSdcardDataMap.containsKey(mFocusDay)) {
            addToDataMap(mFocusDay - ONE_DAY);
            addToDataMap(mFocusDay);

        } else if(mLocalSdcardDataMap.containsKey(mFocusDay) && mLocalSdcardDataMap.containsKey(mFocusDay + ONE_DAY)) {
            addToDataMap(mFocusDay);
            addToDataMap(mFocusDay + ONE_DAY);

        } else if(mLocalSdcardDataMap.containsKey(mFocusDay)){
            addToDataMap(mFocusDay);
        }

        // A reset puts the pointer on the first slice of the focus day, already in ms after
        // addToDataMap, or on the focus midnight when that day has no slices.
        if(isResetAxisViewPoint) {
            if (mLocalSdcardDataMap.get(mFocusDay) == null || mLocalSdcardDataMap.get(mFocusDay).isEmpty()) {

                playbackAxisView.setPointTime(mFocusDay);
            } else {
                playbackAxisView.setPointTime(mLocalSdcardDataMap.get(mFocusDay).get(0).getStartTime());
            }
        }

        // The earliest-slice marker is looked up by the day that triggered this update, which may
        // be a neighbour rather than the focus day.
        if ( mLocalSdcardEarliestVideoSlicelDataMap.containsKey(day)) {
            LogUtils.d(TAG,"retrieveLocalVideo--onScrollToNewDay--drawStartTime---setFirstSlice:" + String.valueOf(mLocalSdcardEarliestVideoSlicelDataMap.get(day))
                    + "---mFocusDay:" + mFocusDay);
            playbackAxisView.setFirstSlice(mLocalSdcardEarliestVideoSlicelDataMap.get(day).getStartTime() * 1000L);
        }
        playbackAxisView.setVisibility(View.VISIBLE);

        playbackAxisView.invalidate();
        // Only calls that own the page status hide the error view and set NORMAL; background
        // neighbour loads leave the page state alone.
        if(isUpdatePageStatus) {
            errorContainer.setVisibility(View.INVISIBLE);
            playbackActivity.setState(PlaybackActivity.State.NORMAL);
            playbackActivity.updateState();
        }
        AddxTrack.getInstance().getTrackInstance(SettingTrackManager.class).trace("sdcardPlaybackTimeShow", "ok", "");
    }

    /**
     * Single entry point for loading one day's slices. A cached day goes straight to
     * updateDataAndUi; an uncached day with no pending request is fetched and its subscriber
     * stored by start time; an uncached day already pending is left to the earlier request. The
     * flags choose blocking dialog, pointer reset, page-state updates, neighbour prefetch and the
     * month day-list request.
     */
    private  void readlyToGetDayVideoData(SdcardPlaybackEntry playbackEntry, boolean isAsync, boolean isResetAxisViewPoint, boolean isUpdatePageStatus,
                                          boolean isNeedRequestPreAndNext, boolean isNeedGetAllVideosDay){
        if (!isAsync) {
            // showDialog skips an already visible dialog, so this and the call in onStart do not
            // stack two.
            showDialog();
        }
        if (mLocalSdcardDataMap.containsKey(playbackEntry.getStartTime())) {
            LogUtils.d(TAG,"retrieveLocalVideo--readlyToGetDayVideoData----local isexist----");
            updateDataAndUi(playbackEntry.getStartTime(),isAsync,isResetAxisViewPoint, isUpdatePageStatus);
        } else {
            if(!mRequestingSdcardDataSubMap.containsKey(playbackEntry.getStartTime())) {
                HttpSubscriber<SdcardPlaybackResponse> subscriber = new HttpSubscriber<SdcardPlaybackResponse>() {
                    @Override
                    public void doOnNext(SdcardPlaybackResponse sdcardPlaybackResponse) {
                        LogUtils.d(TAG,"retrieveLocalVideo---doOnNext---day:"+playbackEntry.getStartTime() + "---isAsync:" +
                                isAsync + "--isResetPoint:" + isResetAxisViewPoint + "--PageStatus:" + isUpdatePageStatus);
                        if (!isAsync) {
                            dismissDialog();
                        }
                        int code = sdcardPlaybackResponse.getResult();
                        if (code < 0) {
                            // This code shows a viewer-limit toast and clears the pending mark,
                            // but returns before the month request and neighbour prefetch run.
                            if (code == -30000){
                                ToastUtils.showShort(R.string.SDcard_video_viewers_limit);
                                mRequestingSdcardDataSubMap.remove(playbackEntry.getStartTime());
                                return;
                            }
                            if (isUpdatePageStatus) {
                                // These two codes mean the page shows SDCARD_VIDEO_EMPTY; other
                                // negative codes show NETWORK_ERROR, and only when this call owns
                                // the page status.
                                if (code == -40000 || code == -20000) {
                                    playbackActivity.setState(PlaybackActivity.State.SDCARD_VIDEO_EMPTY);
                                } else {
                                    playbackActivity.setState(PlaybackActivity.State.NETWORK_ERROR);
                                }
                                playbackActivity.updateState();
                            }
                            LogUtils.d("getSdHasVideoDayResponseError", "code=" + code + ",message=" + sdcardPlaybackResponse.getMsg());
                        } else {
                            List<VideoSliceBean> videoSliceBeans = sdcardPlaybackResponse.getData().getVideoSlices();
                            // The first response stored for a day wins, so a later duplicate reply
                            // cannot replace list objects that addToDataMap may already have
                            // scaled.
                            if (!mLocalSdcardDataMap.containsKey(playbackEntry.getStartTime())) {
                                mLocalSdcardDataMap.put(playbackEntry.getStartTime(), videoSliceBeans);
                            }

                            VideoSliceBean earliestVideoSliceBeans = sdcardPlaybackResponse.getData().getEarliestVideoSlice();
                            if (!mLocalSdcardEarliestVideoSlicelDataMap.containsKey(playbackEntry.getStartTime())) {
                                mLocalSdcardEarliestVideoSlicelDataMap.put(playbackEntry.getStartTime(), earliestVideoSliceBeans);
                            }
                            updateDataAndUi(playbackEntry.getStartTime(),isAsync,isResetAxisViewPoint, isUpdatePageStatus);
                        }
                        // The pending mark is cleared after caching so that a new request for this
                        // day is allowed only once the cache check can answer it.
                        mRequestingSdcardDataSubMap.remove(playbackEntry.getStartTime());

                        if (isNeedGetAllVideosDay) {
                            //获取当前和当前月的sd可查询录像日期
                            updateCurrentAndMonthData();
                        }
                        if(isNeedRequestPreAndNext){
                            // Neighbours are prefetched only when this reply is still for the
                            // focus day; if the user moved on meanwhile, the prefetch is skipped.
                            // They are posted 50 ms and 100 ms later, both read mFocusDay when
                            // they run, and the lifecycle check drops them once the fragment is
                            // destroyed.
                            if(playbackEntry.getStartTime() == mFocusDay) {
                                getView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                                            getPreDayData(mFocusDay, true, false, false,isNeedGetAllVideosDay);//获取前一天数据
                                        }
                                    }
                                }, REQUEST_DATA_SPAN);

                                getView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                                            getNextDayData(mFocusDay, true, false, false,isNeedGetAllVideosDay);
                                        }
                                    }
                                }, REQUEST_DATA_SPAN * 2);
                            }
                        }


                        checkRequestData();
                    }

                    @Override
                    public void onStart() {
                        if (!isAsync) {
                            showDialog();
                        }
                        super.onStart();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.d(TAG,"retrieveLocalVideo---onError---day:"+playbackEntry.getStartTime() + "---error:" + e.getMessage());
                        super.onError(e);
                        mRequestingSdcardDataSubMap.remove(playbackEntry.getStartTime());
                        if (!isAsync) {
                            dismissDialog();
                        }

                        checkRequestData();
                        AddxTrack.getInstance().getTrackInstance(SettingTrackManager.class).trace("sdcardPlaybackTimeShow", "fail", "onError");
                    }

                    @Override
                    public boolean onTimeOut() {
                        if (!isAsync) {
                            dismissDialog();
                        }
                        if (isUpdatePageStatus) {
                            playbackActivity.setState(PlaybackActivity.State.NETWORK_ERROR);
                            playbackActivity.updateState();
                        }
                        AddxTrack.getInstance().getTrackInstance(SettingTrackManager.class).trace("sdcardPlaybackTimeShow", "fail", "onTimeOut");
                        return true;
                    }

                    @Override
                    public boolean onNetworkException() {
                        if (!isAsync) {
                            dismissDialog();
                        }
                        if (isUpdatePageStatus) {
                            playbackActivity.setState(PlaybackActivity.State.NETWORK_ERROR);
                            playbackActivity.updateState();
                        }

                        AddxTrack.getInstance().getTrackInstance(SettingTrackManager.class).trace("sdcardPlaybackTimeShow", "fail", "onNetworkException");
                        return true;
                    }
                };

                playbackActivity.retrieveLocalVideo(playbackEntry)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(subscriber);
                // The subscriber itself is stored as the Subscription so onDestroyView can
                // unsubscribe it.
                mRequestingSdcardDataSubMap.put(playbackEntry.getStartTime(), subscriber);
            }

        }
        checkRequestData();
    }

    /**
     * Builds a request for the day starting at the given midnight. If that midnight equals today's
     * local midnight the end is now in ms; otherwise the end is the start plus 86,400,000 ms.
     */
    private SdcardPlaybackEntry getDayEntry(long day){
        SdcardPlaybackEntry playbackEntry = new SdcardPlaybackEntry(deviceBean.getSerialNumber());
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
        calendar.set(java.util.Calendar.MINUTE, 0);
        calendar.set(java.util.Calendar.SECOND, 0);
        calendar.set(java.util.Calendar.MILLISECOND, 0);

        playbackEntry.setStartTime(day);
        if (day == calendar.getTimeInMillis()) {
            playbackEntry.setEndTime(java.util.Calendar.getInstance().getTimeInMillis());
        } else {
            playbackEntry.setEndTime(day + ONE_DAY);
        }
        return playbackEntry;
    }


    @Override
    public void setCurrentDayAndGetData(long day, boolean isNeedGetAllVideosDay) {
        mFocusDay = day;
        AddxWebrtcConnection cacheConnection = AddxWebrtcConnectionPools.Companion.getInstance().getCacheConnection(deviceBean);
        boolean autoCacheSwitchEnabled = false;
        if(cacheConnection != null && cacheConnection.getConnectionState().get() == ConnectionState.CONNECTED){
            autoCacheSwitchEnabled = true;
        }
        getDayData(mFocusDay,false, true, true,!autoCacheSwitchEnabled, isNeedGetAllVideosDay);
        if(autoCacheSwitchEnabled) {
            if (isNeedGetAllVideosDay) {
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                            updateCurrentAndMonthData();
                        }
                    }
                }, REQUEST_DATA_SPAN);
            }

            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                        getPreDayData(mFocusDay, true, false, false,isNeedGetAllVideosDay);
                    }
                }
            }, REQUEST_DATA_SPAN * 2);

            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                        getNextDayData(mFocusDay, true, false, false,isNeedGetAllVideosDay);
                    }
                }
            }, REQUEST_DATA_SPAN * 3);

        }
    }


    @Override
    public void getDayData(long day, boolean isAsync, boolean isResetAxisViewPoint, boolean isUpdatePageStatus,
                           boolean isNeedRequestPreAndNext,boolean isNeedGetAllVideosDay) {
        SdcardPlaybackEntry playbackEntry = getDayEntry(day);
        LogUtils.e(TAG,"retrieveLocalVideo--getDayData----to get  data---setStartTime:" + playbackEntry.getStartTime()
                + "---setEndTime:" + playbackEntry.getEndTime());
        readlyToGetDayVideoData(playbackEntry,isAsync,isResetAxisViewPoint, isUpdatePageStatus, isNeedRequestPreAndNext,isNeedGetAllVideosDay);
    }


    @Override
    public void getPreDayData(long day, boolean isAsync, boolean isResetAxisViewPoint, boolean isUpdatePageStatus,boolean isNeedGetAllVideosDay) {
        SdcardPlaybackEntry playbackEntry = new SdcardPlaybackEntry(deviceBean.getSerialNumber());
        playbackEntry.setStartTime(day-ONE_DAY);
        playbackEntry.setEndTime(day);
        LogUtils.e(TAG,"retrieveLocalVideo--getPreDayData----to get  data---setStartTime:" + playbackEntry.getStartTime()
                + "---setEndTime:" + playbackEntry.getEndTime());
        readlyToGetDayVideoData(playbackEntry,isAsync,isResetAxisViewPoint, isUpdatePageStatus,false,isNeedGetAllVideosDay);
    }

    @Override
    public void getNextDayData(long day, boolean isAsync, boolean isResetAxisViewPoint, boolean isUpdatePageStatus,boolean isNeedGetAllVideosDay) {
        SdcardPlaybackEntry playbackEntry = new SdcardPlaybackEntry(deviceBean.getSerialNumber());
        playbackEntry.setStartTime(day + ONE_DAY);
        playbackEntry.setEndTime(day + ONE_DAY *2);
        LogUtils.e(TAG,"retrieveLocalVideo--getNextDayData----to get  data---setStartTime:" + playbackEntry.getStartTime()
                + "---setEndTime:" + playbackEntry.getEndTime());
        readlyToGetDayVideoData(playbackEntry,isAsync,isResetAxisViewPoint, isUpdatePageStatus,false,isNeedGetAllVideosDay);
    }

    /**
     * Safe to call repeatedly: a null dialog or one already visible is left as is.
     */
    public void showDialog() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissDialog() {
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onStartLiving(long playTime) {
        LogUtils.d(TAG,"retrieveLocalVideo--onStartLiving--playingStartTime:" + playTime);
        playbackAxisView.setPointTime(playTime);
    }

    @Override
    public boolean onClickLiveStartButton() {
        boolean isCanPlay = true;
        if(playbackAxisView != null){
            isCanPlay = playbackAxisView.isHitEvent();
        }
        if(!isCanPlay){
            ToastUtils.showShort(R.string.sd_no_data_date);
        }
        return isCanPlay;
    }

    @Override
    public void updateLivePosition(long time) {
        playbackAxisView.setPointTime(time);
    }

    @Override
    public void onScrollToNewDay(long day,boolean nextDay) {
        LogUtils.d(TAG,"retrieveLocalVideo--onScrollToNewDay---begin--dayTime:" + day + "--mFocusDay:" + mFocusDay + "------nextDay:" + nextDay);
        setCurrentFocusTime(day);
        //加载新的数据
        if(nextDay){
            getNextDayData(mFocusDay,true, false, false,false);
        }else {
            getPreDayData(mFocusDay, true,false, false,false);
        }
        LogUtils.d(TAG,"retrieveLocalVideo--onScrollToNewDay---end--dayTime:" + day + "--mFocusDay:" + mFocusDay + "------nextDay:" + nextDay);

    }

    @Override
    public void getSdHasVideoDays(SdcardPlaybackEntry playbackEntry) {
        int month = TimeUtils.getMonth(playbackEntry.getStartTime()*1000L);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd,HH:mm, ", Locale.CHINA);

       if (mLocalSdcardVideoDaysDataMap.containsKey(month)) {
            LogUtils.d(TAG, "retrieveLocalVideo----getSdHasVideoDays---local is exist---month:" + month);
        } else {
            if (!mRequestingVideoDaysDataSubMap.containsKey(month)) {
                LogUtils.d(TAG, "retrieveLocalVideo----getSdHasVideoDays---get net data---month:" + month +
                        "-----start:" + playbackEntry.getStartTime() + "---end:" + playbackEntry.getEndTime());
                Subscription sub = playbackActivity.getSdHasVideoDays(playbackEntry)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new HttpSubscriber<GetSdHasVideoDayResponse>() {
                            @Override
                            public void doOnNext(GetSdHasVideoDayResponse getSdHasVideoDayResponse) {
                                LogUtils.d(TAG,"retrieveLocalVideo----getSdHasVideoDays---doOnNext---month:" + month);
                                mRequestingVideoDaysDataSubMap.remove(month);
                                if (getSdHasVideoDayResponse != null && getSdHasVideoDayResponse.getResult() >= 0) {
                                    mLocalSdcardVideoDaysDataMap.put(month, getSdHasVideoDayResponse.getData().getVideoInfo());
                                    LogUtils.d(TAG,"retrieveLocalVideo----getSdHasVideoDays---doOnNext--ok-");
                                    checkRequestData();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                LogUtils.d(TAG,"retrieveLocalVideo----getSdHasVideoDays---onError:" + e.getMessage() +  "---month:" + month);
                                mRequestingVideoDaysDataSubMap.remove(month);
                                super.onError(e);
                                checkRequestData();
                                e.printStackTrace();
                            }
                        });
                mRequestingVideoDaysDataSubMap.put(month, sub);
            }
        }
        checkRequestData();
    }

    @Override
    public TreeMap<Long, VideoSliceBean> getData() {
        return dataMap;
    }

    private Calendar getSchemeCalendar(long timeMillis) {
        // Converts a timestamp into the calendar view's date type; java.util.Calendar months start
        // at 0, hence the +1, and the empty Scheme added makes the date count as marked.
        java.util.Calendar start = java.util.Calendar.getInstance();
        start.setTimeInMillis(timeMillis);
        Calendar calendar = new Calendar();
        calendar.setYear(start.get(java.util.Calendar.YEAR));
        calendar.setMonth(start.get(java.util.Calendar.MONTH) + 1);
        calendar.setDay(start.get(java.util.Calendar.DAY_OF_MONTH));
        calendar.addScheme(new Calendar.Scheme());
        return calendar;
    }

    private void initView(){
        // The mark map is recreated with the view, so marks from a previous view are dropped.
        schemeDataMap = new HashMap<>();
        playbackAxisView = contentView.findViewById(R.id.playback_axis_view);
        errorContainer = contentView.findViewById(R.id.rl_error_container);
        tvErrorMsg = contentView.findViewById(R.id.tv_error_msg);
        errorRetry = contentView.findViewById(R.id.ll_error_retry);
        errorRetry.setOnClickListener(this);
        // timeAxisListener may still be null here; setPlaybackViewListener also pushes the
        // listener to the axis, so either order of calls ends with the axis holding it.
        playbackAxisView.setListener(timeAxisListener);
        // dataMap is handed over once; the field is never reassigned afterwards, and
        // updateDataAndUi clears and refills this same map, then calls invalidate().
        playbackAxisView.setData(dataMap);
    }
    private int getLayoutId() {
        return R.layout.fragment_sdcard_control;
    }


    @Override
    public int getLevelIndex() {
        // -1 signals that no axis view exists yet.
        if (playbackAxisView == null) return -1;
        return playbackAxisView.getScaleLevelIndex();
    }

    @Override
    public void onZoom(SeekBar seekBar, float scaleRatio, int level) {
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
        this.timeAxisListener = listener;

        if (playbackAxisView != null)
            playbackAxisView.setListener(listener);
    }

    @Override
    public long[] getScaleLevels() {
        // Returns null before the view exists; callers must handle that.
        return playbackAxisView == null ? null : playbackAxisView.getScaleLevels();
    }

    @Override
    public void setLevelIndex(int level) {
        playbackAxisView.setScaleLevelIndex(level);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        for (Map.Entry<Long, Subscription> entry : mRequestingSdcardDataSubMap.entrySet()) {
            entry.getValue().unsubscribe();
        }
        mRequestingSdcardDataSubMap.clear();

        for (Map.Entry<Integer, Subscription> entry : mRequestingVideoDaysDataSubMap.entrySet()) {
            entry.getValue().unsubscribe();
        }
        mRequestingVideoDaysDataSubMap.clear();

        if (mDeviceInfoSub != null) {
            mDeviceInfoSub.unsubscribe();
        }
        dismissDialog();
    }

    @Override
    public void onClick(View v) {
        // The retry button runs the full refresh, starting again from the device-info check.
        if (v.getId() == R.id.ll_error_retry) {
            updateData();
        }
    }

    public boolean isGetSdHasVideoDays(){
        // True once the recorded-day list for the focus month has been cached, including an empty
        // list.
        return mLocalSdcardVideoDaysDataMap.get(TimeUtils.getMonth(mFocusDay)) != null? true: false;
    }



    /**
     * 播放到终点
     */
    public void toEndPlay(){
        // Called when playback reaches the end of data; stops any ongoing scroll of the axis.
        playbackAxisView.stopScroll();
    }

    public void setEndPoint(){
    }

    private void checkRequestData() {
    }
}
