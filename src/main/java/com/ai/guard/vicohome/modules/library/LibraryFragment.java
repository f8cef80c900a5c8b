/*
 * Shows a calendar-driven library of recordings for one selected day, with filter chips, a paged
 * list, batch download and delete, and a first-run guide overlay. Selecting a date, changing
 * filters, switching the list mode, pulling to refresh and loading more all end in
 * getRecordsByFilter. That method builds a FilterEntry from selectedFilter and the day's second
 * range, cancels the request in flight, and routes the response through next and
 * onHttpResponseData into the records list shared with LibraryRecordCache. Month changes call
 * getCurrMonthLibraryStatue, which fetches the days that have content across the weeks framing
 * that month and rebuilds schemeDataMap to mark them on the calendar. Filters live in allFilters
 * (fixed tag items plus one item per device) and selectedFilter, which is kept in an in-memory
 * cache across views. Manager mode, entered from the toolbar, shows checkboxes and freezes the
 * calendar and filters until the toolbar's done action.
 */
package com.ai.guard.vicohome.modules.library;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvovia.common.steps.PageStep;
import com.belvovia.common.ui.FlowLayout;
import com.belvovia.common.utils.GsonUtils;
import com.belvovia.common.utils.LogUtils;
import com.belvovia.common.utils.NetworkUtil;
import com.belvovia.common.utils.SharePrefsUtils;
import com.belvovia.common.utils.ViewModelHelper;
import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.FilterItemBean;
import com.ai.addx.model.FilterType;
import com.ai.addx.model.MultiItemFilterDevice;
import com.ai.addx.model.RecordBean;
import com.ai.addx.model.ZoneBean;
import com.ai.addx.model.request.CarMarkLabel;
import com.ai.addx.model.request.DeleteRecordEntry;
import com.ai.addx.model.request.DeleteRecordResponse;
import com.ai.addx.model.request.FilterEntry;
import com.ai.addx.model.request.UpdateCarMarkEntry;
import com.ai.addx.model.response.AllDeviceResponse;
import com.ai.addx.model.response.FilterResponse;
import com.ai.addx.model.response.LibraryStatusResponse;
import com.ai.addxbase.AccountManager;
import com.ai.addxbase.LanguageUtils;
import com.ai.addxbase.cache.CacheMemoryUtils;
import com.ai.addxbase.helper.SharePreManager;
import com.ai.addxbase.mvvm.BaseFragment;
import com.ai.addxbase.mvvm.CameraViewModel;
import com.ai.addxbase.mvvm.RxViewModel;
import com.ai.addxbase.permission.PermissionPageStep;
import com.ai.addxbase.theme.ThemeLibraryViewBase;
import com.ai.addxbase.util.ToastUtils;
import com.ai.addxbase.view.CommonSettingItemView;
import com.ai.addxbase.view.dialog.CommonCornerDialog;
import com.ai.addxnet.ApiClient;
import com.ai.addxnet.HttpSubscriber;
import com.ai.addxnet.ProgressSubscriber;
import com.ai.addxsettings.ui.aiassistant.CarMarkCardListDialog;
import com.ai.addxsettings.ui.aiassistant.CarMarkViewModel;
import com.ai.addxsettings.ui.aiassistant.view.CarMarkCard;
import com.ai.addxvideo.track.other.TrackManager;
import com.ai.guard.vicohome.MyApp;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.list.adapter.RvFilterAdapter;
import com.ai.guard.vicohome.list.adapter.RvRecordAdapter;
import com.ai.guard.vicohome.modules.HomeActivity;
import com.ai.guard.vicohome.modules.library.download.DownloadResultListener;
import com.ai.guard.vicohome.modules.library.download.LibraryDownloadHelper;
import com.ai.guard.vicohome.modules.library.download.LibraryDownloadQueueController;
import com.ai.guard.vicohome.notification.MsgHandlerJava;
import com.a4x.a4xlibrary.receiver.TimeZoneReceiver;
import com.ai.guard.vicohome.utils.AppUtils;
import com.ai.guard.vicohome.utils.CheckUtils;
import com.ai.guard.vicohome.weiget.dialog.PirCounterDialogFragment;
import com.ai.guard.vicohome.weiget.view.CustomerLoadMoreView;
import com.ai.a4xstandarddesign.CustomerRecycleView;
import com.ai.guard.vicohome.weiget.view.GuideView;
import com.blankj.rxbus.RxBus;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Registered as the calendar's listener for all eight callback kinds in initCalenderView, and as
 * the record adapter's item and child-click listener in initRecordRecyclerView, so those callbacks
 * below run for this one instance.
 */
