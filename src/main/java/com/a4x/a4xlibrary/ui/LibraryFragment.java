/*
 * Shows the event-record list for one selected calendar day, with a month calendar that marks days
 * holding events, a row of filter chips, and a manage mode for selecting records to delete or
 * download. Calendar clicks, filter changes and RxBus events all build a FilterEntry from
 * filterDevices plus a time range and hand it to LibraryViewModel; LiveData observers registered
 * in onViewCreated feed the answers to handleFilterResponse, showLoadError and the calendar's
 * schemeDates map. The records list object is shared by RecordCache, the adapter and the play
 * screen, so it is changed in place rather than replaced. Paging is kept in pageSize, pageIndex
 * and loadingMore. onViewCreated must run before any other method here, since it creates the view
 * models, adapters, calendar and receiver that the rest use.
 */
package com.a4x.a4xlibrary.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.a4x.a4xlibrary.LibraryCore;
import com.a4x.a4xlibrary.R;
import com.a4x.a4xlibrary.download.DownloadHolderRegistry;
import com.a4x.a4xlibrary.model.response.LibraryStatusItem;
import com.a4x.a4xlibrary.model.response.RecordBean;
import com.a4x.a4xlibrary.model.response.RecordEventBean;
import com.a4x.a4xlibrary.model.response.RecordListResponse;
import com.a4x.a4xlibrary.receiver.TimeZoneReceiver;
import com.a4x.a4xlibrary.utils.CloudConfig;
import com.a4x.a4xlibrary.utils.LibraryTrack;
import com.a4x.a4xlibrary.utils.FilterDeviceUtil;
import com.a4x.a4xlibrary.view.GuideView;
import com.a4x.a4xlibrary.view.WrapContentLinearLayoutManager;
import com.a4x.a4xlibrary.view.LoadingDialog2;
import com.belvovia.common.steps.PageStep;
import com.belvovia.common.ui.FlowLayout;
import com.belvovia.common.utils.JsonUtils;
import com.belvovia.common.utils.NetworkUtil;
import com.belvovia.common.utils.Logger;
import com.belvovia.common.utils.ViewModelUtils;
import com.ai.a4xstandarddesign.CustomerRecycleView;
import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.FilterItemBean;
import com.ai.addx.model.FilterType;
import com.ai.addx.model.MultiItemFilterDevice;
import com.ai.addx.model.ZoneBean;
import com.ai.addx.model.request.CarReIdBean;
import com.ai.addx.model.request.FilterEntry;
import com.ai.addx.model.request.UpdateCarMarkEntry;
import com.ai.addx.model.response.OptionDevice;
import com.ai.addxbase.adapter.base.BaseQuickAdapter;
import com.ai.addxbase.contentprovider.MyApp;
import com.ai.addxbase.mvvm.BaseFragment;
import com.ai.addxbase.mvvm.CameraViewModel;
import com.ai.addxbase.permission.PermissionUtils;
import com.ai.addxbase.theme.LibraryToolbar;
import com.ai.addxbase.DetectionTypeUtils;
import com.ai.addxbase.LanguageUtils;
import com.ai.addxbase.UserManager;
import com.ai.addxbase.cache.ConditionCache;
import com.ai.addxbase.store.SettingsStore;
import com.ai.addxbase.util.ToastUtils;
import com.ai.addxbase.view.dialog.CommonCornerDialog;
import com.ai.addxsettings.ui.aiassistant.CarMarkViewModel;
import com.ai.addxsettings.ui.aiassistant.CarMarkDialog;
import com.ai.addxsettings.ui.aiassistant.view.CarMarkCard;
import com.ai.guard.vicohome.viewmodel.LibraryViewModel;
import com.blankj.rxbus.RxBus;
import com.facebook.drawee.view.SimpleDraweeView;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.helper.event.util.DialogEventUtils;

/**
 * Fragment that also serves as the calendar's listener for every event type and as the click
 * listener for the record adapter, so initCalendarView and onViewCreated register this one object
 * everywhere.
 */
public class LibraryFragment extends BaseFragment implements CalendarView.OnCalendarSelectListener, CalendarView.OnMonthChangeListener, CalendarView.OnYearChangeListener, CalendarView.OnWeekChangeListener, CalendarView.OnViewChangeListener, CalendarView.OnCalendarInterceptListener, CalendarView.OnYearViewChangeListener, CalendarView.OnCalendarRangeSelectListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    /**
     * Number of records per page; every range sent for the list is a multiple of it, e.g. the
     * first page asks for 0 to 20 and the next for 20 to 40.
     */
    int pageSize = 20;
    /**
     * Zero-based page most recently loaded; handleFilterResponse derives it from the range end of
     * each answer, and the load-more listener asks for the page after it.
     */
    int pageIndex = 0;
    /**
     * Blocks the load-more listener while true; onCalendarSelect sets it when it cuts short a
     * pending load-more, and requestEventRecords clears it at the start of every request.
     */
    boolean loadingMore = false;


    /**
     * When true, the next onResume or onVisible clears it and calls backCloud once.
     */
    boolean pendingBackCloud = false;
    /**
     * Set by showCarMarkDialog before the dialog is shown; while true, a second show and new
     * unpushed-label queries are skipped.
     */
    private volatile boolean carMarkLoading;
    private RecyclerView recordRecyclerView;
    private CustomerRecycleView recordRefreshLayout;
     CustomerRecycleView filterRefreshLayout;
     RvRecordAdapter recordAdapter;
     View emptyItemView;
     com.a4x.a4xlibrary.view.LoadMoreFooterView loadMoreView;
     RvFilterAdapter filterAdapter;
     CalendarView calendarView;
     public String[] monthNames;
     List<DeviceBean> deviceList;
    private int currentYear;
     CalendarLayout calendarLayout;
     LibraryToolbar toolbarHelper;
    private View rootView;
    private int currentMonth;
    /**
     * Day chosen by the last click on the calendar; handleFilterResponse reads it to decide
     * whether the empty page offers a retry.
     */
    private Calendar selectedDate;
    /**
     * Days that get a mark on the calendar, keyed by the calendar library's Calendar.toString so
     * the same day added twice keeps one entry.
     */
    private Map<String, Calendar> schemeDates;

    /**
     * Filter chips shown by filterAdapter and turned into request fields by buildFilterEntry; the
     * same list object is stored under FILTER_CONDITION in ConditionCache, so clearing it in place
     * also clears the cached condition.
     */
    ArrayList<MultiItemFilterDevice> filterDevices;

    /**
     * Same list object as RecordCache.getRecords(), handed to the adapter in onViewCreated;
     * refreshes clear and refill it rather than assigning a new list.
     */
    List<RecordEventBean> records;

    private BaseQuickAdapter.RequestLoadMoreListener loadMoreListener;

     /**
      * Count of selected records whose download request is pending; while it is not zero,
      * downloadLibraryVideo refuses to start another batch.
      */
     int pendingDownloadCount = 0;
     /**
      * Reset to zero at the start of every download batch, together with eventCounter.
      */
     AtomicInteger requestCounter = new AtomicInteger(0); //请求完成的回复
     AtomicInteger eventCounter = new AtomicInteger(0);
     ArrayList<CarReIdBean> carMarkLabels;
    private CarMarkDialog carMarkDialog;
    private FilterEntry filterEntry;
    private LibraryViewModel libraryViewModel;
    private CameraViewModel cameraViewModel;
    private CarMarkViewModel carMarkViewModel;
    private GuideView guideView;
     /**
      * When true, the next onVisible shows the car-mark dialog and then clears it.
      */
     volatile boolean carMarkPending;
     /**
      * Emptied at the start of each download batch before new records are gathered.
      */
     List<RecordBean> downloadRecords = new ArrayList<>();
    private TimeZoneReceiver timeZoneReceiver;
     LoadingDialog2 loadingDialog;
    /**
     * The one pending refresh post, kept so refreshRecords can cancel it before posting a new one.
     */
    private Runnable refreshRunnable;
     /**
      * Selection mode: item clicks toggle selection instead of opening the player, and back press
      * ends the mode through the toolbar.
      */
     boolean manageMode;
    private ViewGroup emptyRetryContainer;
    private ImageView errorIcon;
    private TextView errorTipsText;
    private View emptyView;
     /**
      * When this is non-empty, buildFilterEntry marks each request as coming from the SD card and
      * sends serialNumber as its only serial.
      */
     String deviceName;
     String serialNumber;
     LibraryBannerHelper bannerHelper;
    private FrameLayout emptyViewContainer;

    /**
     * Static holder for the record list, so the list outlives one view of this fragment and the
     * play screen can read the same objects; onDestroy empties it.
     */
    static class RecordCache {

        private static List<RecordEventBean> records = new ArrayList<>();
        private static List<RecordEventBean> recordsCopy = new ArrayList<>();

        public static List<RecordEventBean> getRecords() {
            return records;
        }

        /**
         * Each call replaces the snapshot with a fresh copy of records, so later changes to
         * records do not show in the returned list; onActivityResult compares its size with
         * records to spot changes.
         */
        public static List<RecordEventBean> getRecordsCopy() {
            recordsCopy = new ArrayList<>(records);
            return recordsCopy;
        }

        public static void release() {
            records.clear();
            // onActivityResult sets recordsCopy to null after using it, so it can be null here.
            if (recordsCopy != null) {
                recordsCopy.clear();
            }
        }

        /**
         * Swaps in a new list object; the fragment's records field and the adapter keep the old
         * list until onViewCreated reads getRecords again.
         */
        public static void reset(List<RecordEventBean> records) {
            RecordCache.records = records;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_libraries;
    }


    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }

    /**
     * Only element 0, the day start in seconds, is used; e.g. 86400 becomes 86400000 ms, is
     * converted to a local date and stored under that date's key, so repeated calls for one day
     * keep one mark.
     */
    private void addSchemeDay(long[] fullDaysInSeconds) {
        java.util.Calendar dayCal = java.util.Calendar.getInstance();
        dayCal.setTimeInMillis(fullDaysInSeconds[0] * 1000);
        Calendar day = toCalendar(dayCal);
        schemeDates.put(day.toString(), day);
    }

    @Override
    public void onResume() {
        super.onResume();
        bannerHelper.checkBannerState();
        // The flag is cleared before backCloud runs, so the switch happens once even though
        // onVisible checks the same flag.
        if (pendingBackCloud) {
            pendingBackCloud = false;
            backCloud();

        }
    }

    @Override
    public boolean onCalendarIntercept(Calendar calendar) {
        return false;
    }

    @Override
    public void onCalendarInterceptClick(Calendar calendar, boolean isClick) {

    }

    @Override
    public void onYearChange(int year) {
        Logger.e("onYearChange", year);
        this.currentYear = year;
    }


    /**
     * Stores the live filterDevices list, not a copy, so later in-place changes to it also show in
     * the cache.
     */
    static void saveFilterCondition(LibraryFragment fragment) {
        ConditionCache.getInstance().put("FILTER_CONDITION", fragment.filterDevices);
    }

    /**
     * 传值eg：long[] starAndEndTime = { startTimestamp, endTimestamp};
     *
     * @param timeStampRange 一个数组，包含开始时间戳和结束时间戳
     */
    final void requestEventRecords(Integer from, Integer to, long[] timeStampRange) {
        // Clearing the flag here lets the next load-more through once this request has been
        // issued, even if onCalendarSelect had set it.
        loadingMore = false;
        // A request starting at record 0 replaces the list; any other start appends; from must not
        // be null because comparing it to 0 unboxes it.
        boolean isRefresh = from == 0;
        // Kept in the field because downloadLibraryVideo copies it and onItemClick passes it to
        // the player, both using the last list request's filters.
        filterEntry = buildFilterEntry(from, to, timeStampRange);
        LibraryViewModel.RecordQuery recordQuery = new LibraryViewModel.RecordQuery();
        recordQuery.setRefresh(isRefresh);
        recordQuery.setTimestamp(timeStampRange);
        // The range end comes back as the from argument of handleFilterResponse, where it sets
        // pageIndex: to 20 gives (20 - 1) / 20 = 0, to 40 gives 39 / 20 = 1.
        recordQuery.setTo(to);
        libraryViewModel.getEventRecordByFilter(filterEntry, recordQuery);
    }

    @SuppressLint({"NonConstantResourceId", "WrongConstant"})
    private FilterEntry buildFilterEntry(Integer from, Integer to, long[] timeStampRange) {
        FilterEntry filterEntry1 = new FilterEntry();
        ArrayList<String> serialNumbers = new ArrayList<>();
        List<String> deviceReIds = new ArrayList<>();
        List<String> events = new ArrayList<>();
        List<String> doorbellTags = new ArrayList<>();
        // serialNumber -> activity zone ids
        HashMap<String, List<Integer>> zoneList = new HashMap<>();
        int iconResId;
        for (MultiItemFilterDevice r : filterDevices) {
            if (r.getItemType() == 2) {
                FilterItemBean data = (FilterItemBean) r.getData();
                // device items without a zone are skipped
                if (data.getFilterType() == FilterType.DEVICE && !(data.getData() instanceof ZoneBean)) {
                    continue;
                }
                FilterType filterType = data.getFilterType();
                if (filterType == FilterType.DEVICE) {
                    ZoneBean zoneBean = (ZoneBean) data.getData();

                    // Several zone chips for one camera add its serial only once.
                    if (!deviceReIds.contains(zoneBean.getSerialNumber())) {
                        deviceReIds.add(zoneBean.getSerialNumber());
                    }
                    if (zoneList.get(zoneBean.getSerialNumber()) != null) {
                        // A zone id of 0 is not sent, but the serial's entry is still created, so
                        // a device-wide chip produces the serial with an empty zone list.
                        if (zoneBean.getId() != 0) {
                            zoneList.get(zoneBean.getSerialNumber()).add(zoneBean.getId());
                        }
                    } else {
                        List<Integer> zones = new ArrayList<>();
                        if (zoneBean.getId() != 0) {
                            zones.add(zoneBean.getId());
                        }
                        zoneList.put(zoneBean.getSerialNumber(), zones);
                    }
                } else if (filterType == FilterType.OTHER) {
                    // OTHER chips are told apart only by their icon resource: the missing icon
                    // sets the missing flag and the marked icon sets the marked flag; other icons
                    // add nothing.
                    if ((iconResId = data.getIconResId()) == R.mipmap.library_missing) {
                        filterEntry1.setMissing(1);
                    } else if (iconResId == R.mipmap.library_marked) {
                        filterEntry1.setMarked(1);
                    }
                } else {
                    // Detection tags split three ways: doorbell tags into their own list, a call
                    // tag into a single field where a later call chip overwrites an earlier one,
                    // and all the rest into the general tag list.
                    if (DetectionTypeUtils.INSTANCE.getBoorBell().contains(data.detectionType)) {
                        doorbellTags.add(data.detectionType);
                    } else if (DetectionTypeUtils.INSTANCE.getIsCall(data.detectionType)) {
                        filterEntry1.setDeviceCallEventTag(data.detectionType);
                    } else {
                        events.add(data.detectionType);
                    }

                }

            }
        }


        // Tag lists are set only when non-empty, so with no such chips those fields stay unset on
        // the entry.
        if (!events.isEmpty()) {
            filterEntry1.setTags(events);
        }
        if (!doorbellTags.isEmpty()) {
            filterEntry1.setDoorbellTags(doorbellTags);
        }
        Logger.d(TAG, "toJson=======" + JsonUtils.toJson(zoneList));
        // The zone map is set even when empty, unlike the tag lists.
        filterEntry1.setSerialNumberToActivityZone(zoneList);
        filterEntry1.setFrom(from);
        filterEntry1.setTo(to);
        // timeStampRange must hold at least two values, start and end in seconds.
        filterEntry1.setStartTimestamp(timeStampRange[0]);
        filterEntry1.setEndTimestamp(timeStampRange[1]);
        // With no deviceName the serial list stays empty; with one, the request goes to the SD
        // card source for that single serial.
        if (deviceName != null && !deviceName.equals("")) {
            filterEntry1.setFromSDCard(true);
            filterEntry1.setDeviceName(deviceName);
            //加上serialNumber！！
            serialNumbers.add(serialNumber);
            // loadMonthStatus passes a null from, so only list requests report this tracking
            // event.
            if (from != null) {
                new LibraryTrack.Event("library_post_request").report();
            }
        }
        filterEntry1.setSerialNumber(serialNumbers);
        return filterEntry1;
    }

    /**
     * java.util months start at 0 and the calendar library's at 1, hence the +1; the empty Scheme
     * is what makes the day count as marked when the map is handed to setSchemeDate.
     */
    private Calendar toCalendar(java.util.Calendar day) {
        Calendar calendar = new Calendar();
        calendar.setYear(day.get(java.util.Calendar.YEAR));
        calendar.setMonth(day.get(java.util.Calendar.MONTH) + 1);
        calendar.setDay(day.get(java.util.Calendar.DAY_OF_MONTH));
        calendar.addScheme(new Calendar.Scheme());
        return calendar;
    }

    /**
     * Looks up the calendar views, sets the range and Sunday-first weeks, and registers this
     * fragment for every calendar callback; handleTimeZoneChanged clears those listeners and calls
     * this again.
     */
    private void initCalendarView(View rootView) {
        calendarView = rootView.findViewById(R.id.calendarView);
        calendarLayout = rootView.findViewById(R.id.calendarLayout);
        setupCalendarRange();
        calendarView.setWeekStarWithSun();
        selectedDate = calendarView.getSelectedCalendar();
        calendarView.setBackground(getResources().getColor(R.color.divider_color), getResources().getColor(R.color.divider_color), getResources().getColor(R.color.divider_color));
        calendarView.setOnCalendarSelectListener(this);
        calendarView.setOnMonthChangeListener(this);
        calendarView.setOnYearChangeListener(this);
        calendarView.setOnWeekChangeListener(this);
        calendarView.setOnViewChangeListener(this);
        calendarView.setOnCalendarInterceptListener(this);
        calendarView.setOnYearViewChangeListener(this);
        calendarView.setOnCalendarRangeSelectListener(this);
    }

    /**
     * Bolds and blackens the first occurrence of keyword; keyword must occur in sourceText, since
     * a missing one gives indexOf -1 and setSpan rejects a negative start.
     */
    private SpannableString highlightKeyword(String sourceText, String keyword) {
        SpannableString string = new SpannableString(sourceText);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        string.setSpan(boldSpan, sourceText.indexOf(keyword), sourceText.indexOf(keyword) + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLACK);
        string.setSpan(colorSpan, sourceText.indexOf(keyword), sourceText.indexOf(keyword) + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return string;
    }


    /**
     * Allows selection from a fixed start date up to today, so future days can't be picked;
     * onVisibleFragmentResume calls this again so the upper bound moves forward after midnight.
     */
    private void setupCalendarRange() {
        java.util.Calendar calendarDay = java.util.Calendar.getInstance();
        int currentMonth = calendarDay.get(java.util.Calendar.MONTH) + 1;
        int currentDay = calendarDay.get(java.util.Calendar.DAY_OF_MONTH);
        int currentYear = calendarDay.get(java.util.Calendar.YEAR);
        int startYear = 2018;
        int startMonth = 12;
        int startDay = 2;

        calendarView.setRange(startYear, startMonth, startDay, currentYear, currentMonth, currentDay);
        Logger.e("calendarViewRange", currentYear + "::" + currentMonth + "::" + currentDay);
        calendarView.setSelectSingleMode();
    }


    @SuppressLint("StringFormatMatches")
    private void handleFilterResponse(RecordListResponse result, boolean isRefresh, Integer from, long[] timeStampRange) {
        // Answers that arrive while the view is not resumed are dropped, spinner state included.
        if (getViewLifecycleOwner().getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        Logger.d("filterEntry_response", result.toString());
        if (recordAdapter != null) {
            if (isRefresh) {
                recordRefreshLayout.onRefreshComplete();
            } else {
                recordAdapter.loadMoreComplete();
            }
        }
        // A missing list is shown as error code 1, a failed fetch.
        if (result.getList() == null) {
            showLoadError(1, isRefresh);
        } else {

            DialogFragment fragment = (DialogFragment) getParentFragmentManager().findFragmentByTag("PirCounterDialogFragment");
            if (fragment != null) {
                fragment.dismiss();
            }
            RxBus.getDefault().post(new Object(), "EVENT_WINDOW_DISMISS");
            List<RecordEventBean> newRecords = result.getList();
            // from here carries the range end sent with the request, e.g. 40 gives (40 - 1) / 20 =
            // page 1.
            pageIndex = (from - 1) / pageSize;
            // A short page turns load-more off; a full page of exactly 20 leaves it on, and the
            // next request may then come back empty.
            recordAdapter.setEnableLoadMore(newRecords.size() < pageSize ? false : true);
            if (isRefresh) {
                // Cleared and refilled in place so RecordCache and the adapter keep pointing at
                // the same list.
                records.clear();
                records.addAll(newRecords);
                recordAdapter.notifyDataSetChanged();

            } else {
                recordAdapter.addData(newRecords);
                // Appending to a list in manage mode makes the toolbar re-evaluate its select-all
                // state.
                if (manageMode) {
                    toolbarHelper.resetToolbarSelectAll();
                }
            }
            // The day is marked when the list holds records and unmarked when it is empty, so a
            // day whose events were deleted loses its mark.
            if (!records.isEmpty()) {
                addSchemeDay(timeStampRange);
                calendarView.setSchemeDate(schemeDates);
            } else {
                java.util.Calendar dayCal = java.util.Calendar.getInstance();
                dayCal.setTimeInMillis(timeStampRange[0] * 1000);
                Calendar day = toCalendar(dayCal);
                schemeDates.remove(day.toString());
                calendarView.setSchemeDate(schemeDates);
                errorTipsText.setText(R.string.nodata_libary_tip);
                // Retry is offered on the empty page only when the selected day is today.
                if (!selectedDate.isCurrentDay()) {
                    emptyRetryContainer.setVisibility(View.INVISIBLE);
                } else {
                    emptyRetryContainer.setVisibility(View.VISIBLE);
                }
                errorIcon.setImageResource(R.mipmap.error_record_list_empty);
            }
            updateCountText(String.valueOf(result.getEventCount()), String.valueOf(result.getLibraryCount()));


        }
    }

    @Override
    public void onYearViewChange(boolean isClose) {
        Log.e("onYearViewChange", "年视图 -- " + (isClose ? "关闭" : "打开"));
    }

    @Override
    public void onCalendarSelectOutOfRange(Calendar calendar) {
        Logger.e("onCalendarSelectOutOfRange", calendar);
    }

    /**
     * month is 1-based, so monthNames[month - 1] is its title; every month change reloads the
     * marks for the visible weeks.
     */
    @Override
    public void onMonthChange(int year, int month) {
        this.currentYear = year;
        this.currentMonth = month;
        Logger.e("onMonthChange", year, month);
        toolbarHelper.resetToolbarTitle(monthNames[month - 1]);
        loadMonthStatus();
    }

    @Override
    public void onCalendarRangeSelect(Calendar calendar, boolean isEnd) {
        Logger.e("onCalendarRangeSelect", calendar, isEnd);

    }

    @Override
    public void onSelectOutOfRange(Calendar calendar, boolean isOutOfMinRange) {
        Logger.e("onSelectOutOfRange", calendar, isOutOfMinRange);
    }

    @Override
    public void onWeekChange(List<Calendar> weekCalendars) {

    }

    @Override
    public void onViewChange(boolean isMonthView) {
        // Gesture mode 0 in month view and 2 in week view; the toolbar arrow follows the view only
        // outside manage mode, where the toolbar shows its own title.
        calendarLayout.setGestureMode(isMonthView ? 0 : 2);
        if (!manageMode) {
            Drawable arrow = AppCompatResources.getDrawable(calendarLayout.getContext(),
                    isMonthView ? R.mipmap.tnav_arrow_up : R.mipmap.tnav_arrow_down);
            toolbarHelper.resetToolbarTitle(null, arrow);
        }
    }

    /**
     * The shared record list is emptied only when the fragment itself is destroyed, not when its
     * view is, so a recreated view shows the old records at once.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RecordCache.release();
    }

    /**
     * Undoes the RxBus subscriptions and the time-zone receiver made in onViewCreated; both are
     * tied to this view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxBus.getDefault().unregister(this);
        if (getContext() != null) {
            getContext().unregisterReceiver(timeZoneReceiver);
        }
    }

    /**
     * Only user taps reload the list; selections the calendar makes on its own pass isClick false
     * and are ignored.
     */
    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        if (!isClick) {
            return;
        }
        Logger.e("onCalendarSelect", calendar);
        currentMonth = calendar.getMonth();
        // A pending load-more is closed and loadingMore set so its page is not requested for the
        // new day; requestEventRecords clears the flag again.
        if (recordAdapter != null && recordAdapter.isLoading()) {
            recordAdapter.loadMoreComplete();
            loadingMore = true;
        }
        if (recordRefreshLayout != null && recordRefreshLayout.isRefreshing()) {
            recordRefreshLayout.onRefreshCompleteNoAnim();
        }
        // Stopping the fling keeps the old list from scrolling to the bottom and asking for more
        // while the new day loads.
        recordRecyclerView.stopScroll();
        this.selectedDate = calendar;
        refreshRecords();
    }

    /**
     * Reload path used by almost every caller: it cancels any refresh still waiting, resets the
     * layout, and posts setRefreshing(true); no request is sent here, the layout's refresh
     * listener from onViewCreated calls loadFirstPage.
     */
    private void refreshRecords() {
        if (refreshRunnable != null) {
            recordRefreshLayout.removeCallbacks(refreshRunnable);
        }
        recordRefreshLayout.onRefreshCompleteNoAnim();
        refreshRunnable = () -> recordRefreshLayout.setRefreshing(true);
        recordRefreshLayout.post(refreshRunnable);
    }


    /**
     * Returns [start, end] in seconds for the selected day: local midnight and 86400 seconds
     * later; the month is shifted back by one for java.util, and the leftover milliseconds from
     * getInstance are cut off by dividing by 1000.
     */
    final long[] getSelectedDayRange() {
        long[] timeStampRange = new long[2];
        Calendar calendar = calendarView.getSelectedCalendar();
        java.util.Calendar calendar1 = java.util.Calendar.getInstance();
        calendar1.set(calendar.getYear(), calendar.getMonth() - 1, calendar.getDay(), 0, 0, 0);
        long startTimeStamp = calendar1.getTime().getTime() / 1000;
        long endTimestamp = startTimeStamp + 60 * 60 * 24;
        timeStampRange[0] = startTimeStamp;
        timeStampRange[1] = endTimestamp;
        return timeStampRange;
    }


    @Override
    protected void onInvisible() {
        super.onInvisible();
        RxBus.getDefault().post(false, "EVENT_SET_EDIT_PANEL");
        DownloadHolderRegistry.getInstance().hide();
        uninitConver();
        dismissLoadingDialog();
    }

    final void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Same reset that downloadLibraryVideo runs before each batch, exposed for helpers that get
     * the fragment passed in.
     */
    static void resetLoadState(LibraryFragment fragment) {
        fragment.resetPaging();
        fragment.requestCounter.getAndSet(0);
        fragment.eventCounter.getAndSet(0);
        fragment.pendingDownloadCount = 0;
        fragment.downloadRecords.clear();
    }

    @Override
    protected void onVisibleFragmentResume() {
        super.onVisibleFragmentResume();
        setupCalendarRange();
        updateCurrentDateIfNeed();
        // The download window is shown again only if it was waiting to show and the activity is
        // still alive.
        if (DownloadHolderRegistry.getInstance().isPendingShow && isAdded() && !requireActivity().isDestroyed()) {
            Logger.d(TAG, "fragment---onVisibleFragmentResume-------isManagerMode:" + manageMode);
            DownloadHolderRegistry.getInstance().show(getActivity(), true);
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        updateCurrentDateIfNeed();
        if (DownloadHolderRegistry.getInstance().isPendingShow && isAdded() && !requireActivity().isDestroyed()) {
            Logger.d(TAG, "fragment---onVisible------isManagerMode:" + manageMode);
            DownloadHolderRegistry.getInstance().show(getActivity(), true);
        }
        DialogEventUtils.postEvent(RxBus.getDefault(), "EVENT_RESET_MSG_COUNT");
        // Shows the car-mark dialog once if labels arrived while the page was hidden.
        if (carMarkPending) {
            showCarMarkDialog();
            carMarkPending = false;
        }
        // Queries unpushed labels only when none are loaded yet and no dialog has been started.
        if (!carMarkLoading && carMarkLabels == null) {
            carMarkViewModel.queryNotPushedCarMark();
        }
        new LibraryTrack.Event("page_library_view").report();
        bannerHelper.reportBannerShowIfNeed();
        bannerHelper.checkBannerState();
        if (pendingBackCloud) {
            pendingBackCloud = false;
            backCloud();

        }
        // The SD-card tab follows the flag that the device-list observer stores.
        toolbarHelper.setShowSDCardTab(SettingsStore.getInstance(getActivity()).getIsShowSDREVIEW());
    }


    /**
     * Shows the car-mark dialog for carMarkLabels; it does nothing when there are no labels or a
     * dialog has already been started, and it builds the dialog once, so later calls reuse the
     * labels given at first creation.
     */
    final synchronized void showCarMarkDialog() {
        Logger.d(TAG, "carMarkLabelArrayList-----bengin");
        if (carMarkLabels == null || carMarkLabels.isEmpty()) {
            return;
        }
        if (carMarkLoading) {
            return;
        }
        carMarkLoading = true;
        Logger.d(TAG, "carMarkLabelArrayList-----size:" + carMarkLabels.size());

        if (carMarkDialog == null) {
            carMarkDialog = new CarMarkDialog(getContext(), carMarkLabels, new CarMarkCard.Callback() {
                @Override
                public void clear() {
                    carMarkDialog.dismiss();
                }

                @Override
                public void unknown(ArrayList<String> selectedIds) {
                    // Empty or null selections send no request from this or the next two
                    // callbacks; this one deletes the chosen labels, known marks them, pushed
                    // records them as pushed.
                    if (selectedIds != null && !selectedIds.isEmpty()) {
                        UpdateCarMarkEntry entry = new UpdateCarMarkEntry();
                        entry.setDeleteLabelIds(selectedIds);
                        carMarkViewModel.updateCarMarks(entry, CarMarkViewModel.UpdateCarMarkType.DELETE_LABEL);
                    }
                }

                @Override
                public void known(ArrayList<String> selectedIds) {
                    if (selectedIds != null && !selectedIds.isEmpty()) {
                        UpdateCarMarkEntry entry = new UpdateCarMarkEntry();
                        entry.setMarkLabelIds(selectedIds);
                        carMarkViewModel.updateCarMarks(entry, CarMarkViewModel.UpdateCarMarkType.MARK);
                    }
                }

                @Override
                public void pushed(ArrayList<String> selectedIds) {
                    carMarkDialog.dismiss();
                    if (selectedIds != null && !selectedIds.isEmpty()) {
                        carMarkViewModel.updatePushedCarMark(selectedIds);
                    }
                }
            });
        }
        carMarkDialog.show();
    }

    /**
     * Hides the chip row when there are no filters.
     */
    final void updateFilterVisibility() {
        if (filterDevices.isEmpty()) {
            filterRefreshLayout.setVisibility(View.GONE);
        } else {
            filterRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Joins the event and video count texts, each with its number bolded; the separator is a space
     * except for Chinese and Japanese, e.g. counts 3 and 5 give the two sentences with 3 and 5 in
     * bold joined by a space in English.
     */
    private void updateCountText(String eventCount, String videoCount) {
        Locale locale = LanguageUtils.getSupportLocalBySaveLocal();
        String langTag = locale.getLanguage();
        String splitChar = (!langTag.equalsIgnoreCase(Locale.CHINA.getLanguage()) && !langTag.equalsIgnoreCase(Locale.JAPAN.getLanguage())) ? " " : "";
        SpannableStringBuilder sb = new SpannableStringBuilder()
                .append(highlightKeyword(getString(R.string.total_event2, eventCount), eventCount))
                .append(splitChar)
                .append(highlightKeyword(getString(R.string.total_video2, videoCount), videoCount));
        toolbarHelper.setLibraryCountText(sb);
    }

    /**
     * First-use guide: type 1 stores that the mode has been seen, swaps the list for a sample
     * record card with person and vehicle tags, and highlights its thumbnail; type 2 highlights
     * the tag area of that same card, so it must follow type 1.
     */
    public void initcover1(int type) {
        SettingsStore.getInstance(getActivity()).setIsFirstMode();
        if (type == 1) {
            emptyViewContainer.setVisibility(View.VISIBLE);
            recordRecyclerView.setVisibility(View.GONE);
            emptyItemView = View.inflate(getActivity(), R.layout.item_library_empty, null);
            SimpleDraweeView thumb = emptyItemView.findViewById(R.id.item_thumb);
            thumb.setImageResource(R.mipmap.item_library_empty_thumb);
            thumb.setBackgroundResource(R.drawable.bg_item_library_shadow_2);
            FlowLayout tagRoot = emptyItemView.findViewById(R.id.tag_root);
            TextView deviceName = emptyItemView.findViewById(R.id.item_device_name);
            deviceName.setText(getString(R.string.smart_camera));
            // The sample card is added only after onViewCreated has made the adapter.
            if (recordAdapter != null) {
                updateCountText("1", "1");
                FilterDeviceUtil.findTag("person", tagRoot);
                FilterDeviceUtil.findTag("vehicle", tagRoot);
                emptyViewContainer.addView(emptyItemView);
                // Posting waits for the thumbnail to be laid out so the guide can measure its
                // position.
                thumb.post(new Runnable() {
                    @Override
                    public void run() {
                        initCover(type, thumb, GuideView.MyShape.RECTANGULAR, getString(R.string.library_tips1), getString(R.string.next), 0, 20, 0);
                    }
                });
            }
        } else if (type == 2) {
            initCover(type, emptyItemView.findViewById(R.id.tag_replace), GuideView.MyShape.RECTANGULAR, getString(R.string.library_tips2), getString(R.string.next), 0, 50, 30);
        }
    }

    /**
     * Builds the guide overlay around targetView with a bold white caption and a button; tapping
     * either the overlay or the button goes to the next step.
     */
    public void initCover(int type, View targetView, GuideView.MyShape shape, String text, String btnText, int offset, int radius, int stepWidth) {
        TextView textView = new TextView(getActivity());
        textView.setText(text);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setTextSize(16);
        textView.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(400, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setPaddingRelative(50, 0, 50, 0);
        textView.setLayoutParams(params);

        //创建一个自定义的View -contentView
        Button button = new Button(getActivity());
        button.setText(btnText);
        button.setBackground(getResources().getDrawable(R.drawable.text_btn_board_grey));
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(16);
        RelativeLayout.LayoutParams buttonpParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        button.setPaddingRelative(35, 5, 35, 5);
        buttonpParams.setMargins(0, 20, 0, 0);
        button.setLayoutParams(buttonpParams);
        View.OnClickListener listener = v -> {
            // Step 1 moves on to step 2; step 2 removes the sample card, shows the list again,
            // reloads it, and asks for car-mark labels if none are loaded.
            if (type == 1) {
                GuideView guideView = this.guideView;
                if (guideView == null) {
                    return;
                }
                guideView.hide();
                initcover1(2);
            } else if (type == 2) {
                guideView.hide();
                emptyViewContainer.removeAllViews();
                emptyViewContainer.setVisibility(View.GONE);
                recordRecyclerView.setVisibility(View.VISIBLE);
                refreshRecords();
                if (!carMarkLoading && carMarkLabels == null) {
                    carMarkViewModel.queryNotPushedCarMark();

                }
            }

        };
        guideView = GuideView.Builder.newInstance(getActivity())
                .setTargetView(targetView)//设置目标
                .setTextGuideView(textView)  // 设置文字的布局

                .setCustomGuideView(button)  //设置自定义的View，如跳过 按钮
                .setOffset(offset, 120)     //设置偏移量，以便精确到自己想要的位置

                .setDirction(GuideView.Direction.BOTTOM)//设置引导的方向

                .setShape(shape)
                .setRadius(50)  //圆角
                .setRadius1(radius)   //增大圆形
                .setStepWidth(stepWidth)  //设置边框的宽度

                .setContain(true)
                .setBgColor(getResources().getColor(R.color.shadow))
                .build();
        guideView.show();
        guideView.setOnClickListener(listener);
        button.setOnClickListener(listener);
    }

    /**
     * Hides and drops the guide overlay, so a later step-1 tap finds no guide and returns.
     */
    public void uninitConver() {
        if (guideView != null) {
            guideView.hide();
            guideView = null;
        }
    }

    /**
     * Replaces all filters with a single chip for the given device and reloads both the first page
     * and the month marks; it does nothing until the view and its adapter exist.
     */
    public void showFilterResultFromHome(DeviceBean deviceBean) {
        if (!isAdded()) {
            return;
        }
        if (filterAdapter != null) {
            filterDevices.clear();
            OptionDevice optionDevice = new OptionDevice();
            optionDevice.setDeviceName(deviceBean.getDeviceName());
            optionDevice.setSerialNumber(deviceBean.getSerialNumber());
            optionDevice.setBind(true);
            optionDevice.setModelCategory(deviceBean.getModelCategory());
            optionDevice.setRoleId(deviceBean.getAdminId());
            MultiItemFilterDevice device = FilterDeviceUtil.createFilterDevice(getActivity(), optionDevice, true);
            filterDevices.add(device);
            Logger.d("d", "afilter========showFilterResultFromHome" + filterDevices.size());
            filterAdapter.setNewData(filterDevices);
            filterAdapter.notifyDataSetChanged();
            updateFilterVisibility();
            loadFirstPage();
            loadMonthStatus();
        }
    }

    /**
     * Switches to the cloud library through the toolbar only while the cloud source is not active.
     */
    public void backCloud() {
        if (!CloudConfig.getIsLibraryCloud()) {
            toolbarHelper.getTitleBarListener().onCloudLibrary();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 brings back a new filter list, which replaces the field, is cached, and
        // drives a reload of marks and records.
        if (resultCode == Activity.RESULT_OK && (requestCode == 1)) {
            filterDevices = (ArrayList<MultiItemFilterDevice>) data.getSerializableExtra("EXTRA_FILTER_LIST");
            ConditionCache.getInstance().put("FILTER_CONDITION", filterDevices);
            filterAdapter.setNewData(filterDevices);
            filterAdapter.notifyDataSetChanged();
            updateFilterVisibility();
            loadMonthStatus();
            refreshRecords();
        } else if (resultCode == Activity.RESULT_OK && requestCode == 4) {
            int currentPosition = data.getIntExtra("CURRENT_POSITION", -1);
            if (currentPosition < 0) {
                return;
            }
            // When the snapshot's size differs from the list, the list is refilled from it and the
            // snapshot is dropped; equal sizes leave the list as it is.
            if (RecordCache.recordsCopy != null && RecordCache.recordsCopy.size() != records.size()) {
                records.clear();
                records.addAll(RecordCache.recordsCopy);
                recordAdapter.notifyDataSetChanged();
                RecordCache.recordsCopy.clear();
                RecordCache.recordsCopy = null;
            }
            RecyclerView.LayoutManager layoutManager = recordRecyclerView.getLayoutManager();
            if (!(layoutManager instanceof LinearLayoutManager)) {
                return;
            }
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            // Puts the last played record at the top of the list.
            linearLayoutManager.scrollToPositionWithOffset(currentPosition, 0);
            BaseQuickAdapter quickAdapter = recordAdapter;
            if (quickAdapter != null) {
                quickAdapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void onNetworkAvailable() {
        super.onNetworkAvailable();
        // calendarView is null until the view is created, so no month request is made before that.
        if (calendarView != null) {
            loadMonthStatus();
        }
    }

    @Override
    public void onPause() {
        // The guide is hidden before the fragment pauses.
        uninitConver();
        super.onPause();
        DownloadHolderRegistry.getInstance().hide();
        dismissLoadingDialog();
    }

    @Override
    public boolean onBackPressed() {
        // In manage mode back ends the mode through the toolbar and is consumed.
        if (manageMode) {
            toolbarHelper.callOnDoneClick();
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * 加载日历月视图数据
     */
    final void loadMonthStatus() {
        long[] fullDaysInSeconds = new long[2];
        java.util.Calendar instance = java.util.Calendar.getInstance();
        instance.set(currentYear, currentMonth - 1, 1);
        long previousMonthDaySeconds = getPreviousMonthFirstDayOfLastWeek(instance);
        long nextMonthDaySeconds = getNextMonthLastDayOfFirstWeek(instance);
        fullDaysInSeconds[0] = previousMonthDaySeconds;
        fullDaysInSeconds[1] = nextMonthDaySeconds + 60 * 60 * 24;
        FilterEntry filterEntry1 = buildFilterEntry(null, null, fullDaysInSeconds);
        libraryViewModel.getLibraryStatue(filterEntry1);
    }

    /**
     * Despite the name, returns in seconds the local midnight that starts the Saturday of the week
     * holding cal's last month day; e.g. a last day on a Tuesday (3) moves forward 7 - 3 = 4 days.
     */
    public long getNextMonthLastDayOfFirstWeek(java.util.Calendar cal) {
        int endDay = cal.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        int year = cal.get(java.util.Calendar.YEAR);
        int month = cal.get(java.util.Calendar.MONTH);
        java.util.Calendar nextTime = java.util.Calendar.getInstance();
        nextTime.set(year, month, endDay, 0, 0, 0);
        int firstDayMonth = nextTime.get(java.util.Calendar.DAY_OF_WEEK);
        nextTime.add(java.util.Calendar.DAY_OF_MONTH, java.util.Calendar.SATURDAY - firstDayMonth);
        long lDay = nextTime.getTime().getTime() / 1000;
        return lDay;
    }

    /**
     * 上一个月的第一天在上月的星期
     */
    public long getPreviousMonthFirstDayOfLastWeek(java.util.Calendar cal) {
        int day = cal.getActualMinimum(java.util.Calendar.DAY_OF_MONTH);
        int year = cal.get(java.util.Calendar.YEAR);
        int month = cal.get(java.util.Calendar.MONTH);
        java.util.Calendar theCa = java.util.Calendar.getInstance();
        theCa.set(year, month, day, 0, 0, 0);
        long timeStartThisMonth = theCa.getTime().getTime() / 1000;
        Logger.e("timeStartThisMonth", timeStartThisMonth + "");
        int lastdayofthismonth = theCa.get(java.util.Calendar.DAY_OF_WEEK);
        theCa.add(java.util.Calendar.DAY_OF_MONTH, -(lastdayofthismonth - 1));
        long lDay = theCa.getTime().getTime() / 1000;
        return lDay;
    }

    /**
     * Counts selected records and those whose admin id is not the current user's; with none
     * selected, or with all selected ones not owned by the user, a toast is shown and nothing is
     * deleted.
     */
    public void deleteLibraryVideo() {
        List<RecordEventBean> eventBeans = new ArrayList<>();
        int deletedSize = 0;
        int deletedAndGuestSize = 0;
        for (RecordEventBean record : records) {
            if (record.isSelect()) {
                eventBeans.add(record);
                deletedSize++;
                if (record.getAdminId() != UserManager.getInstance().getUser().getId()) {
                    deletedAndGuestSize++;
                }
            }
        }
        if (deletedSize == 0) {
            ToastUtils.showShort(R.string.no_item_selected);
        } else {
            //判断选择的条目是否全是访客

            if (deletedAndGuestSize == deletedSize) {
                ToastUtils.showShort(deletedSize == 1 ? R.string.toast_del_one_is_guest : R.string.toast_del_all_are_guest);
                return;
            }

            String title, message;

            // One record gets the single-delete text; several get a title with the count and a
            // message that names how many are not the user's own.
            if (deletedSize == 1) {
                title = getString(R.string.dialog_title_del_one);
                message = getString(R.string.delete_one_dialog_message);
            } else {
                title = getString(R.string.dialog_title_del_multi, deletedSize);
                if (deletedAndGuestSize == 0) {
                    message = getString(R.string.dialog_message_del_multi_without_guest);
                } else {
                    message = getString(R.string.dialog_message_del_multi_with_guest, deletedAndGuestSize);
                }
            }
            CommonCornerDialog dialog = new CommonCornerDialog(getContext());
            dialog.setLeftText(R.string.cancel).setRightText(R.string.delete)
                    .setTitleText(title)
                    .setMessage(message);
            // The dialog stays open after the delete tap until the listener dismisses it.
            dialog.setDismissAfterRightClick(false);
            dialog.setCanceledOnTouchOutside(false);

            dialog.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every selected record's trace ids are sent, split on commas; the answer
                    // arrives through the delete-result observer, which refreshes the list.
                    ArrayList<RecordEventBean> cloneList = new ArrayList<>(records);
                    ArrayList<String> traceIds = new ArrayList<>();
                    for (RecordEventBean eventBean : cloneList) {
                        if (eventBean.isSelect()) {
                            if (eventBean.getTraceIds() != null) {
                                String[] ids = eventBean.getTraceIds().split(",");
                                Collections.addAll(traceIds, ids);
                            }
                        }
                    }
                    dialog.dismiss();
                    libraryViewModel.deleteRecord(traceIds);
                }
            });
            dialog.show();
        }
    }

    /**
     * Starts downloads for the selected records: after the storage permission is granted, each
     * selected record with trace ids gets its event detail fetched with a copy of the last list
     * filter, and EventDetailCallback takes it from there.
     */
    public void downloadLibraryVideo() {
        // A batch is still pending, so this tap is ignored; the toast appears only in debug
        // builds.
        if (pendingDownloadCount != 0) {
            if (com.belvovia.common.CommonConfig.debug) {
                ToastUtils.showShort("downloadurl request is running");
            }
            return;
        }
        resetPaging();
        requestCounter.getAndSet(0);
        eventCounter.getAndSet(0);
        pendingDownloadCount = 0;
        downloadRecords.clear();
        PermissionUtils.requestStorageePermission(getActivity(), R.string.android_storage_perm_download, (step, result) -> {
            int selectedCount = 0;
            // Without permission nothing is counted or requested.
            if (result == PageStep.PageStepResult.Failed) {
                //没有权限不继续
                return;
            }

            // pendingDownloadCount is raised for each record that will be fetched, before any
            // fetch starts.
            for (RecordEventBean record : records) {
                if (record.isSelect() && !TextUtils.isEmpty(record.getTraceIds())) {
                    pendingDownloadCount++;
                    selectedCount++;
                }
            }
            if (selectedCount == 0) {
                ToastUtils.showShort(R.string.no_item_selected);
                return;
            }
            for (RecordEventBean record : records) {
                if (!record.isSelect() || TextUtils.isEmpty(record.getTraceIds())) {
                    continue;
                }
                prepareDownload();

                FilterEntry downloadFilterEntry = new FilterEntry();
                // filterEntry was set by the last list request, which onViewCreated issues before
                // any download can start.
                filterEntry.copy(downloadFilterEntry);

                downloadFilterEntry.setVideoEventKey(record.getVideoEventKey());
                downloadFilterEntry.setFrom(0);
                // Range 0 to 1000 asks for the detail of this single event key.
                downloadFilterEntry.setTo(1000);
                LibraryCore.Companion.getSInstance().getEventDetail(downloadFilterEntry.isFromSDCard(), downloadFilterEntry.getVideoEventKey(), new EventDetailCallback(this, downloadFilterEntry, record));
            }


        });
        // Manage mode ends right after the permission request, not after the downloads finish.
        if (manageMode) {
            toolbarHelper.callOnDoneClick();
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        toolbarHelper = LibraryToolbar.Factory.create();
        toolbarHelper.onCreate(requireContext(), rootView);
        carMarkViewModel = ViewModelUtils.get(CarMarkViewModel.class, this);
        cameraViewModel = ViewModelUtils.get(CameraViewModel.class, requireActivity());
        libraryViewModel = ViewModelUtils.get(LibraryViewModel.class, this);

        monthNames = getResources().getStringArray(R.array.month_string_array);
        // Takes the shared list so records kept from an earlier view show at once.
        records = RecordCache.getRecords();
        schemeDates = new HashMap<>();
        ArrayList<MultiItemFilterDevice> multiItemFilterDevices = (ArrayList<MultiItemFilterDevice>) ConditionCache.getInstance().get("FILTER_CONDITION");
        filterDevices = multiItemFilterDevices == null ? new ArrayList<>() : multiItemFilterDevices;
        java.util.Calendar todayCal = java.util.Calendar.getInstance();
        // Months are kept 1-based here, matching the calendar library and monthNames[month - 1].
        currentMonth = todayCal.get(java.util.Calendar.MONTH) + 1;
        currentYear = todayCal.get(java.util.Calendar.YEAR);

        // Selected-record list handed to the toolbar callback.
        List<RecordEventBean> selecteds = new ArrayList<>();
        ViewGroup toolbarContainer = rootView.findViewById(R.id.toolbar_container);
        toolbarHelper.initToolbarAndAttachToRoot(toolbarContainer, new LibraryToolbarCallback(this, selecteds), monthNames[currentMonth - 1]);

        ViewGroup rightContainer = rootView.findViewById(R.id.fl_middle_container);
        toolbarHelper.initMiddleAndAttachToRoot(rightContainer, new LibraryMiddleCallback(this));

        //设备
        filterRefreshLayout = rootView.findViewById(R.id.crv_filter);
        WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(getContext());
        wrapContentLinearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        ((RecyclerView) filterRefreshLayout.getRefreshableView()).setLayoutManager(wrapContentLinearLayoutManager);
        filterAdapter = new RvFilterAdapter(R.layout.item_filter, filterDevices);
        filterAdapter.setOnItemChildClickListener(new FilterItemChildClickListener(this));
        ((RecyclerView) filterRefreshLayout.getRefreshableView()).setAdapter(filterAdapter);
        updateFilterVisibility();
        initCalendarView(rootView);
        emptyViewContainer = rootView.findViewById(R.id.fl_emptyView);
        //record
        recordRefreshLayout = rootView.findViewById(R.id.rv_record);
        recordRecyclerView = (RecyclerView) recordRefreshLayout.getRefreshableView();
        toolbarHelper.setLibraryMainRecordStyle(recordRecyclerView);
        recordAdapter = new RvRecordAdapter(records, toolbarHelper);
        recordAdapter.setHeaderAndEmpty(true);
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_record_empty_page, (ViewGroup) rootView, false);
        errorIcon = emptyView.findViewById(R.id.iv_error_icon);
        errorTipsText = emptyView.findViewById(R.id.tv_error_tips);
        emptyRetryContainer = emptyView.findViewById(R.id.ll_error_retry);
        emptyRetryContainer.setOnClickListener(v -> refreshRecords());
        // The empty page starts as a no-network page when the device is offline, and as a no-data
        // page otherwise.
        errorIcon.setImageResource(NetworkUtil.isConnected(MyApp.getInstance().getApplicationContext()) ? R.mipmap.error_record_list_empty : R.mipmap.error_network_unavailable);
        errorTipsText.setText(NetworkUtil.isConnected(MyApp.getInstance().getApplicationContext()) ? R.string.nodata_libary_tip : R.string.error_no_net);
        recordAdapter.setEmptyView(emptyView);
        recordAdapter.setHasStableIds(true);
        recordRecyclerView.setAdapter(recordAdapter);
        recordAdapter.setUpFetchEnable(true);
        recordAdapter.setShowCheckbox(false);
        recordAdapter.setOnItemClickListener(this);
        recordAdapter.setEnableLoadMore(true);
        recordRecyclerView.addOnScrollListener(new RecordScrollListener(this));

        loadMoreView = new com.a4x.a4xlibrary.view.LoadMoreFooterView();
        recordAdapter.setLoadMoreView(loadMoreView);
        //禁用下拉刷新的label
        recordRefreshLayout.getLoadingLayoutProxy().setRefreshingLabel(null);
        // This listener is where every refreshRecords call ends up loading the first page.
        recordRefreshLayout.setOnRefreshListener(refreshView -> {
            loadFirstPage();
            if (manageMode) {
                toolbarHelper.resetToolbarSelectAll();
            }
        });


        // Lets other screens ask for a reload (false) or the next page (true); loadMoreListener is
        // assigned a few lines below, before any such event can arrive.
        RxBus.getDefault().subscribe(this, "PLAY_LOAD_MORE",
                new RxBus.Callback<Boolean>() {
                    @Override
                    public void onEvent(Boolean isMore) {
                        if (!isMore) {
                            refreshRecords();
                        } else {
                            loadMoreListener.onLoadMoreRequested();
                        }
                    }
                });
        // Asks for the page after pageIndex unless loadingMore blocks it; e.g. pageIndex 0
        // requests records 20 to 40 of the selected day.
        loadMoreListener = () -> {
            if (!loadingMore) {
                requestEventRecords((pageIndex + 1) * pageSize, (pageIndex + 2) * pageSize, getSelectedDayRange());
            }
        };
        recordAdapter.setOnLoadMoreListener(loadMoreListener, recordRecyclerView);
        recordAdapter.disableLoadMoreIfNotFullPage();
        recordAdapter.setOnItemChildClickListener(this);
        bannerHelper = new LibraryBannerHelper(this, rootView);
        bannerHelper.initPayBanner();

        // Registered here and unregistered in onDestroyView.
        timeZoneReceiver = new TimeZoneChangeListener(this);
        if (getContext() != null) {
            getContext().registerReceiver(timeZoneReceiver, new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED));
        }
        // 对filter设备的监听
        RxBus.getDefault().subscribe(this, "FILTER_RECORD", new RxBus.Callback<CarReIdBean>() {
            @Override
            public void onEvent(CarReIdBean carReIdBean) {
                // Unknown vehicles and events arriving while the activity finishes are ignored.
                if (carReIdBean == null) return;
                if (carReIdBean.isUnknow()) {
                    return;
                }
                if (getActivity() != null && getActivity().isFinishing()) {
                    return;
                }
                List<String> carMarkIds = java.util.Collections.singletonList(carReIdBean.getMarkId());
                // Any vehicle event replaces all filters with a single vehicle chip, caches it,
                // and reloads marks and records.
                filterDevices.clear();
                MultiItemFilterDevice devicex = new MultiItemFilterDevice(2, new FilterItemBean(new CarFilterConverterHelper().getFilter(carMarkIds),
                        carReIdBean.getName(),
                        false,
                        FilterType.OTHER,
                        carReIdBean.getIcon(),
                        -1
                ));

                filterDevices.add(devicex);
                ConditionCache.getInstance().put("FILTER_CONDITION", filterDevices);
                filterAdapter.setNewData(filterDevices);
                filterAdapter.notifyDataSetChanged();
                updateFilterVisibility();
                loadMonthStatus();
                refreshRecords();
                ToastUtils.showShort(getResources().getString(R.string.vehicle_filter));
            }
        });

        RxBus.getDefault().subscribe(this, "EVENT_BACK_CLOUD", new RxBus.Callback<String>() {
            @Override
            public void onEvent(String event) {
                if (isAdded()) {
                    backCloud();
                }
            }
        });
        RxBus.getDefault().subscribe(this, "EVENT_OLD_SD_REVIEW", new RxBus.Callback<Integer>() {
            @Override
            public void onEvent(Integer event) {
                if (isAdded()) {
                    // Code 0 filters by this fragment's own device and reloads only the month
                    // marks, not the list.
                    if (event == 0) {
                        filterDevices.clear();
                        OptionDevice optionDevice = new OptionDevice();
                        optionDevice.setDeviceName(deviceName);
                        optionDevice.setSerialNumber(serialNumber);
                        optionDevice.setBind(true);
                        MultiItemFilterDevice device = FilterDeviceUtil.createFilterDevice(getActivity(), optionDevice, true);
                        filterDevices.add(device);
                        Logger.d("d", "afilter========showFilterResultFromHome" + filterDevices.size());
                        filterAdapter.setNewData(filterDevices);
                        filterAdapter.notifyDataSetChanged();
                        updateFilterVisibility();
                        loadMonthStatus();

                    }
                }
            }
        });
        // Observed on the view's lifecycle.
        carMarkViewModel.getMUnPushLabel().observe(getViewLifecycleOwner(), new UnPushLabelObserver(this));

        // result.first is the list answer and result.second the query it was made for; getTo is
        // passed as the from argument of handleFilterResponse, and a missing result counts as a
        // refresh with error code 0.
        libraryViewModel.getMFilterRecord().observe(getViewLifecycleOwner(), result -> {
            if (result != null && result.first != null) {
                handleFilterResponse(result.first, result.second.isRefresh(), result.second.getTo(), result.second.getTimestamp());
            } else {
                showLoadError(0, result == null || result.second.isRefresh());
            }
        });

        libraryViewModel.getMLibraryStatus().observe(getViewLifecycleOwner(), result -> {
            if (getViewLifecycleOwner().getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                return;
            }
            // Marks are rebuilt from scratch on each good answer, so days no longer returned lose
            // their mark.
            if (result != null && result.second != null && result.second.getResult() >= 0 && result.second.getData() != null) {
                List<LibraryStatusItem> list = result.second.getData().getList();
                schemeDates.clear();
                for (int i = 0; i < list
                        .size(); i++) {
                    long dayStartTimestamp = list.get(i).getDateTimestamp().intValue();
                    // Only the start of the day is used by addSchemeDay.
                    long dayEndTimestamp = dayStartTimestamp + 60 * 60 * 24;
                    long[] fullDaysInSeconds = new long[2];
                    fullDaysInSeconds[0] = dayStartTimestamp;
                    fullDaysInSeconds[1] = dayEndTimestamp;
                    addSchemeDay(fullDaysInSeconds);
                }
                calendarView.setSchemeDate(schemeDates);
            }

        });
        libraryViewModel.getMDeleteVideo().observe(getViewLifecycleOwner(), result -> {
                    Logger.d(TAG, "getMDeleteVideo-----call");
                    if (result != null) {
                        if (getViewLifecycleOwner().getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                            return;
                        }

                        // A removed count of zero or less counts as a failed delete; any success
                        // reloads the list.
                        if (result.getRemoved() <= 0) {
                            ToastUtils.showShort(R.string.failed_to_delete_and_try);
                        } else {
                            ToastUtils.showShort(R.string.delete_success);
                            refreshRecords();
                        }
                    }
                }
        );
        cameraViewModel.getListDeviceLiveData().observe(getViewLifecycleOwner(),
                result1 -> {
                    // A non-zero status shows a fetch error on the record list.
                    if (result1.first != 0) {
                        showLoadError(1, true);
                        return;
                    }
                    if (result1.second != null) {
                        deviceList = result1.second;
                        // The SD review tab stays visible only if no device has a supported SD
                        // card; a null device list also shows it.
                        boolean needShowUpdateFW = true;
                        for (DeviceBean deviceBean : deviceList) {
                            if (deviceBean.hasSdCardAndSupport()) {
                                needShowUpdateFW = false;
                                break;
                            }
                        }
                        SettingsStore.getInstance(getActivity()).setIsShowSDREVIEW(needShowUpdateFW);
                    } else {
                        SettingsStore.getInstance(getActivity()).setIsShowSDREVIEW(true);
                    }
                });

        // Marks and the first page are both requested once the view is built.
        loadMonthStatus();
        loadFirstPage();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            case R.id.cb_library_record:
                // 切换选择状态
                view.setSelected(!view.isSelected());
                // Positions past the list, such as header or footer rows, only flip the checkbox
                // view.
                if (position < records.size()) {
                    records.get(position).setSelect(view.isSelected());
                }
                break;
        }
    }


    /**
     * Compares day of month only, so the calendar's today moves after midnight.
     */
    public void updateCurrentDateIfNeed() {
        if (calendarView.getCurDay() != java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH)) {
            calendarView.updateCurrentDate();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // In manage mode a tap flips selection and redraws the whole list; otherwise it opens the
        // player with the position and current filter, and the result comes back as request code
        // 4.
        if (manageMode) {
            if (position < records.size()) {
                RecordEventBean item = records.get(position);
                boolean select = !item.isSelect();
                item.setSelect(select);
                recordAdapter.notifyDataSetChanged();
            }
        } else {
            Intent intent = new Intent(getContext(), LibraryEventPlayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("EXTRA_POSITION_IN_ARRAY", position);
            bundle.putSerializable("filterEntry", filterEntry);
            intent.putExtras(bundle);
            startActivityForResult(intent, 4);
        }
    }

    /**
     * Error code 0 means no network and code 1 a failed fetch; with records on screen only a toast
     * is shown, otherwise the empty page shows an icon and text that also depend on whether the
     * cloud or SD source is active.
     */
    protected void showLoadError(int errCode, boolean isRefresh) {
        if (getViewLifecycleOwner().getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        // A failed load-more ends load-more for this list; a failed refresh only ends the spinner.
        if (!isRefresh) {
            recordAdapter.loadMoreEnd(true);
        } else {

            recordRefreshLayout.onRefreshComplete();
        }

        if (!records.isEmpty()) {
            if (errCode == 0) {
                ToastUtils.showShort(R.string.phone_no_net);
            } else if (errCode == 1) {
                ToastUtils.showShort(R.string.failed_to_get_information_and_try);
            }
        } else {
            if (errCode == 0) {
                errorIcon.setImageResource(R.mipmap.error_network_unavailable);
                if (!CloudConfig.getIsLibraryCloud()) {
                    errorTipsText.setText(R.string.faied_get_sdvideo);
                } else {
                    errorTipsText.setText(R.string.error_no_net);
                }
                emptyRetryContainer.setVisibility(View.VISIBLE);
                recordAdapter.notifyDataSetChanged();


            } else if (errCode == 1) {
                errorIcon.setImageResource(R.mipmap.error_record_list_exception);
                if (!CloudConfig.getIsLibraryCloud()) {
                    errorTipsText.setText(R.string.faied_get_sdvideo);
                } else {
                    errorTipsText.setText(R.string.videolist_error);
                }
                emptyRetryContainer.setVisibility(View.VISIBLE);
                recordAdapter.notifyDataSetChanged();


            }
        }
    }

    /**
     * Resets to page 0 and requests records 0 to 20 of the selected day.
     */
    private void loadFirstPage() {
        pageIndex = 0;
        final long[] timeStampRange = getSelectedDayRange();
        int from = 0;
        requestEventRecords(from, pageSize, timeStampRange);
    }

    /**
     * Called from the time-zone receiver; it is skipped before the view exists, otherwise it
     * resets to today's month, rebuilds the calendar and reloads.
     */
    static void handleTimeZoneChanged(final LibraryFragment fragment) {
        if (fragment.recordAdapter == null || fragment.filterAdapter == null) {
            // 没有视图，不需要处理
            return;
        }
        Logger.e("onTimeZoneChanged");
        // 重新初始化月份和日历组件
        java.util.Calendar todayCal = java.util.Calendar.getInstance();
        fragment.currentMonth = todayCal.get(java.util.Calendar.MONTH) + 1;
        fragment.currentYear = todayCal.get(java.util.Calendar.YEAR);
        fragment.toolbarHelper.resetToolbarTitle(fragment.monthNames[fragment.currentMonth - 1]);
        // Listeners are cleared before initCalendarView registers them again, so the rebuild does
        // not fire callbacks into this fragment halfway through.
        fragment.calendarView.setOnCalendarSelectListener(null);
        fragment.calendarView.setOnMonthChangeListener(null);
        fragment.calendarView.setOnYearChangeListener(null);
        fragment.calendarView.setOnWeekChangeListener(null);
        fragment.calendarView.setOnViewChangeListener(null);
        fragment.calendarView.setOnCalendarInterceptListener(null);
        fragment.calendarView.setOnYearViewChangeListener(null);
        fragment.calendarView.setOnCalendarRangeSelectListener(null);
        fragment.initCalendarView(fragment.rootView);

        fragment.loadMonthStatus();
        fragment.loadFirstPage();
    }

    /**
     * Drops every filter and record, zeroes the counts and marks, then reloads both.
     */
    static void resetAndReload(LibraryFragment fragment) {
        fragment.filterDevices.clear();
        fragment.filterAdapter.notifyDataSetChanged();
        fragment.records.clear();
        fragment.recordAdapter.notifyDataSetChanged();
        fragment.updateCountText("0", "0");
        fragment.updateFilterVisibility();
        fragment.calendarView.clearSchemeDate();
        fragment.loadMonthStatus();
        fragment.refreshRecords();
    }

    static void notifyRecordAdapter(LibraryFragment fragment) {
        fragment.recordAdapter.notifyDataSetChanged();
    }

    static void downloadInternal(LibraryFragment fragment, List<RecordBean> recordBeans) {
        Logger.d(fragment.TAG, DialogEventUtils.prefix("downloadInternal----isManagerMode：").append(fragment.manageMode).append("--life:").append(fragment.getViewLifecycleOwner().getLifecycle().getCurrentState()).toString());
        // Download requests are dropped unless the view is resumed.
        if (fragment.getViewLifecycleOwner().getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            Logger.d(fragment.TAG, "downloadInternal---!= Lifecycle.State.RESUMED");
            return;
        }
        // The download window is restarted and laid out before the new batch begins, and
        // DownloadCallback follows its progress.
        DownloadHolderRegistry.getInstance().reBeginNewDownload(fragment.getActivity());
        DownloadHolderRegistry.getInstance().relayoutDownloadWindow(fragment.getActivity(), true);
        LibraryCore.Companion.getSInstance().downloadSource(recordBeans, false, new DownloadCallback(fragment, recordBeans));
    }
}