public class LibraryFragment extends BaseFragment implements CalendarView.OnCalendarSelectListener,
        CalendarView.OnMonthChangeListener, CalendarView.OnYearChangeListener, CalendarView.OnWeekChangeListener,
        CalendarView.OnViewChangeListener, CalendarView.OnCalendarInterceptListener,
        CalendarView.OnYearViewChangeListener, CalendarView.OnCalendarRangeSelectListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {
    private CalendarView calendarView;
    private CalendarLayout calendarLayout;
    private SwitchCompat imageView_mode;
    private CommonSettingItemView switch_mode;
    private RecyclerView recordRecycleView;


    /**
     * Year and 1-based month of the month the calendar is showing; getCurrMonthLibraryStatue
     * subtracts 1 again for java.util.Calendar, and the title uses MONTHS[currSelectMonth - 1].
     */
    private int currSelectYear;
    private int currSelectMonth;
    private int thisDay;

    private CustomerRecycleView refreshableFilterView;
    private CustomerRecycleView refreshableRecordRecyclerView;
    private RvFilterAdapter filterAdapter;
    private RvRecordAdapter recordAdapter;

    private View emptyView;
    private ViewGroup llErrorRetry;
    private ImageView ivErrorIcon;
    private TextView tvErrorTips;
    /**
     * Points at the static list in LibraryRecordCache, so the loaded records outlive a recreated
     * view and are only emptied in onDestroy.
     */
    private List<RecordBean> records;
    /**
     * Month names from the month_string_array resource, read by 1-based month minus one, e.g.
     * month 3 reads MONTHS[2].
     */
    public String[] MONTHS;
    private CameraViewModel cameraViewModel;
    //filter data
    private ArrayList<MultiItemFilterDevice> allFilters;
    /**
     * The filters in effect; the same list object is handed to filterAdapter and stored under
     * FILTER_CONDITION, so edits to it show in the chips and the cache at once.
     */
    private ArrayList<MultiItemFilterDevice> selectedFilter;
    private View mContentView;
    /**
     * Set when a date click cuts a load-more short, so a late load-more or PLAY_LOAD_MORE event
     * does not request the next page of the old day; getRecordsByFilter clears it again.
     */
    private boolean ignoreLoadMoreWhenDateChange = false;

    //模式
    private int mode;

    /**
     * Themed view helper that owns the toolbar (title, filter button, select-all, done); it must
     * exist before super.onViewCreated and initToolBar use it.
     */
    private ThemeLibraryViewBase viewHolder;

    private CarMarkViewModel mCarMarkViewModel;
    private CarMarkCardListDialog mCarMarkCardListDialog;
    private ArrayList<CarMarkLabel> mCarMarkLabelArrayList;
    /**
     * Set on the first showCarMarkCardDialog that gets past the empty check and not cleared
     * anywhere here, so the vehicle-mark dialog shows at most once per fragment instance.
     */
    private volatile boolean isShowedCarDialog;
    /**
     * True between a notification open and the next onVisible; while true the unpushed-label
     * observer stores labels but leaves showing the dialog to onVisible.
     */
    private volatile boolean mClickNotifyPush;
    private BaseQuickAdapter.RequestLoadMoreListener requestLoadMoreListener;

    /**
     * Called when the user arrives from a notification: flags the pending open and closes an open
     * vehicle-mark dialog so onVisible can decide whether to show it again.
     */
    public void setFromNotifyPushBack() {
        mClickNotifyPush = true;
        //从通知进入时先关闭车辆标记弹窗
        if (mCarMarkCardListDialog != null) {
            mCarMarkCardListDialog.dismiss();
        }
    }

    /**
     * Synchronized with the volatile flag so two callers cannot both pass the check and show the
     * dialog twice. Returns without effect when no labels were received or the dialog was already
     * shown once.
     */
    private  synchronized void showCarMarkCardDialog() {
        LogUtils.d(TAG, "carMarkLabelArrayList-----bengin");
        if (mCarMarkLabelArrayList == null || mCarMarkLabelArrayList.isEmpty()) return;
        if (isShowedCarDialog) {
            return;
        } else {
            isShowedCarDialog = true;
        }
        LogUtils.d(TAG, "carMarkLabelArrayList-----size:"+mCarMarkLabelArrayList.size());
        // The dialog is built once with the label list known at that moment; later label updates
        // do not reach an existing dialog.
        if (mCarMarkCardListDialog == null) {
            mCarMarkCardListDialog = new CarMarkCardListDialog(getContext(), mCarMarkLabelArrayList, new CarMarkCard.Listener() {
                @Override
                public void pushed(ArrayList<String> list) {
                    // Labels the user chose to be notified about: the dialog closes first, then an
                    // empty or null choice sends nothing.
                    mCarMarkCardListDialog.dismiss();
                    if (list == null || list.isEmpty()) return;
                    mCarMarkViewModel.updatePushedCarMark(list);
                }

                @Override
                public void known(ArrayList<String> list) {
                    // Labels marked as known vehicles are sent as mark-label ids with the MARK
                    // update type; the dialog stays open.
                    if (list == null || list.isEmpty()) return;
                    UpdateCarMarkEntry entry = new UpdateCarMarkEntry();
                    entry.setMarkLabelIds(list);
                    mCarMarkViewModel.updateCarMarks(entry, CarMarkViewModel.UpdateCarMarkType.MARK);
                }

                @Override
                public void unknown(ArrayList<String> list) {
                    // Labels rejected as unknown are sent as delete-label ids with the
                    // DELETE_LABEL update type.
                    if (list == null || list.isEmpty()) return;
                    UpdateCarMarkEntry entry = new UpdateCarMarkEntry();
                    entry.setDeleteLabelIds(list);
                    mCarMarkViewModel.updateCarMarks(entry, CarMarkViewModel.UpdateCarMarkType.DELETE_LABEL);
                }

                @Override
                public void clear() {
                    mCarMarkCardListDialog.dismiss();
                }
            });
        }
        mCarMarkCardListDialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_library;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The view and theme helper are set up before super.onViewCreated, then view models, month
        // names, shared records and cached filters are loaded before any view is built, because
        // initToolBar and the first requests read them.
        mContentView = view;
        viewHolder = ThemeLibraryViewBase.Companion.create();
        viewHolder.onCreate(requireContext(), mContentView);
        super.onViewCreated(view, savedInstanceState);
        cameraViewModel = ViewModelHelper.get(CameraViewModel.class, this);
        mCarMarkViewModel = ViewModelHelper.get(CarMarkViewModel.class, this);
        MONTHS = getResources().getStringArray(R.array.month_string_array);
        // Reuses the static list instead of a new one, so records already loaded survive a view
        // rebuild.
        this.records = LibraryRecordCache.getRecords();
        allFilters = new ArrayList<>();
        schemeDataMap = new HashMap<>();
        // Restores the filters chosen before the view was rebuilt; null (nothing cached yet)
        // becomes an empty list so later isEmpty checks are safe.
        ArrayList<MultiItemFilterDevice> selectedFilter = (ArrayList<MultiItemFilterDevice>) CacheMemoryUtils.getInstance()
                .get("FILTER_CONDITION");
        if (selectedFilter == null) selectedFilter = new ArrayList<>();
        this.selectedFilter = selectedFilter;
        // Last list mode stored in preferences: 0 requests recordings, 1 requests events (see
        // getRecordsByFilter).
        mode=SharePreManager.getInstance(getActivity()).getLibraryMode();

        java.util.Calendar now = java.util.Calendar.getInstance();
        // java.util.Calendar months are 0-based, so one is added to get the 1-based month the
        // calendar library and MONTHS indexing expect.
        currSelectMonth= now.get(java.util.Calendar.MONTH)+1;
        thisDay = now.get(java.util.Calendar.DAY_OF_MONTH);
        currSelectYear = now.get(java.util.Calendar.YEAR);

        // Order matters: the toolbar needs MONTHS and mode, initView creates calendarView, and
        // both first requests read the calendar's selected day.
        initToolBar(view);
        initView(view);
        getCurrMonthLibraryStatue();
        refreshRecordsWithoutAnim();

    }

    private TimeZoneReceiver timeZoneReceiver;
    private void addListener() {
        // Recomputes today and reloads when the device time zone changes, since day boundaries in
        // seconds shift with it.
        timeZoneReceiver = new TimeZoneReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                onTimeZoneChanged();
            }
        };
        // Registered only with a live context; onDestroyView unregisters it the same way.
        if (getContext() != null)getContext().registerReceiver(timeZoneReceiver,new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED));
        // Home screen can post a device on FILTER_RECORD; the list is then filtered to that single
        // device. Unregistered with all RxBus subscriptions in onDestroyView.
        RxBus.getDefault().subscribe(this, "FILTER_RECORD", new RxBus.Callback<DeviceBean>() {
            @Override
            public void onEvent(DeviceBean o) {
                if (o != null) {
                    showFilterResultFromHome(o);
                }
            }
        });

        // Receives the device list after cameraViewModel.listDevice() and rebuilds allFilters:
        // fixed tag items, restored selections, then one item per device.
        cameraViewModel.getListDeviceLiveData().observe(getViewLifecycleOwner(), pair -> {
            // Updates arriving while the view is not resumed are dropped; onVisible and
            // onVisibleFragmentResume request the list again later.
            if (getViewLifecycleOwner().getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) return;
            Integer state = pair.first;
            AllDeviceResponse allDeviceResponse = pair.second;
            // States 1 and 2 carry no usable list and leave allFilters unchanged; other states
            // read allDeviceResponse.getData().getList().
            if (state==2||state==1)return;
            // Starts from fresh fixed items each time, so selections are reapplied from
            // selectedFilter below rather than kept on old objects.
            allFilters.clear();
            allFilters.addAll(getOtherItems());
            List<DeviceBean> deviceBeans = allDeviceResponse.getData().getList();

            //根据缓存重置allfilter
            List<String> devices = new ArrayList<>();
            // Device filters with a zone (no DeviceBean attached) are kept as they are;
            // whole-device filters are remembered by serial number so the matching new device item
            // is created selected. Non-device filters reselect their equal item in allFilters,
            // relying on MultiItemFilterDevice equality.
            if (!selectedFilter.isEmpty()) {
                for (MultiItemFilterDevice item : selectedFilter) {
                    FilterItemBean filterItemBean = (FilterItemBean) item.getData();
                    if (filterItemBean.getFilterType() == FilterType.DEVICE) {

                        ZoneBean zoneBean = (ZoneBean) filterItemBean.getData();
                        if (zoneBean.getDeviceBean() == null) {
                            allFilters.add(item);
                        } else
                            devices.add(zoneBean.getSerialNumber());
                    } else {

                        if (allFilters.contains(item)) {
                            allFilters.get(allFilters.indexOf(item)).setSelected(true);
                        }
                    }
                }
            }
            // Each device goes in at size minus the fixed item count, ahead of the fixed tag
            // items. With 10 fixed items and no zone items, the first device lands at index 0
            // (size 10 − 10) and the second at index 1 (size 11 − 10), keeping server order.
            for (DeviceBean deviceBean : deviceBeans) {
                MultiItemFilterDevice deviceBeanMultiItemFilterDevice = createFilterDevice(deviceBean, devices.contains(deviceBean.getSerialNumber()));
                allFilters.add(allFilters.size() - getOtherItems().size(), deviceBeanMultiItemFilterDevice);
            }
            LogUtils.d("d","afilter========getListDeviceLiveData:"+selectedFilter.size()+"");
            // The chips show selectedFilter, not allFilters; allFilters is what FilterActivity
            // receives.
            filterAdapter.setNewData(selectedFilter);
            setFilterRecyclerViewVisibility();
        });


        // This observer is bound to the view's lifecycle, so a recreated view does not add a second
        // one. While a notification open is pending, showing the dialog is left to onVisible.
        mCarMarkViewModel.getMUnPushLabel().observe(getViewLifecycleOwner(), new Observer<Pair<RxViewModel.State, ArrayList<CarMarkLabel>>>() {
            @Override
            public void onChanged(Pair<RxViewModel.State, ArrayList<CarMarkLabel>> listPair) {
                // Only a successful result with at least one label is kept; an empty success or a
                // failure leaves the stored labels as they were.
                if (listPair.first == RxViewModel.State.SUCCESS) {
                    if (listPair.second != null && listPair.second.size() > 0) {
                        LogUtils.d(TAG, "mCarMarkViewModel========getMUnPushLabel===onChanged" + listPair.second.size());
                        mCarMarkLabelArrayList = listPair.second;
                        // While a notification open is pending the dialog waits for onVisible,
                        // which shows it and clears the flag.
                        if (!mClickNotifyPush) showCarMarkCardDialog();
                    } else {
                        LogUtils.d(TAG, "mCarMarkViewModel========getMUnPushLabel===onChanged====nodata");
                    }
                }
            }
        });
    }

    /**
     * Returns early until both adapters exist, since a time-zone change can arrive before initView
     * finishes. Resets the selected month to today's, rebuilds the calendar, then reloads markers
     * and the list for the new day bounds.
     */
    private void onTimeZoneChanged() {
        if (recordAdapter == null|| filterAdapter == null) return;
        LogUtils.e("onTimeZoneChanged");
        java.util.Calendar now = java.util.Calendar.getInstance();
        currSelectMonth= now.get(java.util.Calendar.MONTH)+1;
        thisDay = now.get(java.util.Calendar.DAY_OF_MONTH);
        currSelectYear = now.get(java.util.Calendar.YEAR);
        viewHolder.resetToolbarTitle(MONTHS[currSelectMonth-1]);

        // Listeners are detached here and reattached at the end of initCalenderView, which also
        // resets the range to today.
        calendarView.setOnCalendarSelectListener(null);
        calendarView.setOnMonthChangeListener(null);
        calendarView.setOnYearChangeListener(null);
        calendarView.setOnWeekChangeListener(null);
        calendarView.setOnViewChangeListener(null);
        calendarView.setOnCalendarInterceptListener(null);
        calendarView.setOnYearViewChangeListener(null);
        calendarView.setOnCalendarRangeSelectListener(null);

        initCalenderView(mContentView);

        getCurrMonthLibraryStatue();
        refreshRecordsWithoutAnim();
    }


    private Map<String, Calendar> schemeDataMap;

    /**
     * Converts a java.util.Calendar (0-based month) to the calendar library's Calendar (1-based
     * month) and attaches an empty Scheme, which is what makes the day show as having content.
     */
    private Calendar getSchemeCalendar(java.util.Calendar calendar) {
        Calendar result = new Calendar();
        result.setYear(calendar.get(java.util.Calendar.YEAR));
        result.setMonth(calendar.get(java.util.Calendar.MONTH) + 1);
        result.setDay(calendar.get(java.util.Calendar.DAY_OF_MONTH));
        result.addScheme(new Calendar.Scheme());
        return result;
    }

    /**
     * Returns, in epoch seconds, the Saturday of the week holding the given month's last day, at
     * 00:00 local time. DAY_OF_WEEK runs Sunday = 1 to Saturday = 7, so a last day on Wednesday
     * (4) moves forward 3 days, and a last day already on Saturday moves 0.
     */
    public long getNextMonthLastDayOfFirstWeek(java.util.Calendar calendar) {
        // 获取当前月最后一天
        int lastDay = calendar.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);

        // 获取当前年、月
        int year = calendar.get(java.util.Calendar.YEAR);
        int month = calendar.get(java.util.Calendar.MONTH);

        // 创建一个 Calendar 对象，设置为当前月最后一天
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.set(year, month, lastDay, 0, 0, 0);

        // 将当前月最后一天后移直到星期六
        int dayOfWeek = cal.get(java.util.Calendar.DAY_OF_WEEK);
        // Pairs with setWeekStarWithSun in initCalenderView, so the range ends on the last cell of
        // a Sunday-first week row.
        cal.add(java.util.Calendar.DAY_OF_MONTH, 7 - dayOfWeek);

        return cal.getTime().getTime() / 1000;
    }

    /**
     * Returns, in epoch seconds, the Sunday that starts the week holding the given month's first
     * day, at 00:00 local time.
     */
    public long getPreviousMonthFirstDayOfLastWeek(java.util.Calendar calendar) {
        // 获取当前月第一天
        int firstDay = calendar.getActualMinimum(java.util.Calendar.DAY_OF_MONTH);

        // 获取当前年、月
        int year = calendar.get(java.util.Calendar.YEAR);
        int month = calendar.get(java.util.Calendar.MONTH);

        // 创建一个 Calendar 对象，设置为当前月第一天
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.set(year, month, firstDay, 0, 0, 0);

        // 将当前月第一天前移直到星期天
        LogUtils.e("timeStartThisMonth", "" + cal.getTime().getTime() / 1000);
        int dayOfWeek = cal.get(java.util.Calendar.DAY_OF_WEEK);
        // Moves back DAY_OF_WEEK − 1 days: a first day on Tuesday (3) moves back 2 to Sunday, and
        // a first day on Sunday (1) stays.
        cal.add(java.util.Calendar.DAY_OF_MONTH, -(dayOfWeek - 1));

        return cal.getTime().getTime() / 1000;
    }

    /**
     * addListener runs last because its observers and receivers touch filterAdapter, calendarView
     * and recordAdapter created by the three calls before it.
     */
    private void initView(View view) {
        initFilterRecycleView(view);
        initCalenderView(view);
        initRecordRecyclerView(view);
        addListener();
    }

    /**
     * The one list request that may still be running; each new list request, a date click and
     * onDestroyView unsubscribe it so a stale response cannot overwrite the current list.
     */
    private Subscription getRecordSub;

    /**
     * Fetches the days that have content in the given range and replaces every calendar marker
     * with them. Errors are only printed, so markers from the previous fetch stay on screen.
     */
    private void getLibraryStatue(FilterEntry libraryStatusEntry) {

        ApiClient.getInstance().getLibraryStatus(libraryStatusEntry, new HttpSubscriber<LibraryStatusResponse>() {
            @Override
            public void doOnError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void doOnNext(LibraryStatusResponse response) {
                if (response.getResult() < 0) return;
                if (response.getData() == null) return;
                List<LibraryStatusResponse.DataBean.ListBean> list = response.getData().getList();

                // Cleared before refilling, so days that no longer have content lose their marker.
                schemeDataMap.clear();

                for (int i = 0; i < list.size(); i++) {
                    long dateTimestamp = list.get(i).getDateTimestamp();
                    // The end is one day (86,400 seconds) after the day's timestamp; only the
                    // start is read when building the marker.
                    addOrReplaceOneScheme(new long[]{dateTimestamp, dateTimestamp + 24 * 60 * 60});
                }
                calendarView.setSchemeDate(schemeDataMap);
            }
        });
    }

    /**
     * Adds the marker for the day holding startEnd[0] (seconds). The map is keyed by the library
     * Calendar's string form, so adding a day already present replaces it instead of duplicating.
     */
    private void addOrReplaceOneScheme(long[] startEnd) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(startEnd[0] * 1000);
        Calendar calendar1 = getSchemeCalendar(calendar);
        schemeDataMap.put(calendar1.toString(), calendar1);
    }

    /**
     * Removes the marker for the day holding startEnd[0], used when that day's list comes back
     * empty.
     */
    private void removeOneScheme(long[] startEnd) {
        java.util.Calendar start1 = java.util.Calendar.getInstance();
        start1.setTimeInMillis(startEnd[0] * 1000);
        Calendar calendar = getSchemeCalendar(start1);
        schemeDataMap.remove(calendar.toString());
    }

    /**
     * Sets up the horizontal chip row that shows selectedFilter; tapping a chip's close icon
     * removes that filter and reloads the day.
     */
    private void initFilterRecycleView(View view) {
        refreshableFilterView = view.findViewById(R.id.rv_filter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        refreshableFilterView.getRefreshableView().setLayoutManager(layoutManager);
        filterAdapter = new RvFilterAdapter(R.layout.item_filter, selectedFilter);
        filterAdapter.setOnItemChildClickListener((adapter, view1, position) -> {
            if (view1.getId() == R.id.iv_close) {
                // Chips cannot be removed while the list is in manager mode; an empty selection
                // also ignores the click.
                if (filterAdapter.isManagerMode()) {
                    return;
                }
                if (selectedFilter.size() == 0) {
                    return;
                }
                // Clears the selected state on both the chip and its equal item in allFilters, and
                // on the ZoneBean for device filters, so FilterActivity reopens with it unchecked.
                MultiItemFilterDevice remove = selectedFilter.get(position);
                if (allFilters.contains(remove)) {
                    MultiItemFilterDevice filterDevice = allFilters.get(allFilters.indexOf(remove));
                    filterDevice.setSelected(false);
                    FilterItemBean content = (FilterItemBean) remove.getData();
                    if (content.getFilterType() == FilterType.DEVICE) {
                        ((ZoneBean) content.getData()).setIsSelect(false);
                    }
                }
                remove.setSelected(false);
                // The adapter's data is the selectedFilter list passed in, so this removal also
                // updates selectedFilter before it is cached.
                adapter.getData().remove(position);

                cacheSelectedFilters();

                filterAdapter.notifyItemRemoved(position);
                setFilterRecyclerViewVisibility();
                // Reloads page 0 for the selected day and the month markers, since both depend on
                // the filters.
                getRecordsByFilter(0, pageSize, getSelectDateTimestamp());
                getCurrMonthLibraryStatue();
            }
        });
        refreshableFilterView.getRefreshableView().setAdapter(filterAdapter);
        setFilterRecyclerViewVisibility();
    }


    /**
     * Stores the live selectedFilter list under FILTER_CONDITION, which onViewCreated reads back
     * after a view rebuild.
     */
    private void cacheSelectedFilters() {
        CacheMemoryUtils.getInstance().put("FILTER_CONDITION", selectedFilter);
    }


    private CustomerLoadMoreView loadMoreView;

    /**
     * Sets up the record list over the shared records list with an empty/error page,
     * pull-to-refresh and paged loading of pageSize items.
     */
    private void initRecordRecyclerView(View view) {
        refreshableRecordRecyclerView = view.findViewById(R.id.rv_record);
        recordRecycleView = refreshableRecordRecyclerView.getRefreshableView();
        viewHolder.setLibraryMainRecordStyle(recordRecycleView);
        recordAdapter = new RvRecordAdapter(records,viewHolder);
        // Lets a header, such as the first-run sample row, show together with the empty view.
        recordAdapter.setHeaderAndEmpty(true);
        recordAdapter.setMode(mode);
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_record_empty_page, ((ViewGroup) view), false);
        ivErrorIcon = emptyView.findViewById(R.id.iv_error_icon);
        tvErrorTips = emptyView.findViewById(R.id.tv_error_tips);
        llErrorRetry = (ViewGroup) emptyView.findViewById(R.id.ll_error_retry);

        // Tapping the error page retries with the refresh animation, which reloads page 0.
        llErrorRetry.setOnClickListener(v -> refreshRecordWithAnim());
        // The empty page starts with the no-network icon and text if the device is offline at
        // setup, otherwise the no-records ones; responses and errors update it later.
        ivErrorIcon.setImageResource(NetworkUtil.isConnected(MyApp.getInstance().getApplicationContext()) ? R.mipmap.error_record_list_empty : R.mipmap.error_network_unavailable);
        tvErrorTips.setText(NetworkUtil.isConnected(MyApp.getInstance().getApplicationContext()) ? R.string.nodata_libary_tip : R.string.error_no_net);
        recordAdapter.setEmptyView(emptyView);
        recordRecycleView.setAdapter(recordAdapter);
        recordAdapter.setUpFetchEnable(true);
        recordAdapter.setShowCheckbox(false);
        recordAdapter.setOnItemClickListener(this);
        recordAdapter.setEnableLoadMore(true);
        recordRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NotNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 1 is SCROLL_STATE_DRAGGING: when the user starts dragging and the
                // load-more end footer is gone, the adapter is reset to records.
                if (newState == 1 && loadMoreView.isLoadEndMoreGone()) {
                    recordAdapter.setNewData(records);
                }
            }
        });
        loadMoreView = new CustomerLoadMoreView();
        recordAdapter.setLoadMoreView(loadMoreView);
        refreshableRecordRecyclerView.getLoadingLayoutProxy().setRefreshingLabel(null);
        // A pull-to-refresh, or setRefreshing(true) from refreshRecordWithAnim, reloads from page
        // 0.
        refreshableRecordRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                refreshRecordsWithoutAnim();
            }
        });

        // Another screen can ask for the next page on PLAY_LOAD_MORE; it uses the same page range
        // as the adapter's load-more listener.
        RxBus.getDefault().subscribe(this, "PLAY_LOAD_MORE", new RxBus.Callback<Object>() {
            @Override
            public void onEvent(Object o) {
                if (!ignoreLoadMoreWhenDateChange){
                    LogUtils.d(TAG, "PLAY_LOAD_MORE----------");
                    getRecordsByFilter((currPage+ 1) * pageSize, (currPage + 2) * pageSize,getSelectDateTimestamp());
                }
            }
        });

        // Requests the next page after currPage: with currPage 0 and pageSize 20 it asks for items
        // 20 to 40, and the response sets currPage to (40 − 1) / 20 = 1.
        requestLoadMoreListener =  new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (!ignoreLoadMoreWhenDateChange){
                    getRecordsByFilter((currPage+ 1) * pageSize, (currPage + 2) * pageSize,getSelectDateTimestamp());
                }

            }
        };
        recordAdapter.setOnLoadMoreListener(requestLoadMoreListener, recordRecycleView);
        // Turns load-more off while the first page does not fill the screen, so a short list does
        // not request a second page at once.
        recordAdapter.disableLoadMoreIfNotFullPage();
        recordAdapter.setOnItemChildClickListener(this);
    }

    /**
     * Rebuilds selectedFilter from the checked items in allFilters, in allFilters order, and
     * caches it.
     */
    private void getSelectedFilters() {
        selectedFilter.clear();
        for (MultiItemFilterDevice item : allFilters) {
            if (item.isSelected()) selectedFilter.add(item);
        }
        cacheSelectedFilters();
    }

    /**
     * The result arrives through the getListDeviceLiveData observer in addListener, which rebuilds
     * allFilters.
     */
    private void getAllFilters() {
        cameraViewModel.listDevice();
    }

    private void setFilterRecyclerViewVisibility() {
        if (selectedFilter.isEmpty()) refreshableFilterView.setVisibility(View.GONE);
        else refreshableFilterView.setVisibility(View.VISIBLE);
    }


    private Runnable refreshRecordAnimRunnable;

    /**
     * Returns [start, end) in epoch seconds for the selected calendar day: local 00:00 of that day
     * and 86,400 seconds later. calendarView must exist, so this cannot run before
     * initCalenderView.
     */
    private long[] getSelectDateTimestamp() {
        long[] result = new long[2];
        Calendar selectedCalendar = calendarView.getSelectedCalendar();
        java.util.Calendar start = java.util.Calendar.getInstance();
        start.set(selectedCalendar.getYear(), selectedCalendar.getMonth() - 1, selectedCalendar.getDay(), 0, 0, 0);
        result[0] = start.getTime().getTime() / 1000;
        result[1] = result[0] + 24 * 60 * 60;
        return result;
    }

    /**
     * Reloads with the pull-to-refresh spinner. A pending post is removed first, so rapid calls
     * leave a single run. The runnable cancels the request in flight, then setRefreshing(true)
     * makes the view report a refresh to the listener, which calls refreshRecordsWithoutAnim.
     * Posting defers this until the view can show the spinner.
     */
    private void refreshRecordWithAnim() {

        if (refreshRecordAnimRunnable != null)
            refreshableRecordRecyclerView.removeCallbacks(refreshRecordAnimRunnable);
        refreshableRecordRecyclerView.onRefreshCompleteNoAnim();
        refreshRecordAnimRunnable = new Runnable() {
            @Override
            public void run() {
                if (getRecordSub!=null)getRecordSub.unsubscribe();

                refreshableRecordRecyclerView.setRefreshing(true);
            }
        };
        refreshableRecordRecyclerView.post(refreshRecordAnimRunnable);
    }

    /**
     * Resets paging and requests the first pageSize items for the selected day; from = 0 marks the
     * request as a refresh.
     */
    private void refreshRecordsWithoutAnim() {
        currPage = 0;
        getRecordsByFilter(0, pageSize,getSelectDateTimestamp());
    }

    /**
     * Ends the spinner for a refresh or the load-more footer for a page load; does nothing if the
     * list was never set up.
     */
    protected void onHttpResponse(boolean isRefresh) {
        if (recordAdapter == null) {

            return;
        }
        if (isRefresh) refreshableRecordRecyclerView.onRefreshComplete();
        else recordAdapter.loadMoreComplete();
    }


    private int currPage = 0;
    private int pageSize = 20;

    /**
     * Applies a successful page. from here is the request's 'to' value, so currPage becomes the
     * index of the page just loaded, and m sets the adapter's display mode.
     */
    protected void onHttpResponseData(List<RecordBean> recordBeanList, int from, boolean isRefresh, long[] startEnd,int m) {
            // With pageSize 20, to = 20 gives (19) / 20 = 0 and to = 40 gives 39 / 20 = 1.
            int page = (from - 1) / pageSize;
            currPage = page;
            recordAdapter.setMode(m);
            // A refresh replaces the shared list in place, so LibraryRecordCache still holds the
            // same object; a page load appends.
            if (isRefresh) {
                records.clear();
                records.addAll(recordBeanList);
                recordAdapter.setNewData(records);
                recordAdapter.notifyDataSetChanged();
            } else {
                recordAdapter.addData(recordBeanList);
                recordAdapter.notifyDataSetChanged();
                recordAdapter.setEnableLoadMore(recordBeanList.size()>= pageSize);
            }

            // The day's marker follows the result: any loaded records add or keep it, an empty
            // list removes it and shows the no-records page.
            if (!records.isEmpty()){
                addOrReplaceOneScheme(startEnd);
                calendarView.setSchemeDate(schemeDataMap);
            }else {
                removeOneScheme(startEnd);
                calendarView.setSchemeDate(schemeDataMap);
                tvErrorTips.setText(R.string.nodata_libary_tip);
                // The retry link on the empty page is visible only when the selected day is today.
                llErrorRetry.setVisibility(selectCalendar.isCurrentDay() ? View.VISIBLE : View.INVISIBLE);
                ivErrorIcon.setImageResource(R.mipmap.error_record_list_empty);
            }
            // A page shorter than pageSize is taken as the last one and stops further load-more; a
            // full page keeps it on.
            recordAdapter.setEnableLoadMore(recordBeanList.size()>= pageSize);
    }

    /**
     * Finds the calendar views, limits the range to today, makes weeks start on Sunday to match
     * the marker range in getCurrMonthLibraryStatue, and attaches this fragment to every listener.
     * Also used to rebuild after a time-zone change.
     */
    private void initCalenderView(View view) {
        calendarView =  view.findViewById(R.id.calendarView);
        calendarLayout = view.findViewById(R.id.calendarLayout);
        // Must come before reading the selected calendar, so the selection already falls inside
        // the range.
        setCalendarRange();

        calendarView.setWeekStarWithSun();

        selectCalendar = calendarView.getSelectedCalendar();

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
     * Limits selection to the fixed start day through today (month converted to 1-based) and keeps
     * single-day selection. Called again from onResume so the range end follows the current day.
     */
    private void setCalendarRange() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        int month = now.get(java.util.Calendar.MONTH) + 1;
        int day = now.get(java.util.Calendar.DAY_OF_MONTH);
        int year = now.get(java.util.Calendar.YEAR);
        calendarView.setRange(2018, 12, 2, year, month, day);
        LogUtils.e("calendarViewRange", year + "::" + month + "::" + day);
        calendarView.setSelectSingleMode();
    }


    private Calendar selectCalendar;

    /**
     * Binds the mode switch and the themed toolbar. MONTHS and mode must already be set, because
     * the switch state and the first title come from them.
     */
    private void initToolBar(View view) {

        imageView_mode = view.findViewById(R.id.switch_item);
        switch_mode = view.findViewById(R.id.switch_mode);
        switch_mode.setSwitchCheck(mode==1?true:false);
        // Persists the chosen mode (1 when checked, 0 otherwise) and reloads, since the two modes
        // call different endpoints.
        imageView_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mode=1;
                    SharePreManager.getInstance(getActivity()).setLibraryMode(1);
                    refreshRecordWithAnim();
                } else {
                    mode=0;
                    SharePreManager.getInstance(getActivity()).setLibraryMode(0);
                    refreshRecordWithAnim();
                }
            }
        });
        viewHolder.initToolbarAndAttachToRoot((ViewGroup) view.findViewById(R.id.toolbar_container),
                new ThemeLibraryViewBase.ToolbarListener() {
                    @Override
                    public void onFilterClick(@NotNull View v) {
                        // FilterActivity receives allFilters and, with request code 1, returns the
                        // edited list to onActivityResult.
                        Intent intent = new Intent(getContext(), FilterActivity.class);
                        intent.putExtra("EXTRA_FILTER_LIST", allFilters);
                        startActivityForResult(intent, 1);
                    }

                    @Override
                    public void onTitleDoubleClick(@NotNull View v) {
                        // A double tap on the title jumps the calendar back to today.
                        calendarView.scrollToCurrent(true);
                    }

                    @Override
                    public void onTitleSingleClick(@NotNull View v) {
                        // A single tap on the title toggles between the expanded month view and
                        // the collapsed week view.
                        if (!calendarLayout.isExpand())
                            calendarLayout.expand();
                        else
                            calendarLayout.shrink();
                    }

                    @Override
                    public void onSelectAll(@NotNull View v, boolean change) {
                        if (change) {
                            for (RecordBean recordBean : records) {
                                recordBean.setSelect(true);
                                recordAdapter.notifyDataSetChanged();
                            }
                        } else {
                            for (RecordBean recordBean : records) {
                                recordBean.setSelect(false);
                                recordAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onDoneClick(@NotNull View v) {
                        isManagerMode = false;
                        setEditPanel(false);
                        if (calendarView != null) {
                            calendarView.setWeekViewScrollable(true);
                            calendarView.setSelectable(true);
                            calendarView.setAlpha(1f);
                            calendarView.setSelectable(true);
                        }
                        if (recordAdapter != null) {
                            recordAdapter.setShowCheckbox(false);
                            recordAdapter.notifyDataSetChanged();
                        }
                        for (RecordBean recordBean : records) {
                            recordBean.setSelect(false);
                        }
                        refreshableFilterView.getRefreshableView().setAlpha(1);
                        filterAdapter.setManagerMode(false);


                    }

                    @NotNull
                    @Override
                    public String onManagerModeChange(boolean isSelectModeOn) {
                        isManagerMode = true;
                        refreshableFilterView.getRefreshableView().setAlpha(0.4f);
                        filterAdapter.setManagerMode(true);
                        calendarLayout.shrink();
                        calendarView.setWeekViewScrollable(false);
                        calendarView.setAlpha(0.4f);
                        calendarView.setSelectable(false);
                        recordAdapter.setShowCheckbox(true);
                        recordAdapter.notifyDataSetChanged();
                        setEditPanel(true);
                        return calendarView.getSelectedCalendar().getDay() + "";
                    }
                }, MONTHS[currSelectMonth - 1]);
    }

    private boolean isManagerMode;
    /**
     * Assumes the host activity is HomeActivity; the panel content argument is passed as null.
     */
    private void setEditPanel(boolean isSelectModeOn) {
        ((HomeActivity) getActivity()).setEditPanel(isSelectModeOn, null);
    }

    @Override
    public void onYearChange(int year) {
        LogUtils.e("onYearChange", year);
        currSelectYear = year;
    }

    @Override
    public void onMonthChange(int year, int month) {
        currSelectYear = year;
        currSelectMonth = month;
        LogUtils.e("onMonthChange", year, month);
        viewHolder.resetToolbarTitle(MONTHS[month - 1]);
        getCurrMonthLibraryStatue();
    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        if (!isClick) return;
        if (getRecordSub!=null)getRecordSub.unsubscribe();
        LogUtils.e("onCalendarSelect", calendar);
        currSelectMonth = calendar.getMonth();
        //切换日期时结束正在进行的加载更多，避免重复请求
        if (recordAdapter!=null&&recordAdapter.isLoading() ) {
            recordAdapter.loadMoreComplete();
            ignoreLoadMoreWhenDateChange = true;
        }
        if (refreshableRecordRecyclerView!=null&&refreshableRecordRecyclerView.isRefreshing()){
            refreshableRecordRecyclerView.onRefreshCompleteNoAnim();
        }

        recordRecycleView.stopScroll();
        // Stored before the reload so the empty-page check in onHttpResponseData reads the new
        // day.
        selectCalendar = calendar;
        refreshRecordWithAnim();
    }


    @Override
    public void onViewChange(boolean isMonthView) {
        calendarLayout.setGestureMode(isMonthView ? 0 : 2);
        if (!isManagerMode) {
            Drawable drawableUp = AppCompatResources.getDrawable(calendarLayout.getContext(), isMonthView ? R.mipmap.tnav_arrow_up : R.mipmap.tnav_arrow_down);
            viewHolder.resetToolbarTitle(null, drawableUp);
        }
    }

    @Override
    public void onYearViewChange(boolean isClose) {
        Log.e("onYearViewChange", "年视图 -- " + (isClose ? "关闭" : "打开"));
    }

    @Override
    public boolean onCalendarIntercept(Calendar calendar) {
        return false;
    }

    @Override
    public void onCalendarInterceptClick(Calendar calendar, boolean isClick) {
    }

    @Override
    public void onCalendarSelectOutOfRange(Calendar calendar) {
        LogUtils.e("onCalendarSelectOutOfRange", calendar);
    }

    @Override
    public void onSelectOutOfRange(Calendar calendar, boolean isOutOfMinRange) {
        LogUtils.e("onSelectOutOfRange", calendar, isOutOfMinRange);
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }

    @Override
    public void onCalendarRangeSelect(Calendar calendar, boolean isEnd) {
        LogUtils.e("onCalendarRangeSelect", calendar, isEnd);
    }

    @Override
    public void onWeekChange(List<Calendar> weekCalendars) {
    }

    @Override
    public void onNetworkAvailable() {
        super.onNetworkAvailable();
        for (MultiItemFilterDevice i : allFilters) {

        }
        if (calendarView != null) getCurrMonthLibraryStatue();
        if (allFilters == null || (allFilters != null && allFilters.size() <= getOtherItems().size())) getAllFilters();
    }

    /**
     * Asks for days with content from the Sunday before the month's first week to the end of the
     * Saturday after its last week. The end adds one day (86,400 seconds) so the whole Saturday is
     * included. No paging bounds are set.
     */
    private void getCurrMonthLibraryStatue() {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.set(currSelectYear, currSelectMonth - 1, 1);
        long start = getPreviousMonthFirstDayOfLastWeek(calendar);
        long end = getNextMonthLastDayOfFirstWeek(calendar) + 60 * 60 * 24;
        FilterEntry libraryStatusEntry = getFilterEntry(null,null, new long[]{start, end});
        getLibraryStatue(libraryStatusEntry);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            // The returned list replaces allFilters, and selectedFilter is rebuilt from its
            // checked items, cached and shown before both reloads.
            allFilters = (ArrayList<MultiItemFilterDevice>) data.getSerializableExtra("EXTRA_FILTER_LIST");
            getSelectedFilters();
            filterAdapter.setNewData(selectedFilter);
            filterAdapter.notifyDataSetChanged();
            setFilterRecyclerViewVisibility();
            getCurrMonthLibraryStatue();
            refreshRecordWithAnim();
        } else if (resultCode == Activity.RESULT_OK && requestCode == 4) {
            // Scrolls the list so the item the player ended on is at the top; a missing extra
            // gives −1 and nothing happens.
            int position = data.getIntExtra("CURRENT_POSITION", -1);
            if (position >= 0) {
                RecyclerView.LayoutManager lm = recordRecycleView.getLayoutManager();
                if (lm instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, 0);
                    if (recordAdapter != null) recordAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Replaces all filters with one selected whole-device filter for the given device and reloads.
     * Skipped while the fragment is not added or before the chip row exists.
     */
    public void showFilterResultFromHome(DeviceBean deviceBean) {
        if (isAdded() && filterAdapter != null) {
            selectedFilter.clear();
            selectedFilter.add(createFilterDevice(deviceBean, true));
            LogUtils.d("d","afilter========showFilterResultFromHome"+selectedFilter.size()+"");
            filterAdapter.setNewData(selectedFilter);
            filterAdapter.notifyDataSetChanged();
            setFilterRecyclerViewVisibility();
            refreshRecordsWithoutAnim();
            getCurrMonthLibraryStatue();
        }
    }


    /**
     * Builds a whole-device filter item: a ZoneBean with the whole-screen name, no zone id set
     * here, and the device attached, wrapped as item type 2 with the DEVICE filter type.
     */
    private MultiItemFilterDevice createFilterDevice(DeviceBean deviceBean, boolean isSelected) {
        ZoneBean zoneBean = new ZoneBean();
        zoneBean.setZoneName(getString(R.string.all_screen));
        zoneBean.setSerialNumber(deviceBean.getSerialNumber());
        zoneBean.setDeviceBean(deviceBean);
        zoneBean.setIsSelect(isSelected);
        zoneBean.setDeviceName(deviceBean.getDeviceName());
        MultiItemFilterDevice deviceBeanMultiItemFilterDevice = new MultiItemFilterDevice(2, new FilterItemBean<>(FilterType.DEVICE, zoneBean, R.mipmap.library_filter_record, 0));
        deviceBeanMultiItemFilterDevice.setSelected(isSelected);
        return deviceBeanMultiItemFilterDevice;
    }

    /**
     * Builds new instances of the ten fixed non-device filters on each call: two flags (missed,
     * marked) and eight detection tags. The tag strings become request tags in getFilterEntry.
     * addListener uses this list's size to place device items ahead of these.
     */
    private List<MultiItemFilterDevice> getOtherItems() {
        List<MultiItemFilterDevice> filterDevices = new ArrayList<>();
        filterDevices.add(new MultiItemFilterDevice(2, new FilterItemBean<>(FilterType.OTHER, getString(R.string.missed), R.mipmap.library_missing, R.string.missed)));
        filterDevices.add(new MultiItemFilterDevice(2, new FilterItemBean<>(FilterType.OTHER, getString(R.string.marked_success), R.mipmap.library_marked, R.string.marked_success)));
        filterDevices.add(new MultiItemFilterDevice(2, new FilterItemBean<>(FilterType.VIDEO_TAG_CAR, getString(R.string.vehicle_approaching), "vehicle_enter", R.string.vehicle_approaching)));
        filterDevices.add(new MultiItemFilterDevice(2, new FilterItemBean<>(FilterType.VIDEO_TAG_CAR, getString(R.string.vehicle_leaving), "vehicle_out", R.string.vehicle_leaving)));
        filterDevices.add(new MultiItemFilterDevice(2, new FilterItemBean<>(FilterType.VIDEO_TAG_CAR, getString(R.string.vehicle_parked), "vehicle_held_up", R.string.vehicle_parked)));
        filterDevices.add(new MultiItemFilterDevice(2, new FilterItemBean<>(FilterType.VIDEO_TAG, getString(R.string.ai_pet), "pet", R.string.ai_pet)));
        filterDevices.add(new MultiItemFilterDevice(2, new FilterItemBean<>(FilterType.VIDEO_TAG, getString(R.string.notification_detection_people), "person", R.string.notification_detection_people)));
        filterDevices.add(new MultiItemFilterDevice(2, new FilterItemBean<>(FilterType.VIDEO_TAG_PACKAGE, getString(R.string.package_down), "package_drop_off", R.string.package_down)));
        filterDevices.add(new MultiItemFilterDevice(2, new FilterItemBean<>(FilterType.VIDEO_TAG_PACKAGE, getString(R.string.package_up), "package_pick_up", R.string.package_up)));
        filterDevices.add(new MultiItemFilterDevice(2, new FilterItemBean<>(FilterType.VIDEO_TAG_PACKAGE, getString(R.string.package_detained), "package_exist", R.string.package_detained)));
        return filterDevices;
    }


    private FilterEntry filterEntry;
    private FilterEntry eventfilterEntry;
    /**
     * Loads one page of the selected filters for startEnd. from == 0 means a refresh that replaces
     * the list; any other value appends. The previous request is cancelled first, so only the
     * latest response reaches the list.
     */
    private void getRecordsByFilter(Integer from, Integer to,long[] startEnd) {
        Log.i("TAG", "mode" + mode);
        // No request is made while the preference flag read by getIsFirstMode is set; onVisible
        // shows the guide in that case.
        if (SharePreManager.getInstance(getActivity()).getIsFirstMode())
        {
            return;
        }

        // A new request reenables load-more that a date click had suspended.
        ignoreLoadMoreWhenDateChange = false;
        final boolean isRefresh = from == 0;
        // Kept in a field because onItemClick passes it to the event player and more() builds
        // download queries from it.
        filterEntry = getFilterEntry(from,to,startEnd);
        if (getRecordSub!=null)getRecordSub.unsubscribe();

        // Mode 0 requests recordings and mode 1 requests events; both pass their mode to next so
        // the counts line matches.
        if (mode==0) {
            getRecordSub=ApiClient.getInstance().getRecordByFilter(filterEntry)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new HttpSubscriber<FilterResponse>() {
                        @Override
                        public void doOnError(Throwable e) {
                            onHttpError(1, isRefresh);
                        }

                        // Network loss and timeout are reported as type 0 (no network); returning
                        // true marks the case as handled here.
                        @Override
                        public boolean onNetworkException() {
                            onHttpError(0, isRefresh);
                            return true;
                        }

                        @Override
                        public boolean onTimeOut() {
                            onHttpError(0, isRefresh);
                            return true;
                        }

                        @Override
                        public void doOnNext(FilterResponse filterResponse) {
                           next(filterResponse,filterEntry,isRefresh,to,startEnd,0);
                        }

                    });
        }
        else {
            getRecordSub= ApiClient.getInstance().getEventRecordByFilter(filterEntry)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new HttpSubscriber<FilterResponse>() {
                        @Override
                        public void doOnError(Throwable e) {
                            onHttpError(1, isRefresh);
                        }

                        @Override
                        public boolean onNetworkException() {
                            onHttpError(0, isRefresh);
                            return true;
                        }

                        @Override
                        public boolean onTimeOut() {
                            onHttpError(0, isRefresh);
                            return true;
                        }

                        @Override
                        public void doOnNext(FilterResponse filterResponse) {
                            next(filterResponse,filterEntry,isRefresh,to,startEnd,1);
                        }

                    });
        }
    }

    //批量下载时收集的录像
    List<RecordBean> download= new ArrayList<>();
    /**
     * Handles a list response: finishes the spinner or footer, then applies the page only when the
     * result code is non-negative and data and list are present; otherwise it is treated as a type
     * 1 failure.
     */
    private void next(FilterResponse filterResponse,FilterEntry fEntry,boolean isRefresh,Integer to,long[] startEnd,int m){
        LogUtils.d("filterEntry_response", filterResponse.toString());
        onHttpResponse(isRefresh);
        if (filterResponse.getResult() >= 0 && filterResponse.getData() != null && filterResponse.getData().getList() != null) {
            // A fresh list closes the PIR counter dialog if open and posts EVENT_WINDOW_DISMISS
            // for other listeners.
            PirCounterDialogFragment dismissDialog = (PirCounterDialogFragment) getParentFragmentManager().findFragmentByTag("PirCounterDialogFragment");
            if (dismissDialog != null) {
                dismissDialog.dismiss();
            }
            RxBus.getDefault().post(new Object(), "EVENT_WINDOW_DISMISS");
            // The request's to value is passed as from; onHttpResponseData derives the page index
            // from it.
            onHttpResponseData(filterResponse.getData().getList(), to, isRefresh,startEnd,m);
            String tv = String.valueOf(filterResponse.getData().getTotal());
            String tv1 = String.valueOf(filterResponse.getData().getEventCount());
            String tv2 = String.valueOf(filterResponse.getData().getLibraryCount());
            // Mode 0 shows the total count in tv_tag2 when filters are set or tv_tag1 otherwise;
            // mode 1 shows event and library counts instead.
            if (m==0) {
                if (selectedFilter != null && selectedFilter.size() > 0) {
                    hasFileter();
                    ((TextView) mContentView.findViewById(R.id.tv_tag2)).setText(getSpan(getString(R.string.only_video4, tv), tv));
                }else {
                    noHasFileter();
                    ((TextView) mContentView.findViewById(R.id.tv_tag1)).setText(getSpan(getString(R.string.only_video4, tv), tv));
                }
                return;
            }
            showModeOneTag(tv1, tv2);

        } else onHttpError(1, isRefresh);
    }
    /**
     * Writes the event count and found-video count into the tag line matching whether filters are
     * set, each number bold and black.
     */
    private void showModeOneTag(String tv1,String tv2){
        final Locale locale = LanguageUtils.getSupportLocalBySaveLocal();
        String string="";
        // A space separates the two phrases except when the saved language is Chinese or Japanese.
        if (!(locale.getLanguage().equalsIgnoreCase(Locale.CHINA.getLanguage())||locale.getLanguage().equalsIgnoreCase(Locale.JAPAN.getLanguage()))){
            string=" ";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (selectedFilter != null && selectedFilter.size() > 0) {
            hasFileter();
            ((TextView) mContentView.findViewById(R.id.tv_tag2)).setText(builder.append(getSpan(getString(R.string.total_event2, tv1), tv1)).append(string).append(getSpan(getString(R.string.found_video2, tv2), tv2)));
        }else {
            noHasFileter();
            ((TextView) mContentView.findViewById(R.id.tv_tag1)).setText(builder.append(getSpan(getString(R.string.total_event2, tv1), tv1)).append(string).append(getSpan(getString(R.string.found_video2, tv2), tv2)));
        }
    }

    /**
     * Shows the unfiltered counts line and hides the filtered one; hasFileter does the reverse.
     */
    private void noHasFileter(){
        mContentView.findViewById(R.id.tv_tag1).setVisibility(View.VISIBLE);
        mContentView.findViewById(R.id.tv_tag2).setVisibility(View.GONE);
    }
    private void hasFileter(){
        mContentView.findViewById(R.id.tv_tag2).setVisibility(View.VISIBLE);
        mContentView.findViewById(R.id.tv_tag1).setVisibility(View.GONE);
    }

    /**
     * Bolds and colors black the first occurrence of bdname in name. For name "12 videos" and
     * bdname "12", the spans cover characters 0 to 2.
     */
    private SpannableString getSpan (String name,String bdname) {
        SpannableString spanableInfo  = new SpannableString(name);
        spanableInfo.setSpan(new StyleSpan(Typeface.BOLD),name.indexOf(bdname),name.indexOf(bdname)+bdname.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new ForegroundColorSpan(Color.BLACK),name.indexOf(bdname),name.indexOf(bdname)+bdname.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanableInfo;
    }

    private boolean isSelectedItem(MultiItemFilterDevice item) {
        return item.isSelected();
    }

    /**
     * Turns selectedFilter into a request. Device filters fill a serial-number-to-zone-ids map,
     * the two OTHER flags set missing or marked by their icon, and every other type adds its
     * detection string to tags. from, to and the day range are copied as given, and null from/to
     * leaves paging unset.
     */
    private FilterEntry getFilterEntry(Integer from, Integer to, long[] startEnd) {
        FilterEntry entry = new FilterEntry();
        List<String> serialNumbers = new ArrayList<>();
        List<String> tags = new ArrayList<>();
        HashMap<String, List<Integer>> serialNumberToActivityZone = new HashMap<>();
        for (MultiItemFilterDevice item : selectedFilter) {
            // Only type-2 items are filter entries; device items whose data is not a ZoneBean are
            // skipped too.
            if (item.getItemType() != 2) continue;
            FilterItemBean filterItemBean = (FilterItemBean) item.getData();
            if (filterItemBean.getFilterType() == FilterType.DEVICE && !(filterItemBean.getData() instanceof ZoneBean)) continue;
            FilterType filterType = filterItemBean.getFilterType();
            if (filterType == FilterType.DEVICE) {
                ZoneBean zoneBean = (ZoneBean) filterItemBean.getData();
                if (!serialNumbers.contains(zoneBean.getSerialNumber())) {
                    serialNumbers.add(zoneBean.getSerialNumber());
                }
                // Several filters for one device merge into one map entry. Zone id 0 is not added,
                // so a whole-device filter gives an empty list: ids 0 and 5 for device A give {A:
                // [5]}.
                if (serialNumberToActivityZone.get(zoneBean.getSerialNumber()) != null) {
                    if (zoneBean.getId() != 0) {
                        serialNumberToActivityZone.get(zoneBean.getSerialNumber()).add(zoneBean.getId());
                    }
                    continue;
                }
                List<Integer> zoneIds = new ArrayList<>();
                if (zoneBean.getId() != 0) {
                    zoneIds.add(zoneBean.getId());
                }
                serialNumberToActivityZone.put(zoneBean.getSerialNumber(), zoneIds);
                continue;
            }
            // OTHER items are told apart by icon resource: the missed icon sets missing = 1 and
            // the marked icon sets marked = 1.
            if (filterType == FilterType.OTHER) {
                int iconResId = filterItemBean.getIconResId();
                if (iconResId == R.mipmap.library_missing) {
                    entry.setMissing(1);
                } else if (iconResId == R.mipmap.library_marked) {
                    entry.setMarked(1);
                }
                continue;
            }
            // Car, package and generic tag items all contribute their detection string, e.g.
            // "person" or "vehicle_enter".
            tags.add(filterItemBean.detectionType);
        }
        if (!tags.isEmpty()) entry.setTags(tags);
        LogUtils.d(TAG, "toJson=======" + GsonUtils.toJson(serialNumberToActivityZone));
        entry.setSerialNumberToActivityZone(serialNumberToActivityZone);
        entry.setFrom(from);
        entry.setTo(to);
        entry.setStartTimestamp(startEnd[0]);
        entry.setEndTimestamp(startEnd[1]);
        return entry;
    }

    //type: 0 网络不可用或超时, 1 获取失败
    protected void onHttpError(int type, boolean isRefresh) {
        // Type 0 means no network or timeout, type 1 a failed request. A failed page load ends
        // load-more; a failed refresh stops the spinner.
        if (!isRefresh) recordAdapter.loadMoreEnd(true);
        else refreshableRecordRecyclerView.onRefreshComplete();
        // With records already shown, the error is only a toast and the list stays; with an empty
        // list, the empty page switches to the matching error icon, text and retry link.
        if (!records.isEmpty()) {
            if (type == 0) {
                ToastUtils.showShort(R.string.phone_no_net);
            } else if (type == 1) {
                ToastUtils.showShort(R.string.failed_to_get_information_and_try);
            }
            return;
        }
        if (type == 0) {
            ivErrorIcon.setImageResource(R.mipmap.error_network_unavailable);
            tvErrorTips.setText(R.string.error_no_net);
            llErrorRetry.setVisibility(View.VISIBLE);
            recordAdapter.notifyDataSetChanged();
        } else if (type == 1) {
            ivErrorIcon.setImageResource(R.mipmap.error_failed_get_info);
            tvErrorTips.setText(R.string.failed_information);
            llErrorRetry.setVisibility(View.VISIBLE);
            recordAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetches the recordings of the first event in listob (items 0 to 1000), adds them to
     * download, drops that event and recurses until listob is empty, then queues the collected
     * records. Errors, network loss and timeouts stop the chain with no download started.
     */
    private void more(List<LibraryEventPlayActivity.index> listob,int position,int tag){
        // eventfilterEntry is the same object as filterEntry, so the from, to and videoEvent set
        // below also appear in the entry onItemClick passes to the event player.
        eventfilterEntry=filterEntry;
        if (getRecordSub!=null)getRecordSub.unsubscribe();
        if (listob.size()==0) return;
        eventfilterEntry.setFrom(0);
        eventfilterEntry.setTo(1000);
        eventfilterEntry.setVideoEvent(listob.get(0).getVideo());
        getRecordSub= ApiClient.getInstance().getRecordByFilter(eventfilterEntry).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new HttpSubscriber<FilterResponse>() {
            @Override
            public void doOnNext(FilterResponse response) {
                LogUtils.d("aa","aaaaaa----------2222");
                // Only tag 1 collects for download; other tags make this callback do nothing.
                if (tag==1) {
                    download.addAll(response.getData().getList());
                    listob.remove(0);
                    LogUtils.d("aa","aaaaaa----------3333");
                    if (listob.size()>0){
                        LogUtils.d("aa","aaaaaa----------444");
                        more(listob, position, 1);
                    }else{
                        LogUtils.d("aa","aaaaaa----------555");
                        download(download);
                    }

                }
            }

            @Override
            public void doOnError(Throwable e) {

            }

            @Override
            public boolean onNetworkException() {
                return true;
            }

            @Override
            public boolean onTimeOut() {
                return true;
            }
        });
    }

    /**
     * Queues the records and reports a tracking event when the queue finishes. On success every
     * loaded record is deselected; on failure the event carries the success and failure counts and
     * the message.
     */
    private void download(List<RecordBean> downloadRecords) {

        LibraryDownloadQueueController.getInstance().setDownloadResultListener(new DownloadResultListener() {

            @Override
            public void onFinish(boolean success, int successCount, int failedCount, String msg) {
                LibraryDownloadHelper.getInstance().downloadCompleted(getActivity());
                HashMap<String, Object> properties = TrackManager.get().getSegmentation(TrackManager.EventPair.LIBRARY_VIDEOLIST_SELECTEDDOWNLOAD);
                int videoDuation = 0;
                int videoSize = 0;
                StringBuilder videoId = new StringBuilder();
                for (int j = 0; j < downloadRecords.size(); j++) {
                    RecordBean recordBean = downloadRecords.get(j);
                    // Sums file sizes and periods: sizes are divided by 1024 with integer
                    // division, so 5000 gives "4KB", and periods are cast to int and written with
                    // an "s" suffix.
                    videoSize += recordBean.getFileSize();
                    videoDuation += (int) recordBean.getPeriod();
                    videoId.append(recordBean.getId()).append(",");
                }
                properties.put("video_duration_sum", "" + videoDuation + "s");
                properties.put("video_size_sum", "" + videoSize / 1024 +"KB");
                properties.put("videoId", videoId.toString());
                properties.put("result", success);
                if (!success)
                {
                    properties.put("error_msg", "successCount="+successCount+",failedCount="+failedCount);
                    properties.put("error_msg_detail",msg);
                }
                else {
                    for (RecordBean i : records) {
                        i.setSelect(false);
                        recordAdapter.notifyDataSetChanged();
                    }
                }
                TrackManager.get().reportEvent(properties);
            }
        });

        // The collected list is cleared right after queueing, so the next batch starts empty.
        LibraryDownloadQueueController.getInstance().addTasks(downloadRecords);
        LogUtils.d("aa","aaaaaa----------666");
        download.clear();
        LogUtils.e("start");
    }

    /**
     * Downloads the checked items after the storage permission step. Mode 0 queues the selected
     * recordings directly; mode 1 first fetches the recordings of each selected event through
     * more(). With nothing selected it shows a toast and stops.
     */
    public void downloadLibraryVideo(){
     if (mode==0){
         LogUtils.d("dd","aaaaaa----------aaa");
         List<RecordBean> downloadRecords = new ArrayList<>();
         for (RecordBean i : records) {
             if (i.isSelect()) downloadRecords.add(i);
         }
         if (downloadRecords.size() == 0) {
             ToastUtils.showShort(R.string.no_item_selected);
             return;
         }
         // Anything but a Failed result proceeds: the download window is reset and laid out, a
         // finish listener is set, then the tasks are queued.
         checkPermissions(((step, result) -> {
             if (result != PageStep.PageStepResult.Failed) {
                 LibraryDownloadHelper.getInstance().reBeginNewDownload(getActivity());
                 LibraryDownloadHelper.getInstance().relayoutDownloadWindow(getActivity(),isManagerMode);
                 LibraryDownloadQueueController.getInstance().setDownloadResultListener(new DownloadResultListener() {
                     @Override
                     public void onFinish(boolean success, int successCount, int failedCount, String msg) {
                     LibraryDownloadHelper.getInstance().downloadCompleted(getActivity());
                     }
                 });

                 LibraryDownloadQueueController.getInstance().addTasks(downloadRecords);
                 LogUtils.e("start");
             }
         }));

     }else {

         LogUtils.d("aa","aaaaaa----------bbb");
         // Each selected event becomes an index with position −1 and its video event, the key
         // more() queries by.
         List<LibraryEventPlayActivity.index> downloadRecords = new ArrayList<>();
         for (RecordBean i : records) {
             if (i.isSelect()) {
                 downloadRecords.add(new  LibraryEventPlayActivity.index(-1,i.getVideoEvent()));
             }
         }

         if (download.size()==0&&downloadRecords.size() == 0) {
             ToastUtils.showShort(R.string.no_item_selected);
             return;
         }
         checkPermissions(((step, result) -> {
             if (result !=PageStep.PageStepResult.Failed) {
                 LogUtils.d("aa","aaaaaa----------1111");
                 LibraryDownloadHelper.getInstance().reBeginNewDownload(getActivity());
                 LibraryDownloadHelper.getInstance().prepare();
                 LibraryDownloadHelper.getInstance().relayoutDownloadWindow(getActivity(),isManagerMode);
                 more(downloadRecords,-1,1);
             }
         }));
     }
        // Manager mode ends as soon as the download is started or the permission step is shown,
        // not when the download finishes.
        if (isManagerMode) viewHolder.callOnDoneClick();
    }


    /**
     * Deletes the checked records after a confirm dialog. Records not owned by the current user
     * count as guest items, and a selection made only of guest items is refused with a toast.
     */
    public void deleteLibraryVideo() {

        List<RecordBean> deleteRecordBeans = new ArrayList<>();
        int selectCount = 0;
        int guestCount = 0;

        for (RecordBean i : records) {
            if (i.isSelect()) {
                deleteRecordBeans.add(i);
                selectCount++;
                // A record is a guest item when its admin id differs from the logged-in user's id.
                if (i.getAdminId() != AccountManager.getInstance().getUser().getId()) {
                    guestCount++;
                }
            }
        }
        if (selectCount == 0) {
            ToastUtils.showShort(R.string.no_item_selected);
            return;
        }
        // E.g. 3 selected with 3 guest items stops here; 3 selected with 1 guest item goes on and
        // the message names 1 guest item.
        if (guestCount == selectCount) {
            ToastUtils.showShort((selectCount == 1) ? R.string.toast_del_one_is_guest : R.string.toast_del_all_are_guest);
            return;
        }
        String title;
        String message1;
        if (selectCount == 1) {
            title = getString(R.string.dialog_title_del_one);
            message1 = getString(R.string.delete_one_dialog_message);
        } else {
            title = getString(R.string.dialog_title_del_multi, selectCount);
            message1 = (guestCount == 0 ? getString(R.string.dialog_message_del_multi_without_guest)
                    : getString(R.string.dialog_message_del_multi_with_guest, guestCount));
        }

        CommonCornerDialog dialog = new CommonCornerDialog(getContext());
        dialog.setLeftText(R.string.cancel).setRightText(R.string.delete)
                .setTitleText(title).setMessage(message1);
        // The dialog stays open after Delete is tapped and is dismissed only after a successful
        // response, so a failure leaves it open.
        dialog.setDismissAfterRightClick(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any selected record that is in the download queue has its task removed before
                // the delete request is sent.
                List<RecordBean> downloadingRecords = LibraryDownloadQueueController.getInstance().getDownloadRecords();
                int deleteContainsDownloadingCount = getDeleteContainsDownloadingCount(deleteRecordBeans);
                LogUtils.e("deleteContainsDownloadingCount", deleteContainsDownloadingCount);
                if (deleteContainsDownloadingCount != 0) {
                    for (int i = deleteRecordBeans.size() - 1; i >= 0; i--) {
                        RecordBean deleteRecordBean = deleteRecordBeans.get(i);
                        if (downloadingRecords.contains(deleteRecordBean))
                            LibraryDownloadQueueController.getInstance().removeTaskByTag(deleteRecordBean);
                    }
                }
                ArrayList<RecordBean> tempRecords = new ArrayList<>(records);
                DeleteRecordEntry deleteRecordEntry = new DeleteRecordEntry();
                List<Integer> list = new ArrayList<>();
                deleteRecordEntry.setLibraryList(list);
                for (RecordBean i : tempRecords) {
                    if (i.isSelect()) {
                        if (mode==1){
                            // In event mode a record carries comma-separated library ids, all of
                            // which are deleted: "12,15" adds 12 and 15. In recording mode the
                            // record's own id is used.
                            String[] libraryIds = i.getLibraryIds().split(",");
                            for (String l:libraryIds){
                                list.add(Integer.valueOf(l));
                            }

                        }else {
                            list.add(i.getId());
                        }
                    }
                }
                // A negative result or missing data shows the error toast; success closes the
                // dialog and reloads the day.
                ApiClient.getInstance().deleteRecord(deleteRecordEntry, new ProgressSubscriber<DeleteRecordResponse>(getContext(), false) {
                    @Override
                    public void doOnNext(DeleteRecordResponse deleteRecordResponse) {
                        if (deleteRecordResponse.getResult() < 0) {
                            ToastUtils.showShort(R.string.other_error_with_code);
                            return;
                        }
                        if (deleteRecordResponse.getData() == null) {
                            ToastUtils.showShort(R.string.other_error_with_code);
                            return;
                        }

                        deleteRecordResponse.getData().getRemoved();
                        deleteRecordResponse.getData().getFailed();

                        ToastUtils.showShort(R.string.delete_success);
                        // 删除成功,更新数据源
                        dialog.dismiss();
                        refreshRecordWithAnim();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        ToastUtils.showShort(R.string.other_error_with_code);
                    }
                });

            }
        });

        dialog.show();
    }

    /**
     * Counts queued download records that are also in the delete selection; a null queue counts as
     * 0.
     */
    private int getDeleteContainsDownloadingCount(List<RecordBean> deleteRecordBeans) {
        int count = 0;
        List<RecordBean> downloadingRecords = LibraryDownloadQueueController.getInstance().getDownloadRecords();
        if (downloadingRecords == null) return count;
        for (RecordBean recordBean : downloadingRecords) {
            if (deleteRecordBeans.contains(recordBean)) count++;
        }
        return count;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        int viewId = view.getId();
        if (viewId == com.uniview.app.smb.phone.uniarchlife.R.id.cb_library_record) {
            MaterialCheckBox checkBox = (MaterialCheckBox) view;
            records.get(position).setSelect(checkBox.isChecked());
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (isManagerMode) {
            RecordBean record = records.get(position);
            record.setSelect(!record.isSelect());
            adapter.notifyDataSetChanged();
        }else {
          if (mode==0){
              Intent intent = new Intent(getContext(), LibraryActivity.class);
              Bundle bundle = new Bundle();
              bundle.putInt("EXTRA_POSITION_IN_ARRAY", position);
              intent.putExtras(bundle);
              startActivityForResult(intent, 4);
          }else {
              Intent intent = new Intent(getContext(), LibraryEventPlayActivity.class);
              Bundle bundle = new Bundle();
              bundle.putInt("EXTRA_POSITION_IN_ARRAY", position);
              bundle.putSerializable("filterEntry",filterEntry);
              intent.putExtras(bundle);
              startActivityForResult(intent, 4);
          }
        }

    }

    @Override
    protected void onVisibleFragmentResume() {
        super.onVisibleFragmentResume();
        getAllFilters();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        getAllFilters();
        updateCurrentDateIfNeed();
        MsgHandlerJava.getInstance().resetMsgCount();

        // A fast repeat of this call skips starting the guide.
        if (SharePreManager.getInstance(getActivity()).getIsFirstMode()) {
            if (CheckUtils.isFastClick()) {
                return;
            }
            initcover1(1);
        }else{
            // A pending notification open shows the dialog now, then clears the flag so the label
            // observer may show it itself later.
            if (mClickNotifyPush) {
                showCarMarkCardDialog();
                mClickNotifyPush = false;
            }
            // Labels are requested only while no dialog has been shown and none have been received
            // yet.
            if (!isShowedCarDialog && mCarMarkLabelArrayList == null) {
                mCarMarkViewModel.queryNotPushedCarMark();
            }
        }
         if (LibraryDownloadHelper.getInstance().mIsNeedShowDownloadWindows) {
            LogUtils.d("dd", "listenerProgress---------fragment---onVisible----show");
            LibraryDownloadHelper.getInstance().show(getActivity(), true);
         }
    }
    /**
     * Moves the calendar's today marker when the day has changed since it was set, comparing day
     * of month only.
     */
    public void updateCurrentDateIfNeed() {
       if (calendarView.getCurDay() != java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH)) {
          calendarView.updateCurrentDate();
      }
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        setEditPanel(false);
        LibraryDownloadHelper.getInstance().hide();
    }

    @Override
    public void onResume() {
        super.onResume();
        setCalendarRange();
        updateCurrentDateIfNeed();

        LogUtils.d("dd", "listenerProgress---------fragment---onResume----checkDownload:" + isVisible());
        if (LibraryDownloadHelper.getInstance().mIsNeedShowDownloadWindows) {
            LogUtils.d("dd", "listenerProgress---------fragment---onResume----mIsNeedShowDownloadWindows");
            LibraryDownloadHelper.getInstance().show(getActivity(), true);
        }

    }

    @Override
    public void onPause() {
        uninitConver();
        super.onPause();
        LibraryDownloadHelper.getInstance().hide();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        RxBus.getDefault().unregister(this);
        LibraryDownloadHelper.getInstance().hide();
        if (getRecordSub!=null){
            getRecordSub.unsubscribe();
        }
        if (getContext() != null) {
            getContext().unregisterReceiver(timeZoneReceiver);
        }
    }

    @Override
    public boolean onBackPressed() {
        if (isManagerMode) {
            viewHolder.callOnDoneClick();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LibraryRecordCache.release();

        LibraryDownloadHelper.getInstance().unbindHolder(getActivity());
    }

    @Override
    public void onForeground() {
        super.onForeground();

        if (!isManagerMode) {
            RecyclerView.LayoutManager layoutManager = recordRecycleView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                if (((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition() == 0) {
                    layoutManager.scrollToPosition(0);
                    refreshRecordWithAnim();
                }
            }
        }

    }


    @Override
    public void onBackground() {
        super.onBackground();
    }

    /**
     * Holds the record list statically so it outlives this fragment's views; release empties the
     * same list object rather than replacing it.
     */
    static class LibraryRecordCache {
        private static List<RecordBean> mAllTempRecords = new ArrayList<>();

        public static List<RecordBean> getRecords() {
            return mAllTempRecords;
        }

        public static void release() {
            mAllTempRecords.clear();
        }
    }

    private GuideView guideView;

    View menuview;

    /**
     * Runs one step of the first-run guide and records that the guide has started. Step 1 adds a
     * sample row as a list header and points at its thumbnail; step 3 points at the mode switch.
     * Clicking step 1 or 2 goes on to step 3.
     */
    public void initcover1(int steper) {
        SharePreManager.getInstance(getActivity()).setIsFirstMode();
        switch (steper){
            case 3:

                initCover(steper,imageView_mode,GuideView.MyShape.RECTANGULAR,getString(R.string.library_tips3),getString(R.string.got_it),0,50,10);
                return;
            case 2:

                initCover(steper,menuview.findViewById(R.id.tag_replace), GuideView.MyShape.RECTANGULAR,getString(R.string.library_tips2),getString(R.string.next),0,50,30);
                return;
            case 1:
                // Builds a sample row with a fixed image, device name and person and vehicle tags
                // to show in place of real records.
                menuview=View.inflate(getActivity(), R.layout.item_library_empty,null);
                View finalCoverview = menuview.findViewById(R.id.item_thumb);
                ((SimpleDraweeView) finalCoverview).setImageURI("res://mipmap/2131689969");
                finalCoverview.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_item_library_shadow_2));
                FlowLayout flowLayout = menuview.findViewById(R.id.tag_root);
                TextView tv = menuview.findViewById(R.id.item_device_name);
                tv.setText(getString(R.string.smart_camera));
                // Without the record adapter there is nothing to attach the sample row to, so the
                // guide stops here.
                if (recordAdapter==null) return;
                showModeOneTag("1","1");
                recordAdapter.findtag("person",flowLayout,0);
                recordAdapter.findtag("vehicle",flowLayout,0);
                recordAdapter.addHeaderView(menuview);
                emptyView.setVisibility(View.GONE);
                // Posted so the overlay measures the thumbnail after layout, and skipped if the
                // user has left the library tab by then.
                finalCoverview.post(new Runnable() {
                    @Override
                    public void run() {
                        HomeActivity homeActivity = (HomeActivity) getActivity();
                        if (!(homeActivity.getCurrentFragment() instanceof LibraryFragment)) return;
                        initCover(steper,finalCoverview, GuideView.MyShape.RECTANGULAR,getString(R.string.library_tips1),getString(R.string.next),0,20,0);
                    }
                });
                return;
        }
    }
    /**
     * Removes sample headers and, if a guide overlay is showing, hides it and reloads the list
     * that the guide replaced.
     */
    public void uninitConver() {
        if (recordAdapter!=null&&recordAdapter.getHeaderLayoutCount()!=0)recordAdapter.removeAllHeaderView();
        if (guideView!=null) {
            guideView.hide();
            guideView=null;
            refreshRecordWithAnim();
        }
    }
    /**
     * Asks for external storage read and write permissions with rationale and settings messages,
     * then passes the step result to the callback.
     */
    private void checkPermissions(PageStep.StepResultCallback callback){
        new PermissionPageStep(getActivity())
                .setRequestedPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
                .setRationaleMessage(R.string.photos_permission_tips, AppUtils.getAppName())
                .setSettingsMessage(R.string.photos_permission_tips, AppUtils.getAppName())
                .setTitleMessage(R.string.android_photos_permission, AppUtils.getAppName())
                .setSharePrefsUtils(new SharePrefsUtils(getActivity(), "addx"))
                .setmNxp()
                .execute(callback);
    }

    /**
     * Builds the tip text and button in pixel sizes and shows a GuideView around the target view
     * below it. The overlay and the button share one click handler that moves the guide forward by
     * step.
     */
    public void initCover(final int steper,View view,GuideView.MyShape myShape, String tips, String button, int xOffset, int r, int gap){

        TextView textView = new TextView(getActivity());
        textView.setText(tips);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setTextSize(16);
        textView.setTextColor(0xffffffff);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(400, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setPaddingRelative(50, 0, 50, 0);
        textView.setLayoutParams(layoutParams);
        Button btnClick = new Button(getActivity());
        btnClick.setText(button);
        btnClick.setBackground(getResources().getDrawable(R.drawable.text_btn_board_grey));
        btnClick.setTextColor(0xffffffff);
        btnClick.setGravity(Gravity.CENTER);
        btnClick.setTextSize(16);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnClick.setPaddingRelative(35, 5, 35, 5);
        layoutParams1.setMargins(0, 20, 0, 0);
        btnClick.setLayoutParams(layoutParams1);
        View.OnClickListener onclick =new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Step 1 returns if the guide was already removed, for instance by onPause; steps
                // 1 and 2 hide the overlay and show step 3.
                switch (steper){
                    case 1:
                        if (guideView==null) return;
                        guideView.hide();
                        initcover1(3);
                        return;
                    case 2:
                        guideView.hide();
                        initcover1(3);
                        return;
                    // The last step removes the sample row, brings back the empty page, reloads
                    // the day and requests vehicle-mark labels if none have been received or
                    // shown.
                    case 3:
                        recordAdapter.removeAllHeaderView();
                        guideView.hide();
                        emptyView.setVisibility(View.VISIBLE);
                        refreshRecordWithAnim();
                        if (!isShowedCarDialog && mCarMarkLabelArrayList == null) {
                            mCarMarkViewModel.queryNotPushedCarMark();
                        }
                }

            }
        };

        // The guide is stored so later clicks and uninitConver can hide it.
        guideView=GuideView.Builder
                .newInstance(getActivity())
                .setTargetView(view)
                .setTextGuideView(textView)
                .setCustomGuideView(btnClick)
                .setOffset(xOffset, 120)
                .setDirction(GuideView.Direction.BOTTOM)
                .setShape(myShape)
                .setRadius(50)
                .setRadius1(r)
                .setStepWidth(gap)
                .setContain(true)
                .setBgColor(getResources().getColor(R.color.shadow))
                .build();
        guideView.show();
        guideView.setOnClickListener(onclick);
        btnClick.setOnClickListener(onclick);
    }


}
