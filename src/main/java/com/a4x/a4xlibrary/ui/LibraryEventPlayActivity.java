/*
 * Plays recorded events in a swipeable pager where each page holds a video player and a list of
 * that event's clips, with recordEvents, pageViews and currentPosition kept index-aligned.
 * Start-up takes either a single event key from a notification or a copied record list plus a
 * position. initLoad then queues up to three event-detail requests, which loadFilterRecords runs
 * one after another, parking the results in RecordCache. bindPlayerPager then builds the pages and
 * plays the current one. Swipes preload a neighbour's clips through the pendingIndexes queue, and
 * a toolbar-driven select mode lets the bottom bar download, share, delete or mark the chosen
 * clips.
 */
package com.a4x.a4xlibrary.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.a4x.a4xlibrary.LibraryCore;
import com.a4x.a4xlibrary.R;
import com.a4x.a4xlibrary.download.DownloadHolderRegistry;
import com.a4x.a4xlibrary.download.DownloadWindow;
import com.a4x.a4xlibrary.model.response.RecordBean;
import com.a4x.a4xlibrary.model.response.RecordEventBean;
import com.a4x.a4xlibrary.model.response.RecordListResponse;
import com.a4x.a4xlibrary.utils.CloudConfig;
import com.a4x.a4xlibrary.videoview.VideoPlayer;
import com.a4x.a4xlibrary.view.LibraryCustomViewPager;
import com.a4x.a4xlibrary.view.LoadMoreFooterView;
import com.a4x.a4xlibrary.view.WrapContentLinearLayoutManager;
import com.belvovia.common.steps.PageStep;
import com.belvovia.common.utils.DensityUtils;
import com.belvovia.common.utils.FileUtils;
import com.belvovia.common.utils.Logger;
import com.belvovia.common.utils.ShareUtils;
import com.belvovia.common.utils.StringUtils;
import com.ai.a4xstandarddesign.CustomerRecycleView;
import com.ai.addx.model.request.FilterEntry;
import com.ai.addx.model.request.SetMarkEntry;
import com.ai.addxbase.AddxConfig;
import com.ai.addxbase.AppConfigHolder;
import com.ai.addxbase.CallBack;
import com.ai.addxbase.LocaleHelper;
import com.ai.addxbase.UserManager;
import com.ai.addxbase.adapter.base.BaseQuickAdapter;
import com.ai.addxbase.analytics.event.Analytics;
import com.ai.addxbase.permission.PermissionHelper;
import com.ai.addxbase.util.DateFormatUtil;
import com.ai.addxbase.util.ToastUtils;
import com.ai.addxbase.view.dialog.CommonCornerDialog;
import com.blankj.rxbus.RxBus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own click listener: the bottom bar buttons route to onClick, and every page's clip
 * adapter routes row taps to onItemClick and child-view taps to onItemChildClick.
 */
public class LibraryEventPlayActivity extends BaseLibraryActivity implements View.OnClickListener,
        BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    /**
     * Working buffers for the loadFilterRecords chain: each response is added to one of these
     * three, and they are copied into RecordCache and cleared when the chain finishes or when any
     * request fails.
     */
    List<RecordBean> leftRecords = new ArrayList<>();
    List<RecordBean> midRecords = new ArrayList<>();
    List<RecordBean> rightRecords = new ArrayList<>();
    String logTag = "LibraryEventPlayActivity";
    /**
     * Set to true in onAttachedToWindow and read through isAttached; nothing here sets it back to
     * false.
     */
    boolean attached = false;
    /**
     * Read from the "filterEntry" extra in initLoad and may be null; loadAdapterData writes the
     * neighbour's event key into it, and updatePageState only proceeds while it is non-null.
     */
    private FilterEntry initialFilter;
    /**
     * Becomes the same object as initialFilter when that is non-null, otherwise a fresh
     * FilterEntry, so key changes made through either field are seen by both.
     */
    private FilterEntry currentFilter;
    /**
     * One inflated page per entry of recordEvents, in the same order, so pageViews.get(n) shows
     * recordEvents.get(n); a delete removes the same index from both.
     */
    private List<View> pageViews = new ArrayList<>();
    /**
     * Latches the first edge-hint trigger of a swipe so onPageScrolled fires it once;
     * resetPageAlpha clears it.
     */
    private boolean pageSwitching = false;
    private LibraryCustomViewPager viewPager;
    private LibraryViewPagerAdapter pagerAdapter;
    private TextView downloadTip;
    private ConstraintLayout bottomBar;
    /**
     * True between entering select mode from the toolbar and exitSelectMode; it is passed to the
     * download window so it can lay itself out for the bottom bar.
     */
    private boolean isSelectMode = false;
    private boolean isLastPage;
    private GSYSampleCallBack videoCallback;
    private GSYVideoOptionBuilder videoOptionBuilder;
    /**
     * Event key from the "VIDEO_EVENT" extra, used only on the notification path, where it becomes
     * the single request made by initLoad.
     */
    private String videoEventKey;
    private View emptyLayout;
    /**
     * FIFO of neighbour pages whose clip lists still need fetching; updatePageState appends and
     * loadAdapterData removes the head only after a successful fill.
     */
    public List<index> pendingIndexes = new ArrayList<>();
    /**
     * Allows only one loadAdapterData request in flight at a time; later calls return at once and
     * the queue is drained from the success callback.
     */
    private boolean adapterDataLoading = false;

    // Records loaded for the previous, current and next page before the pager is built
    private static class RecordCache {
        /**
         * Static, so these lists outlive the activity instance until release is called;
         * loadFilterRecords fills them and bindPlayerPager reads them.
         */
        private static List<RecordBean> left = new ArrayList<>();
        private static List<RecordBean> mid = new ArrayList<>();
        private static List<RecordBean> right = new ArrayList<>();

        public static List<RecordBean> getLeft() {
            return left;
        }

        public static List<RecordBean> getMid() {
            return mid;
        }

        public static List<RecordBean> getRight() {
            return right;
        }

        /**
         * Called by bindPlayerPager once it has handed the lists to the page adapters, so stale
         * clips are not merged into the next load.
         */
        public static void release() {
            left.clear();
            mid.clear();
            right.clear();
        }
    }

    public LibraryEventPlayActivity() {
        new LinkedList<>();
    }

    /**
     * Builds the notification entry intent: the flag makes initExtras and onNewIntent take the
     * single-event path, and the key is read back with getSerializable, which works because a
     * String is Serializable.
     */
    public static Intent buildPlayerIntent(Context context, String str) {
        Intent intent = new Intent(context, LibraryEventPlayActivity.class);
        intent.putExtra("EXTRA_NOTIFICATION_START_ACTIVITY", true);
        intent.putExtra("VIDEO_EVENT", str);
        return intent;
    }

    /**
     * Restores the non-select state of the current page: the toolbar shows "choose" and a back
     * arrow, paging is re-enabled, checkboxes are hidden and every clip's selection flag is
     * cleared.
     */
    private void exitSelectMode(RvEventRecordAdapter rvEventRecordAdapter) {
        isSelectMode = false;
        downloadTip.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        getMyToolBar().setRightText(getString(R.string.choose));
        getMyToolBar().setLeftText("");
        getMyToolBar().setLeftDrawable(R.mipmap.ic_arrow_black);
        viewPager.setPagingEnabled(true);
        rvEventRecordAdapter.setShowCheckbox(false);

        for (RecordBean recordBean : rvEventRecordAdapter.getData()) {
            recordBean.setSelect(false);
            rvEventRecordAdapter.notifyDataSetChanged();
        }
        // Removes the blank spacer footer that the toolbar adds on entering select mode, so the
        // list no longer ends with empty space.
        if (rvEventRecordAdapter.getFooterLayoutCount() != 0) {
            rvEventRecordAdapter.removeAllFooterView();
        }
        rvEventRecordAdapter.notifyDataSetChanged();
        // isSelectMode is already false at this point, so the visible download window is laid out
        // for the normal screen.
        if (DownloadWindow.getInstance().isShowing()) {
            DownloadWindow.getInstance().relayoutDownloadWindow(this, isSelectMode);
        }
    }

    /**
     * Runs at the end of the loadFilterRecords chain and turns recordEvents plus RecordCache into
     * pages: one page per event, the current page filled from the mid list, and its neighbours
     * from the right and left lists. The current page then starts playing.
     */
    static void bindPlayerPager(LibraryEventPlayActivity libraryEventPlayActivity) {
        View view;
        Logger.i(libraryEventPlayActivity.logTag, "initdata, record.size:" + libraryEventPlayActivity.recordEvents.size());
        RecordBean firstRecord;
        // On the notification path recordEvents is rebuilt as one event made from the first clip
        // of the mid list. If no clips were returned, the method stops here, with the pager's
        // adapter already removed.
        if (libraryEventPlayActivity.shouldSetResult) {
            RecordEventBean recordEventBean = new RecordEventBean();
            Logger.i(libraryEventPlayActivity.logTag, "startByNotification:" + libraryEventPlayActivity.shouldSetResult);
            libraryEventPlayActivity.viewPager.setAdapter(null);
            libraryEventPlayActivity.pageViews.clear();
            libraryEventPlayActivity.recordEvents.clear();
            if (RecordCache.getMid().isEmpty()) {
                return;
            }
            firstRecord = RecordCache.getMid().get(0);
            recordEventBean.setImageUrl(firstRecord.getImageUrl());
            recordEventBean.setVideoUrl(firstRecord.getVideoUrl());
            Logger.i(libraryEventPlayActivity.logTag, "recordBean.getVideoUrl():" + firstRecord.getVideoUrl());
            recordEventBean.setDeviceName(firstRecord.getDeviceName());
            recordEventBean.setSerialNumber(firstRecord.getSerialNumber());
            libraryEventPlayActivity.recordEvents.add(recordEventBean);
            // isPendingUpdate comes from the "EXTRA_NOTIFICATION_DO_ALARM" extra. The
            // loadingDialog field is reused for an alarm confirmation, so the loading dialog is
            // dismissed first, and the confirm button calls onAlarmClick.
            if (libraryEventPlayActivity.isPendingUpdate) {
                Dialog dialog = libraryEventPlayActivity.loadingDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                // recordEvents received one event just above, so on this path the confirmation is
                // shown whenever isPendingUpdate is set.
                if (!libraryEventPlayActivity.isListEmpty(libraryEventPlayActivity.recordEvents)) {
                    libraryEventPlayActivity.loadingDialog = new CommonCornerDialog(libraryEventPlayActivity.getContext());
                    libraryEventPlayActivity.loadingDialog.setRightClickListener(view2 -> libraryEventPlayActivity.onAlarmClick(view2));
                    libraryEventPlayActivity.loadingDialog.setLeftText(R.string.cancel);
                    libraryEventPlayActivity.loadingDialog.setRightText(R.string.yes);
                    libraryEventPlayActivity.loadingDialog.setTitleText(R.string.sure_to_turn_alarm_on);
                    libraryEventPlayActivity.loadingDialog.setMessage(AppConfigHolder.INSTANCE.resConfig(R.string.do_alarm_tips).configDevice());
                    libraryEventPlayActivity.loadingDialog.show();
                }
            }
            Logger.i(libraryEventPlayActivity.logTag, "startByNotification:" + libraryEventPlayActivity.shouldSetResult + "---recordBean--->" + firstRecord);
        }
        if (!libraryEventPlayActivity.recordEvents.isEmpty()) {
            CustomerRecycleView customerRecycleView;
            RecyclerView recyclerView;
            RvEventRecordAdapter rvEventRecordAdapter;
            ArrayList<RecordBean> arrayList;
            libraryEventPlayActivity.viewPager.setAdapter(null);
            libraryEventPlayActivity.pageViews.clear();
            // Each page gets a clip list with pull-to-refresh disabled, an initially empty adapter
            // with the first row marked as playing, a load-more footer driven by
            // RecordScrollListener, and a player showing the event's cover image.
            for (int i = 0; i < libraryEventPlayActivity.recordEvents.size(); i++) {
                try {
                    view = View.inflate(libraryEventPlayActivity.getActivity(), R.layout.item_library_play, null);
                } catch (Exception e) {
                    view = null;
                }
                customerRecycleView = view.findViewById(R.id.item_library_morevideo);
                customerRecycleView.setMode(PullToRefreshBase.Mode.DISABLED);
                recyclerView = customerRecycleView.getRefreshableView();
                recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(libraryEventPlayActivity.getContext()));
                arrayList = new ArrayList<>();
                rvEventRecordAdapter = new RvEventRecordAdapter(arrayList);
                rvEventRecordAdapter.isplay(0);
                LoadMoreFooterView loadMoreFooterView = new LoadMoreFooterView();
                rvEventRecordAdapter.setLoadMoreView(loadMoreFooterView);
                rvEventRecordAdapter.setOnItemClickListener(libraryEventPlayActivity);
                rvEventRecordAdapter.setOnItemChildClickListener(libraryEventPlayActivity);
                recyclerView.setAdapter(rvEventRecordAdapter);
                rvEventRecordAdapter.setUpFetchEnable(true);
                recyclerView.addOnScrollListener(new RecordScrollListener(libraryEventPlayActivity, loadMoreFooterView));
                customerRecycleView.getLoadingLayoutProxy().setRefreshingLabel(null);
                rvEventRecordAdapter.setShowCheckbox(false);
                rvEventRecordAdapter.setEnableLoadMore(true);
                VideoPlayer videoPlayer = view.findViewById(R.id.video_player);
                videoPlayer.loadCoverImage(libraryEventPlayActivity.recordEvents.get(i).getImageUrl(), R.mipmap.video_blue);
                String videoUrl = libraryEventPlayActivity.recordEvents.get(i).getVideoUrl();
                Logger.i(libraryEventPlayActivity.logTag, "videoUrl------->:" + videoUrl + "====records+" + libraryEventPlayActivity.recordEvents.size());
                String deviceName = libraryEventPlayActivity.recordEvents.get(i).getDeviceName();
                if (i >= libraryEventPlayActivity.recordEvents.size()) {
                    return;
                }
                // The MagicPix option is offered only when the event supports it and the global
                // config also enables it; either one false turns it off.
                boolean z = libraryEventPlayActivity.recordEvents.get(i).isSupportMagicPix() && AddxConfig.getInstance().isShowVideoMagicPix();
                Logger.d(libraryEventPlayActivity.logTag, "isShowMagicPix---------->" + z);
                Logger.d(libraryEventPlayActivity.logTag, "videoUrl---------->" + videoUrl);
                // The one shared builder is re-configured and applied to each page's player in
                // turn, and the options set here are the same ones playItem applies to a single
                // clip.
                libraryEventPlayActivity.videoOptionBuilder.setIsSupportMagicPix(z).setIsEnableMagicPix(libraryEventPlayActivity.recordEvents.get(i).isMagicPixEnable()).setUrl(videoUrl).setVideoTitle(deviceName).setIsTouchWigetFull(false).setDismissControlTime(5000).setCacheWithPlay(false).setIsTouchWiget(false).setRotateViewAuto(true).setStartAfterPrepared(true).setPlayTag(libraryEventPlayActivity.logTag + "-" + libraryEventPlayActivity.currentPosition).setShowFullAnimation(false).setEnlargeImageRes(R.mipmap.full_screen).setShrinkImageRes(R.mipmap.scale_srceen).setLockLand(true).setNeedShowWifiTip(false).setPlayPosition(libraryEventPlayActivity.currentPosition).setVideoAllCallBack(libraryEventPlayActivity.videoCallback).build(videoPlayer);
                videoPlayer.getBackButton().setVisibility(View.GONE);
                videoPlayer.getFullscreenButton().setOnClickListener(view3 -> libraryEventPlayActivity.onFullscreenClick(videoPlayer, view3));
                libraryEventPlayActivity.pageViews.add(view);
            }
            // The adapter wraps pageViews directly; setCurrentItem then moves to the requested
            // page, which fires onPageSelected for any position other than the one already shown.
            libraryEventPlayActivity.pagerAdapter = new LibraryViewPagerAdapter(libraryEventPlayActivity.pageViews);
            libraryEventPlayActivity.viewPager.setAdapter(libraryEventPlayActivity.pagerAdapter);
            libraryEventPlayActivity.pagerAdapter.notifyDataSetChanged();
            libraryEventPlayActivity.viewPager.setCurrentItem(libraryEventPlayActivity.currentPosition);

            RvEventRecordAdapter currentAdapter;
            Logger.i(libraryEventPlayActivity.logTag, RecordCache.getMid().size() + "2!!!!");
            Logger.i(libraryEventPlayActivity.logTag, RecordCache.getLeft().size() + "3!!!!");
            Logger.i(libraryEventPlayActivity.logTag, RecordCache.getRight().size() + "4!!!!");
            // A negative position ends binding here, leaving the dialog and the cache as they are.
            if (libraryEventPlayActivity.currentPosition < 0) {
                return;
            }
            Logger.d(libraryEventPlayActivity.logTag, libraryEventPlayActivity.currentPosition + "currentposition");
            Logger.i(libraryEventPlayActivity.logTag, libraryEventPlayActivity.pageViews.size() + "list.size");
            // If there are no pages, or the position lies past the last page, the screen shows the
            // empty view instead, and the dialog and cache are still cleaned up.
            if (libraryEventPlayActivity.pageViews.isEmpty() || libraryEventPlayActivity.pageViews.size() <= libraryEventPlayActivity.currentPosition) {
                libraryEventPlayActivity.setEmptyView();
                libraryEventPlayActivity.dismissLoadingDialog();
                RecordCache.release();
                return;
            }

            // exitSelectMode runs first so that a reload never leaves the toolbar or checkboxes in
            // select state over the fresh data.
            currentAdapter = libraryEventPlayActivity.getCurrentAdapter();
            libraryEventPlayActivity.exitSelectMode(currentAdapter);
            currentAdapter.replaceData(RecordCache.getMid());
            currentAdapter.notifyDataSetChanged();
            libraryEventPlayActivity.getMyToolBar().setTitle(libraryEventPlayActivity.recordEvents.get(libraryEventPlayActivity.currentPosition).getDeviceName());
            libraryEventPlayActivity.getMyToolBar().setSubText(libraryEventPlayActivity.formatTimeRange(libraryEventPlayActivity.recordEvents.get(libraryEventPlayActivity.currentPosition).getStartTime(), libraryEventPlayActivity.recordEvents.get(libraryEventPlayActivity.currentPosition).getEndTime()));
            int i2 = libraryEventPlayActivity.currentPosition;
            // A freshly attached ViewPager already sits on item 0, so setCurrentItem(0) does not
            // fire onPageSelected; the first page is therefore marked read here, whereas other
            // positions are marked by that listener.
            if (i2 == 0) {
                RecordEventBean recordEventBean2 = libraryEventPlayActivity.recordEvents.get(i2);
                LibraryCore.companion.getSInstance().setReadStatus(0, recordEventBean2.getTraceIds(), new ReadStatusCallback(libraryEventPlayActivity, recordEventBean2));
            }
            libraryEventPlayActivity.playPage(libraryEventPlayActivity.currentPosition);
            // A single notification page shows the span of its clips instead: for mid timestamps
            // [t0, t1, t2] the subtitle runs from t2 to t0. The mid list cannot be empty here,
            // because of the check at the start of the notification branch.
            if (libraryEventPlayActivity.pageViews.size() <= 1 && libraryEventPlayActivity.shouldSetResult) {
                libraryEventPlayActivity.getMyToolBar().setSubText(libraryEventPlayActivity.formatTimeRange(RecordCache.getMid().get(RecordCache.getMid().size() - 1).getTimestamp(), RecordCache.getMid().get(0).getTimestamp()));
                libraryEventPlayActivity.dismissLoadingDialog();
                RecordCache.release();
                return;
            }
            // The next page is filled only when it exists and the chain produced clips for it;
            // otherwise it keeps its empty adapter until a swipe queues it.
            if (libraryEventPlayActivity.currentPosition + 1 < libraryEventPlayActivity.pageViews.size() && !RecordCache.getRight().isEmpty()) {
                RecyclerView recyclerView3 = (RecyclerView) ((CustomerRecycleView) libraryEventPlayActivity.pageViews.get(libraryEventPlayActivity.currentPosition + 1).findViewById(R.id.item_library_morevideo)).getRefreshableView();
                RvEventRecordAdapter adapter3 = (RvEventRecordAdapter) recyclerView3.getAdapter();
                adapter3.replaceData(RecordCache.getRight());
                adapter3.notifyDataSetChanged();
            }
            // i2 still holds currentPosition; the previous page is filled only when one exists and
            // left clips were loaded.
            if (i2 > 0 && i2 - 1 < libraryEventPlayActivity.pageViews.size() && !RecordCache.getLeft().isEmpty()) {
                RecyclerView recyclerView4 = (RecyclerView) ((CustomerRecycleView) libraryEventPlayActivity.pageViews.get(libraryEventPlayActivity.currentPosition - 1).findViewById(R.id.item_library_morevideo)).getRefreshableView();
                RvEventRecordAdapter adapter4 = (RvEventRecordAdapter) recyclerView4.getAdapter();
                adapter4.replaceData(RecordCache.getLeft());
                adapter4.notifyDataSetChanged();
            }
            libraryEventPlayActivity.dismissLoadingDialog();
            RecordCache.release();
        }
    }

    /**
     * On success, z is true: every downloaded file path in list2 becomes a Uri for the system
     * share sheet, and the selected records in list are cleared. With no paths, nothing is shown.
     * On failure the download controller is dropped and an error toast appears.
     */
    static void handleShareResult(LibraryEventPlayActivity libraryEventPlayActivity, boolean z, List list, List list2) {
        ArrayList<Uri> arrayList;
        if (z) {
            libraryEventPlayActivity.dismissLoadingDialog();
            arrayList = new ArrayList<>();
            Iterator it = list2.iterator();
            while (it.hasNext()) {
                String str = (String) it.next();
                Logger.e(libraryEventPlayActivity.logTag, "onClickShare====uri:" + str);
                arrayList.add(FileUtils.file2Uri(new File(str)));
            }
            if (arrayList.size() > 0) {
                ShareUtils.getInstance().videosBySystem(libraryEventPlayActivity, arrayList);
                list.clear();
                return;
            }
            return;
        }
        Logger.e(libraryEventPlayActivity.logTag, "onClickShare====onFinish fail");
        libraryEventPlayActivity.downloadController = null;
        libraryEventPlayActivity.dismissLoadingDialog();
        ToastUtils.showShort(R.string.share_error);
    }

    /**
     * Hides the left and right edge hints on the current page and on each neighbour that exists;
     * at position 0 there is no previous page, and on the last page there is no next one.
     */
    static void resetPageAlpha(LibraryEventPlayActivity libraryEventPlayActivity) {
        libraryEventPlayActivity.pageSwitching = false;
        libraryEventPlayActivity.pageViews.get(libraryEventPlayActivity.currentPosition).findViewById(R.id.item_library_right).setAlpha(0.0f);
        libraryEventPlayActivity.pageViews.get(libraryEventPlayActivity.currentPosition).findViewById(R.id.item_library_left).setAlpha(0.0f);
        if (libraryEventPlayActivity.currentPosition != 0) {
            libraryEventPlayActivity.pageViews.get(libraryEventPlayActivity.currentPosition - 1).findViewById(R.id.item_library_right).setAlpha(0.0f);
            libraryEventPlayActivity.pageViews.get(libraryEventPlayActivity.currentPosition - 1).findViewById(R.id.item_library_left).setAlpha(0.0f);
        }
        if (libraryEventPlayActivity.currentPosition < libraryEventPlayActivity.pageViews.size() - 1) {
            libraryEventPlayActivity.pageViews.get(libraryEventPlayActivity.currentPosition + 1).findViewById(R.id.item_library_right).setAlpha(0.0f);
            libraryEventPlayActivity.pageViews.get(libraryEventPlayActivity.currentPosition + 1).findViewById(R.id.item_library_left).setAlpha(0.0f);
        }
    }

    /**
     * Requires currentPosition to index pageViews, which is why callers check pageViews.size()
     * before calling it.
     */
    private RvEventRecordAdapter getCurrentAdapter() {
        return (RvEventRecordAdapter) ((RecyclerView) ((CustomerRecycleView) pageViews.get(currentPosition).findViewById(R.id.item_library_morevideo)).getRefreshableView()).getAdapter();
    }

    /**
     * Queues detail requests in the order next, current, previous, because loadFilterRecords
     * decides where each response goes from how many items remain. For example, position 2 of 5
     * queues pages 3, 2 and 1, while a notification start queues only its own key at position 0.
     */
    private void initLoad() {
        Logger.d(logTag, "####initLoad");
        // A notification start proceeds with an empty recordEvents, because the single event is
        // built from the loaded clips; any other start with no records shows the empty view.
        if (shouldSetResult || !recordEvents.isEmpty()) {
            initialFilter = (FilterEntry) getIntent().getExtras().getSerializable("filterEntry");
            if (initialFilter != null) {
                // setMissing(null) is applied to the filter passed in before it is reused for
                // detail requests.
                initialFilter.setMissing(null);
            }
            List<index> filterIndex = new ArrayList<>();
            if (currentPosition < recordEvents.size() - 1) {
                int i = currentPosition;
                filterIndex.add(new index(i + 1, recordEvents.get(i + 1).getVideoEventKey()));
            }
            if (shouldSetResult) {
                filterIndex.add(new index(0, videoEventKey));
            } else if (recordEvents.size() > currentPosition) {
                filterIndex.add(new index(currentPosition, recordEvents.get(currentPosition).getVideoEventKey()));
            }
            if (currentPosition > 0 && recordEvents.size() > currentPosition - 1) {
                filterIndex.add(new index(currentPosition - 1, recordEvents.get(currentPosition - 1).getVideoEventKey()));
            }
            loadFilterRecords(filterIndex, currentPosition);
            for (int i2 = 0; i2 < filterIndex.size(); i2++) {
                Logger.i(logTag, filterIndex.get(i2).getId() + "item");
            }
            Logger.i(logTag, currentPosition + "current");
            // The loading dialog is shown here and closed by bindPlayerPager, or by a failed or
            // empty response in the chain.
            showLoadingDialog();
            return;
        }
        setEmptyView();
    }

    /**
     * Reports the tags and trace ids of the event at currentPosition; any exception, including an
     * index outside recordEvents, is logged rather than thrown.
     */
    private void reportEvent() {
        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("tag", recordEvents.get(currentPosition).getTags());
            map.put("id", recordEvents.get(currentPosition).getTraceIds() + "");

            Analytics.get().reportEvent(map);
        } catch (Exception e) {
            Logger.e("AutoPlayRunnable", "report event event failed", e);
        }
    }

    private void initPlayerPager() {
        viewPager = findViewById(R.id.vp_player);
        // A fresh builder is created with each setup of the pager, and bindPlayerPager and
        // playItem both configure players through it.
        videoOptionBuilder = new GSYVideoOptionBuilder();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float f, int i2) {
                // Show the edge hint of the neighbouring page once per swipe and preload its records
                if (f <= 1.0f && 0.0d != ((double) f)) {
                    // ViewPager reports page i as the left-hand page, with f as the offset.
                    // Swiping back from page 2 first reports i=1, f=0.9, which shows page 2's left
                    // hint and queues page 1. Swiping forward from page 2 first reports i=2,
                    // f=0.1, which shows page 2's right hint and queues page 3.
                    if (0.5d < ((double) f) && !LibraryEventPlayActivity.this.pageSwitching) {
                        LibraryEventPlayActivity.this.pageSwitching = true;
                        LibraryEventPlayActivity.this.pageViews.get(i + 1).findViewById(R.id.item_library_left).setAlpha(1.0f);
                        LibraryEventPlayActivity libraryEventPlayActivity = LibraryEventPlayActivity.this;
                        libraryEventPlayActivity.updatePageState(libraryEventPlayActivity.currentPosition, 0);
                    }
                    if (0.5d > ((double) f) && !LibraryEventPlayActivity.this.pageSwitching) {
                        LibraryEventPlayActivity.this.pageSwitching = true;
                        LibraryEventPlayActivity.this.pageViews.get(i).findViewById(R.id.item_library_right).setAlpha(1.0f);
                        LibraryEventPlayActivity libraryEventPlayActivity2 = LibraryEventPlayActivity.this;
                        libraryEventPlayActivity2.updatePageState(libraryEventPlayActivity2.currentPosition, 1);
                    }
                }
            }

            @Override
            public void onPageSelected(int i) {
                // currentPosition switches to the settled page before anything else reads it, so
                // the read-status call and isLastPage refer to the new page.
                LibraryEventPlayActivity.this.currentPosition = i;
                if (LibraryEventPlayActivity.this.pageSwitching) {
                    LibraryEventPlayActivity.resetPageAlpha(LibraryEventPlayActivity.this);
                }
                if (LibraryEventPlayActivity.this.recordEvents.size() > i && LibraryEventPlayActivity.this.recordEvents.get(i) != null) {
                    LibraryEventPlayActivity libraryEventPlayActivity = LibraryEventPlayActivity.this;
                    RecordEventBean recordEventBean = libraryEventPlayActivity.recordEvents.get(i);
                    LibraryCore.companion.getSInstance().setReadStatus(0, recordEventBean.getTraceIds(), new ReadStatusCallback(libraryEventPlayActivity, recordEventBean));
                }
                // isLastPage is true only on the final event; on an empty list no index equals -1,
                // so it stays false.
                LibraryEventPlayActivity.this.isLastPage = i == LibraryEventPlayActivity.this.recordEvents.size() - 1;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // State 1 is dragging; once the gesture turns into settling or idle, the edge
                // hints from this swipe are cleared.
                if (i != 1 && LibraryEventPlayActivity.this.pageSwitching) {
                    LibraryEventPlayActivity.resetPageAlpha(LibraryEventPlayActivity.this);
                }
            }
        });
    }

    /**
     * Each call requests the first remaining item, removes it in the callback and calls itself
     * again, so the shared items list shrinks from three to zero. An empty list, or a first item
     * with an empty key, ends the chain without any request or callback.
     */
    private void loadFilterRecords(final List<index> items, final int position) {
        currentFilter = initialFilter;
        if (currentFilter == null) {
            currentFilter = new FilterEntry();
        }
        if (items.isEmpty()) {
            return;
        }
        if (!StringUtils.isEmpty(items.get(0).getVideo())) {
            // The filter is reset to the 0 to 1000 range and given the key of the item being
            // requested.
            currentFilter.setFrom(0);
            currentFilter.setTo(1000);
            currentFilter.setVideoEventKey(items.get(0).getVideo());
            LibraryCore.companion.getSInstance().getEventDetail(currentFilter.isFromSDCard(), currentFilter.getVideoEventKey(), new CallBack<RecordListResponse>() {

                @Override
                public void onSuccess(int i, String s, RecordListResponse response) {
                    // Three items left means the first was the next page, so the clips go to the
                    // right list. With two left, the clips go to right when position is 0 (next
                    // page then current) and to mid otherwise (current then previous). With one
                    // left, they go to mid when position is 0 and to left otherwise.
                    if (items.size() == 3) {
                        Logger.i(logTag, "¥¥¥filterResponse" + response.getList());

                        rightRecords.addAll(response.getList());
                        items.remove(0);
                        loadFilterRecords(items, position);
                        return;
                    }
                    if (items.size() == 2) {
                        Logger.i(logTag, "@@@filterResponse" + response.getList());
                        int i2 = position;
                        if (i2 == 0) {
                            List<RecordBean> list = rightRecords;
                            list.addAll(response.getList());
                            items.remove(0);
                            loadFilterRecords(items, position);
                            return;
                        }
                        List<RecordBean> list2 = midRecords;
                        list2.addAll(response.getList());
                        items.remove(0);
                        loadFilterRecords(items, position);
                        return;
                    } else if (items.size() == 1) {

                        Logger.i(logTag, "!!!filterResponse" + response.getList());
                        items.remove(0);
                        // An empty final response shows the empty view, yet the lists are still
                        // cached and bound; in notification mode bindPlayerPager then stops at its
                        // empty-mid check.
                        if (response.getList().isEmpty()) {
                            dismissLoadingDialog();
                            setEmptyView();
                        }
                        if (position == 0) {
                            midRecords.addAll(response.getList());
                        } else {
                            leftRecords.addAll(response.getList());
                        }

                        // The results are copied into the static cache and the instance buffers
                        // are cleared, so a retry from the empty view starts from empty buffers.
                        RecordCache.getLeft().addAll(leftRecords);
                        RecordCache.getMid().addAll(midRecords);
                        RecordCache.getRight().addAll(rightRecords);
                        rightRecords.clear();
                        midRecords.clear();
                        leftRecords.clear();

                        bindPlayerPager(LibraryEventPlayActivity.this);
                        return;
                    } else {
                        return;
                    }
                }

                @Override
                public void onError(int i, String s) {
                    // Any failed request drops everything collected so far and abandons the items
                    // that remain, leaving the empty view with its retry button.
                    rightRecords.clear();
                    midRecords.clear();
                    leftRecords.clear();
                    dismissLoadingDialog();
                    setEmptyView();
                }

            });
        }
    }

    /**
     * Pairs a page position with the video event key whose clips belong on that page.
     */
    static class index implements Serializable {
        int id;
        String video;

        public index(int i, String str) {
            this.id = i;
            this.video = str;
        }

        public int getId() {
            return id;
        }

        public String getVideo() {
            return video;
        }

        public void setId(int i) {
            this.id = i;
        }

        public void setVideo(String str) {
            this.video = str;
        }
    }

    /**
     * Drains the queue one request at a time: on success, the page at the head's id is refilled,
     * the head is removed and the next one starts. On error only the flag is cleared, so the head
     * stays queued and is requested again on the next call.
     */
    private void loadAdapterData(List<index> indexList) {
        if (indexList.size() == 0 || adapterDataLoading) {
            return;
        }
        adapterDataLoading = true;
        // updatePageState calls this only while initialFilter is non-null, and loadFilterRecords
        // has made currentFilter that same object, so the key set here is the one the request
        // reads.
        initialFilter.setVideoEventKey(indexList.get(0).getVideo());
        LibraryCore.companion.getSInstance().getEventDetail(currentFilter.isFromSDCard(), currentFilter.getVideoEventKey(), new CallBack<RecordListResponse>() {

            @Override
            public void onError(int i, String str) {
                adapterDataLoading = false;
            }

            @Override
            public void onSuccess(int i, String str, RecordListResponse response) {
                adapterDataLoading = false;
                RvEventRecordAdapter adapter = (RvEventRecordAdapter) ((RecyclerView) ((CustomerRecycleView) pageViews.get(indexList.get(0).getId()).findViewById(R.id.item_library_morevideo)).getRefreshableView()).getAdapter();
                adapter.getData().clear();
                adapter.getData().addAll(response.getList());
                adapter.setNewData(response.getList());
                adapter.notifyDataSetChanged();
                pendingIndexes.remove(0);
                loadAdapterData(pendingIndexes);
            }
        });
    }

    /**
     * Plays page currentPosition and, when a filter exists and i is in range, shows event i in the
     * toolbar. Then i2 selects the neighbour to preload: 1 queues page i+1 if it exists, 0 queues
     * page i-1 if i is at least 1.
     */
    private void updatePageState(int i, int i2) {
        playPage(currentPosition);
        if (initialFilter != null && recordEvents.size() > i) {
            initialFilter.setFrom(0);
            initialFilter.setTo(1000);
            getMyToolBar().setTitle(recordEvents.get(i).getDeviceName());
            getMyToolBar().setSubText(formatTimeRange(recordEvents.get(i).getStartTime(), recordEvents.get(i).getEndTime()));

            if (i2 == 1 && i < recordEvents.size() - 1) {
                pendingIndexes.add(new index(i + 1, recordEvents.get(i + 1).getVideoEventKey()));
            }
            if (i2 == 0 && i >= 1) {
                pendingIndexes.add(new index(i - 1, recordEvents.get(i - 1).getVideoEventKey()));
            }
            if (pendingIndexes.size() > 0) {
                loadAdapterData(pendingIndexes);
            }
        }
    }

    /**
     * Tapping the item that is marked as playing pauses it if it is playing, otherwise resumes it;
     * it stays marked. Tapping any other item starts that item.
     */
    private void onItemPlay(BaseQuickAdapter baseQuickAdapter, int i) {
        Logger.i("onitem", "" + ((RvEventRecordAdapter) baseQuickAdapter).getIsPlay());
        Logger.i("####onitem", "" + i);
        if (((RvEventRecordAdapter) baseQuickAdapter).getIsPlay() == i) {
            if (GSYVideoManager.instance().isPlaying()) {
                GSYVideoManager.onPause();
                return;
            }
            GSYVideoManager.onResume(false);
            return;
        }
        playItem(baseQuickAdapter, i);
    }

    /**
     * Takes the start (i) and end (i2) in seconds; each value is cast to long before the multiply
     * by 1000, so 1,700,000,000 s becomes 1,700,000,000,000 ms without int overflow. For Chinese
     * or Japanese the text is the start's full date plus the end time; other languages get the
     * start time plus the end's full date. Equal values give one full date.
     */
    private String formatTimeRange(int i, int i2) {
        String formatYearSecondMinuteFriendly;
        String str2;
        String str3;
        String formatHourMinuteSecondFriendly;
        boolean isChineseOrJapan = isChineseOrJapanese();
        if (isChineseOrJapan) {
            str3 = DateFormatUtil.formatYearSecondMinuteFriendly(((long) i) * 1000);
            formatYearSecondMinuteFriendly = DateFormatUtil.formatYearSecondMinuteFriendly(((long) i) * 1000);
            formatHourMinuteSecondFriendly = DateFormatUtil.formatHourMinuteSecondFriendly(((long) i2) * 1000);
            str2 = DateFormatUtil.formatYearSecondMinuteFriendly(((long) i) * 1000);
        } else {
            String formatYearSecondMinuteFriendly2 = DateFormatUtil.formatYearSecondMinuteFriendly(((long) i) * 1000);
            formatYearSecondMinuteFriendly = DateFormatUtil.formatHourMinuteSecondFriendly(((long) i) * 1000);
            String formatYearSecondMinuteFriendly3 = DateFormatUtil.formatYearSecondMinuteFriendly(((long) i2) * 1000);
            String formatHourMinuteSecondFriendly2 = DateFormatUtil.formatHourMinuteSecondFriendly(((long) i2) * 1000);
            str3 = formatYearSecondMinuteFriendly2;
            formatHourMinuteSecondFriendly = formatHourMinuteSecondFriendly2;
            str2 = formatYearSecondMinuteFriendly3;
        }
        if (i == i2) {
            if (isChineseOrJapan) {
                return str3;
            }
            return str2;
        } else if (isChineseOrJapan) {
            return str3 + "-" + formatHourMinuteSecondFriendly;
        } else {
            return formatYearSecondMinuteFriendly + "-" + str2;
        }
    }

    /**
     * Marks row i as playing, puts that clip into the current page's player and starts it; an
     * empty list is ignored, and i must be a valid row.
     */
    private void playItem(BaseQuickAdapter baseQuickAdapter, int i) {
        if (isListEmpty(baseQuickAdapter.getData())) {
            return;
        }
        ((RvEventRecordAdapter) baseQuickAdapter).isplay(i);
        baseQuickAdapter.notifyDataSetChanged();
        VideoPlayer videoPlayer = pageViews.get(currentPosition).findViewById(R.id.video_player);
        currentVideoPlayer = videoPlayer;
        videoPlayer.loadCoverImage(((RecordBean) baseQuickAdapter.getData().get(i)).getImageUrl(), R.mipmap.video_blue);
        boolean z = ((RecordBean) baseQuickAdapter.getData().get(i)).isSupportMagicPix() && AddxConfig.getInstance().isShowVideoMagicPix();
        // The builder options match those used when the pages were built, with only the clip's
        // URL, title and MagicPix flags changing per clip.
        this.videoOptionBuilder.setIsSupportMagicPix(z).setIsEnableMagicPix(((RecordBean) baseQuickAdapter.getData().get(i)).isMagicPixEnable()).setUrl(((RecordBean) baseQuickAdapter.getData().get(i)).getVideoUrl()).setVideoTitle(((RecordBean) baseQuickAdapter.getData().get(i)).getDeviceName()).setIsTouchWigetFull(false).setDismissControlTime(5000).setCacheWithPlay(false).setIsTouchWiget(false).setRotateViewAuto(true).setStartAfterPrepared(true).setPlayTag(this.logTag + "-" + this.currentPosition).setShowFullAnimation(false).setEnlargeImageRes(R.mipmap.full_screen).setShrinkImageRes(R.mipmap.scale_srceen).setLockLand(true).setNeedShowWifiTip(false).setPlayPosition(this.currentPosition).setVideoAllCallBack(this.videoCallback).build(videoPlayer);
        videoPlayer.onVideoResume();
        videoPlayer.startPlayLogic();
    }

    private boolean isChineseOrJapanese() {
        Locale supportLocalBySaveLocal = LocaleHelper.getSupportLocalBySaveLocal();
        // Compares only language codes ("zh" and "ja"), so every regional variant of either
        // language counts.
        return supportLocalBySaveLocal.getLanguage().equalsIgnoreCase(Locale.CHINA.getLanguage()) || supportLocalBySaveLocal.getLanguage().equalsIgnoreCase(Locale.JAPAN.getLanguage());
    }

    /**
     * Positions outside pageViews are ignored. The event report uses currentPosition, not i, and
     * the two differ when updatePageState plays before onPageSelected has run.
     */
    private void playPage(int i) {
        if (!pageViews.isEmpty() && pageViews.size() > i) {
            VideoPlayer videoPlayer = pageViews.get(i).findViewById(R.id.video_player);
            currentVideoPlayer = videoPlayer;
            videoPlayer.onVideoResume();
            videoPlayer.startPlayLogic();
            reportEvent();
        }
    }

    public boolean isAttached() {
        return this.attached;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.d(logTag, "onAttachedToWindow---------LibraryEventPlayActivity");
        this.attached = true;
        // The download window needs a window to attach to, so it is first shown here and then
        // shown again on every onResume.
        DownloadWindow.getInstance().show(getActivity(), isSelectMode);
    }

    @Override
    public void onClick(View view) {
        // Every action works on the current page's list only, and an empty page or an empty list
        // does nothing.
        if (!this.pageViews.isEmpty()) {
            if (this.currentPosition < this.pageViews.size()) {
                final RvEventRecordAdapter currentAdapter = getCurrentAdapter();

                // The records already in the download registry are captured now and handed to
                // onDownloadStep with the new selection.
                List<RecordBean> previousDownload = DownloadHolderRegistry.getInstance().getDownloadRecords();
                final List<RecordBean> datas = currentAdapter.getData();
                if (currentAdapter.getData().isEmpty()) {
                    return;
                }
                if (isListEmpty(datas)) {
                    return;
                }
                final List<RecordBean> selectedList;
                int i;
                if (view.getId() == R.id.tv_download) {
                    selectedList = new ArrayList<>();
                    i = 0;
                    for (; i < datas.size(); i++) {
                        // Download skips selected clips that have an empty trace id; share below
                        // takes every selected clip.
                        if (datas.get(i).isSelect() && !TextUtils.isEmpty(datas.get(i).getTraceId())) {
                            selectedList.add(datas.get(i));
                        }
                    }
                    if (selectedList.isEmpty()) {
                        ToastUtils.showShort(R.string.no_item_selected);
                        return;
                    }
                    // The work continues in onDownloadStep after the storage permission step
                    // reports its result.
                    PermissionHelper.requestStorageePermission(this, R.string.android_storage_perm_download, (step, result) ->
                            onDownloadStep(currentAdapter, previousDownload, selectedList, step, result));
                } else if (view.getId() == R.id.tv_share) {
                    selectedList = new ArrayList<>();
                    for (i = 0; i < datas.size(); i++) {
                        if (datas.get(i).isSelect()) {
                            selectedList.add(datas.get(i));
                        }
                    }
                    if (selectedList.size() < 1) {
                        ToastUtils.showShort(R.string.no_item_selected);
                        return;
                    }
                    PermissionHelper.requestStorageePermission(this, R.string.android_storage_perm_share, (step, result) ->
                            onShareStep(selectedList, step, result));
                } else if (view.getId() == R.id.tv_delete) {
                    // selectedList is the adapter's own data list, so the partial-delete branch
                    // below removes clips from that list directly.
                    selectedList = currentAdapter.getData();
                    List<String> deleteTraceIdList = new ArrayList<>();
                    // selectedAll stays true only if no clip in the list is unselected, which
                    // means the whole event is being deleted.
                    boolean selectedAll = true;
                    for (RecordBean recordBean : selectedList) {
                        if (recordBean.isSelect()) {
                            deleteTraceIdList.add(recordBean.getTraceId());
                        } else {
                            selectedAll = false;
                        }
                    }

                    if (deleteTraceIdList.size() < 1) {
                        ToastUtils.showShort(R.string.no_item_selected);
                        return;
                    }
                    final boolean selectedAllCopy = selectedAll;
                    // Runs after the delete request with res as its outcome, and changes the
                    // screen only on success.
                    final BaseLibraryActivity.ResultCallback resultCallback = (res, data) -> {
                        if (res) {
                            if (selectedAllCopy) {
                                // Deleting the whole event that a notification opened asks the
                                // library list to refresh and closes this screen.
                                if (shouldSetResult) {
                                    RxBus.getDefault().post("", "REFRESH_LIBRARY_TO_INDEX");
                                    finish();
                                    return;
                                } else {
                                    Logger.i(logTag, currentPosition + "currrentposition");
                                    Logger.i(logTag, recordEvents.size() + "records");
                                    Logger.i(logTag, pageViews.size() + "list");
                                    // Removing a page shifts the next one into currentPosition.
                                    // For example, with 5 pages and page 2 deleted, old page 3
                                    // becomes page 2 and updatePageState queues the new page 3.
                                    // The only or last page cannot shift, so the empty view is
                                    // shown instead.
                                    if (recordEvents.size() <= 1 ||
                                            pageViews.size() <= 0 ||
                                            currentPosition >= pageViews.size() - 1) {
                                        setEmptyView();
                                        return;
                                    } else {
                                        pageViews.remove(currentPosition);
                                        recordEvents.remove(currentPosition);
                                        updatePageState(currentPosition, 1);
                                        pagerAdapter.notifyDataSetChanged();
                                        getMyToolBar().setTitle(recordEvents.get(currentPosition).getDeviceName());
                                        getMyToolBar().setSubText(formatTimeRange(recordEvents.get(currentPosition).getStartTime(), recordEvents.get(currentPosition).getEndTime()));
                                    }
                                }
                            } else {
                                // Walking backwards keeps the indices still to be visited valid as
                                // selected clips are removed; afterwards the first remaining clip
                                // plays.
                                for (int i2 = selectedList.size() - 1; i2 >= 0; i2--) {
                                    if (selectedList.get(i2).isSelect()) {
                                        selectedList.remove(selectedList.get(i2));
                                    }
                                }
                                currentAdapter.replaceData(selectedList);
                                currentAdapter.notifyDataSetChanged();
                                playItem(currentAdapter, 0);
                            }

                            reportEvent();
                            exitSelectMode(currentAdapter);
                        }
                    };

                    // Permission is decided by the first clip in the page's list: its admin id
                    // must equal the signed-in user's id, otherwise a guest toast appears and no
                    // dialog opens.
                    if (selectedList.get(0).getAdminId() != UserManager.getInstance().getUser().getId()) {
                        ToastUtils.showShort(R.string.toast_del_one_is_guest);
                    } else {
                        CommonCornerDialog deleteDialog = new CommonCornerDialog(this);
                        deleteDialog.setLeftText(R.string.cancel)
                                .setRightText(R.string.delete)
                                .setTitleText(R.string.dialog_title_del_one)
                                .setMessage(R.string.delete_one_dialog_message);
                        // The dialog stays open after the delete button is pressed;
                        // DeleteClickListener receives it together with the trace ids and
                        // resultCallback.
                        deleteDialog.setDismissAfterRightClick(false);
                        deleteDialog.setCanceledOnTouchOutside(false);
                        deleteDialog.setRightClickListener(new DeleteClickListener(this, deleteTraceIdList, deleteDialog, resultCallback, currentAdapter));
                        deleteDialog.show();
                    }
                } else if (view.getId() == R.id.tv_mark) {
                    // The selected ids are gathered as a comma-terminated string such as "a,b,",
                    // and the ids of clips whose marked value is 1 are gathered the same way to
                    // seed the adapter's mark cache.
                    SetMarkEntry setMarkEntry = new SetMarkEntry();
                    boolean isMarkedAll = false;
                    setMarkEntry.setMarked(0);
                    List<String> selectedList2 = new ArrayList<>();
                    final StringBuffer selectListBuffer = new StringBuffer();
                    StringBuffer markedListBuffer = new StringBuffer();
                    for (i = 0; i < datas.size(); i++) {
                        if (datas.get(i).isSelect()) {
                            selectedList2.add(datas.get(i).getTraceId());
                            selectListBuffer.append(datas.get(i).getTraceId());
                            selectListBuffer.append(",");
                        }
                        if (datas.get(i).getMarked() == 1) {
                            markedListBuffer.append(datas.get(i).getTraceId());
                            markedListBuffer.append(",");
                        }

                    }
                    // The cache is seeded from the list only once; after that it is updated only
                    // by the mark callbacks below.
                    if (!StringUtils.isEmpty(markedListBuffer.toString()) && currentAdapter.getIsMarkList() == null) {
                        currentAdapter.setIsMarkList(markedListBuffer.toString());
                    }

                    // The selection counts as already marked when each chosen id is one of the
                    // cached string's ids. Example: selected "a,b," matches cache "b,x,a,", and
                    // "1," does not match "11,". A match unmarks (0), anything else marks (1).
                    if (currentAdapter.getIsMarkList() != null
                            && (currentAdapter.getIsMarkList() == null
                            || Arrays.asList(currentAdapter.getIsMarkList().split(",")).containsAll(Arrays.asList(selectListBuffer.toString().split(","))))) {
                        isMarkedAll = true;
                    } else {
                        setMarkEntry.setMarked(1);
                        isMarkedAll = false;
                    }
                    if (currentAdapter.getIsMarkList() != null && Arrays.asList(currentAdapter.getIsMarkList().split(",")).containsAll(Arrays.asList(selectListBuffer.toString().split(",")))) {
                        setMarkEntry.setMarked(0);
                        isMarkedAll = true;
                    }

                    // The marked value is worked out first, but nothing is sent when no clip is
                    // selected.
                    if (selectedList2.size() < 1) {
                        ToastUtils.showShort(R.string.no_item_selected);
                        return;
                    }
                    setMarkEntry.setTraceIds(StringUtils.getSubString(selectListBuffer));
                    Logger.i(logTag, isMarkedAll + "    ");
                    Logger.i(logTag, currentAdapter.getIsMarkList() + "   ");

                    final boolean finalIsMarkedAll = isMarkedAll;
                    LibraryCore.companion.getSInstance().setMarkStatus(setMarkEntry.getMarked(), setMarkEntry.getTraceIds(), new CallBack<String>() {
                        @Override
                        public void onError(int i, @NonNull String str) {
                            ToastUtils.showShort(R.string.marked_fail);
                        }

                        @Override
                        public void onSuccess(int i, @NonNull String str, String strEntry) {
                            // Marking appends the selection to the cache, adding a comma only if
                            // the cache lacks a trailing one. Unmarking removes the selection only
                            // where it appears as that exact run of text: cache "a,b,c," minus
                            // "a,b," leaves "c,".
                            if (!finalIsMarkedAll) {
                                ToastUtils.showShort(R.string.marked_success);
                                if (!StringUtils.isEmpty(currentAdapter.getIsMarkList())) {
                                    if (currentAdapter.getIsMarkList().endsWith(",")) {
                                        currentAdapter.setIsMarkList(currentAdapter.getIsMarkList() + selectListBuffer);
                                    } else {
                                        currentAdapter.setIsMarkList(currentAdapter.getIsMarkList() + "," + selectListBuffer);
                                    }
                                } else {
                                    currentAdapter.setIsMarkList(selectListBuffer.toString());
                                }
                            } else {
                                ToastUtils.showShort(R.string.marked_cancle);
                                currentAdapter.setIsMarkList(currentAdapter.getIsMarkList().replace(selectListBuffer, ""));
                            }
                            // The buffer is emptied and select mode ends after a successful call;
                            // on error the selection is kept.
                            selectListBuffer.setLength(0);
                            exitSelectMode(currentAdapter);
                        }
                    });

                }

            }
        }

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The views and the pager must exist before initLoad, because it can call setEmptyView,
        // which uses emptyLayout and viewPager.
        initViews();
        initPlayerPager();
        initLoad();
        // This reads the same extra that onNewIntent reads; bindPlayerPager checks it on the
        // notification path.
        this.isPendingUpdate = getIntent().getExtras().getBoolean("EXTRA_NOTIFICATION_DO_ALARM");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
    }

    @Override
    @SuppressLint({"NonConstantResourceId"})
    public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        int id = view.getId();
        // The checkbox toggles the clip's selection flag; the toolbar's select-all text is not
        // updated here.
        if (id == R.id.cb_library_record) {
            List<RecordBean> list = baseQuickAdapter.getData();
            if (((RecordBean) list.get(i)).isSelect()) {
                ((RecordBean) list.get(i)).setSelect(false);
            } else {
                ((RecordBean) list.get(i)).setSelect(true);
            }
        } else if (id == R.id.item_thumb) {
            onItemPlay(baseQuickAdapter, i);
        } else if (id == R.id.question_reply) {

            List data = baseQuickAdapter.getData();
            if (data != null && data.size() > i && data.get(i) != null) {
                RecordBean recordBean = ((RecordBean) data.get(i));

                StringBuilder buf = new StringBuilder();
                String tags = recordBean.getTags();
                if (tags != null) {
                    // Labels are matched by substring in the tags text and appended in a fixed
                    // order, each wrapped in spaces.
                    if (tags.contains("person")) {
                        buf.append(" ").append(getString(R.string.notification_detection_people)).append(" ");
                    }
                    if (tags.contains("package")) {
                        buf.append(" ").append(getString(R.string.package_tag)).append(" ");
                    }
                    if (tags.contains("pet")) {
                        buf.append(" ").append(getString(R.string.ai_pet)).append(" ");
                    }
                    if (tags.contains("vehicle")) {
                        buf.append(" ").append(getString(R.string.ai_car)).append(" ");
                    }

                }

                // Adjacent labels meet with two spaces, which are collapsed to one: " P  Pet "
                // becomes " P Pet ".
                String finalTagVal = buf.toString().replaceAll(" {2}", " ");

                String traceId = recordBean.getTraceId();
                String imageUrl = recordBean.getImageUrl();

                LibraryFeedBackActivity.Companion.start(this, traceId, imageUrl, finalTagVal);

            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        onItemPlay(baseQuickAdapter, i);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Logger.d("EXTRA_NOTIFICATION_DO_ALARM", Boolean.valueOf(intent.getBooleanExtra("EXTRA_NOTIFICATION_DO_ALARM", false)));
            this.isPendingUpdate = intent.getBooleanExtra("EXTRA_NOTIFICATION_DO_ALARM", false);
            // A notification intent resets to position 0 and rebuilds the views, pager and load
            // for the new key, or shows the empty view when there is none. Any other intent takes
            // a new copy of the library records and the given position, without rebuilding the
            // pages.
            boolean z = extras.getBoolean("EXTRA_NOTIFICATION_START_ACTIVITY", false);
            this.shouldSetResult = z;
            if (z) {
                HashMap<String, Object> segmentation = Analytics.get().getSegmentation("notification_system_notify_be_click", "");
                Analytics.get().reportEvent(segmentation);

                this.currentPosition = 0;
                this.videoEventKey = (String) extras.getSerializable("VIDEO_EVENT");
                if (this.videoEventKey == null) {
                    setEmptyView();
                } else {
                    Logger.d(logTag, "###initPlayerPager, initLoad");

                    initViews();
                    initPlayerPager();
                    initLoad();
                }

            } else {
                this.currentPosition = extras.getInt("EXTRA_POSITION_IN_ARRAY", 0);
                this.recordEvents = LibraryFragment.recordCache.getRecordsCopy();
            }
        }
        // A position beyond the list is clamped to the last event, so 7 with 5 events becomes 4.
        if (!isListEmpty(this.recordEvents) && this.currentPosition >= this.recordEvents.size()) {
            this.currentPosition = this.recordEvents.size() - 1;
        }
        if (!isListEmpty(this.recordEvents)) {
            RecordEventBean recordEventBean = this.recordEvents.get(this.currentPosition);
            getMyToolBar().setTitle(recordEventBean.getDeviceName());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The download window is hidden while paused and shown again in onResume, with the current
        // select-mode state.
        DownloadWindow.getInstance().hide();
        Logger.d(this.logTag, "onPause-------->LibraryEventPlayActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d(this.logTag, "onResume---------LibraryEventPlayActivity");
        DownloadWindow.getInstance().show(getActivity(), isSelectMode);
    }

    public void setBottomVisibility() {
        this.downloadTip.setVisibility(View.GONE);
        this.bottomBar.setVisibility(View.VISIBLE);

        // Delete and mark are offered only for the cloud library; download and share stay
        // available either way.
        if (!CloudConfig.getIsLibraryCloud()) {
            this.bottomBar.findViewById(R.id.tv_delete).setVisibility(View.GONE);
            this.bottomBar.findViewById(R.id.tv_mark).setVisibility(View.GONE);

        } else {
            this.bottomBar.findViewById(R.id.tv_delete).setVisibility(View.VISIBLE);
            this.bottomBar.findViewById(R.id.tv_mark).setVisibility(View.VISIBLE);
        }
    }

    public void setEmptyView() {
        emptyLayout.setVisibility(View.VISIBLE);
        // Retry runs initLoad again and brings the pager back; a failed retry shows this view
        // again through the same path.
        emptyLayout.findViewById(R.id.ll_error_retry).setOnClickListener(v -> {
            initLoad();
            emptyLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
        });
        viewPager.setVisibility(View.GONE);
    }

    @Override
    protected void initExtras(Bundle bundle) {
        super.initExtras(bundle);
        // The notification path starts at position 0 with an empty recordEvents that
        // bindPlayerPager fills. Without a key it shows the empty view and leaves recordEvents as
        // it was. Otherwise recordEvents is a copy of the library's cached records, and the
        // position comes from "EXTRA_POSITION_IN_ARRAY".
        this.shouldSetResult = getIntent().getExtras().getBoolean("EXTRA_NOTIFICATION_START_ACTIVITY", false);
        if (this.shouldSetResult) {
            this.currentPosition = 0;
            this.videoEventKey = (String) getIntent().getExtras().getSerializable("VIDEO_EVENT");
            if (this.videoEventKey == null) {
                setEmptyView();
                return;
            }
            this.currentPosition = 0;
            this.recordEvents = new ArrayList<>();
        } else {
            this.recordEvents = LibraryFragment.recordCache.getRecordsCopy();
            this.currentPosition = getIntent().getExtras().getInt("EXTRA_POSITION_IN_ARRAY", 0);
        }
        Logger.i(this.logTag, "####recordsSize:" + this.recordEvents.size());
        Logger.i(this.logTag, "####current:" + this.currentPosition);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_library_play;
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        // The right button's displayed text is its state: "choose" enters select mode, and after
        // that the text toggles between select-all and deselect-all, setting or clearing every
        // clip's flag.
        getMyToolBar().setTitle(getToolBarTitle()).setBgColor(-1).setLeftDrawable(R.mipmap.ic_arrow_black).setRightShowDrawable(false).setRightText(R.string.choose).setOnRightClickListener(view -> {
            if (pageViews.size() != 0 && pageViews.size() > currentPosition) {
                final RvEventRecordAdapter rvEventRecordAdapter = getCurrentAdapter();
                isSelectMode = true;
                if (DownloadWindow.getInstance().isShowing()) {
                    DownloadWindow.getInstance().relayoutDownloadWindow(LibraryEventPlayActivity.this, isSelectMode);
                }
                // Select mode needs a list whose first clip has a trace id; without one, the flag
                // is on but the toolbar and the list stay unchanged.
                if (rvEventRecordAdapter == null || rvEventRecordAdapter.getData().size() == 0 || rvEventRecordAdapter.getData().get(0).getTraceId() == null) {
                    return;
                }
                String obj = getMyToolBar().getRightTextView().getText().toString();
                if (obj.equals(getString(R.string.select_all))) {
                    getMyToolBar().getRightTextView().setText(R.string.deselect_all);
                    for (RecordBean recordBean : rvEventRecordAdapter.getData()) {
                        recordBean.setSelect(true);
                        rvEventRecordAdapter.notifyDataSetChanged();
                    }
                } else if (getString(R.string.deselect_all).equals(obj)) {
                    getMyToolBar().getRightTextView().setText(R.string.select_all);
                    for (RecordBean recordBean2 : rvEventRecordAdapter.getData()) {
                        recordBean2.setSelect(false);
                        rvEventRecordAdapter.notifyDataSetChanged();
                    }
                } else if (getString(R.string.choose).equals(obj)) {
                    setBottomVisibility();
                    getMyToolBar().setRightText(getString(R.string.select_all));
                    getMyToolBar().setLeftDrawable(null);
                    // Paging is disabled so a swipe cannot change the page while its clips are
                    // selected. The 60 dp spacer footer is added only once, and exitSelectMode
                    // removes it.
                    viewPager.setPagingEnabled(false);
                    getMyToolBar().setLeftText(R.string.cancel);
                    if (rvEventRecordAdapter.getFooterLayoutCount() == 0) {
                        View view2 = new View(LibraryEventPlayActivity.this);
                        view2.setLayoutParams(new ViewGroup.LayoutParams(-1, DensityUtils.dp2px(60.0f)));
                        rvEventRecordAdapter.addFooterView(view2);
                    }
                    rvEventRecordAdapter.setShowCheckbox(true);
                    rvEventRecordAdapter.notifyDataSetChanged();
                }
            }
        }).setOnLeftClickListener(view -> {
            if (pageViews.size() != 0 && pageViews.size() > currentPosition) {
                String charSequence = getMyToolBar().getLeftTextView().getText().toString();
                // A left text of "cancel" means select mode, so it exits. Otherwise a notification
                // start closes the screen, and any other start closes it unless handleBack returns
                // true.
                if (getString(R.string.cancel).equals(charSequence)) {
                    if (currentPosition > pageViews.size() - 1) {
                        return;
                    }
                    exitSelectMode(getCurrentAdapter());
                } else if (shouldSetResult) {
                    finish();
                } else if (!handleBack()) {
                    finish();
                }
            }
        });
        getMyToolBar().getTitleTextView().setTextColor(getResources().getColor(R.color.toolbar_title_color));
    }

    /**
     * Runs only when the permission step has not failed. exitSelectMode runs first, so the
     * download window is laid out with select mode off. Nothing starts unless the screen is
     * resumed.
     */
    public void onDownloadStep(RvEventRecordAdapter rvEventRecordAdapter, List<RecordBean> previousDownload, List<RecordBean> list, PageStep pageStep, PageStep.PageStepResult pageStepResult) {
        if (pageStepResult != PageStep.PageStepResult.Failed) {
            exitSelectMode(rvEventRecordAdapter);
            boolean isAddDownloadWindow = isSelectMode;
            if (list == null || list.isEmpty()) {
                Logger.d(tag, "onClickDownload  beanList is null");
            } else {
                Lifecycle lifecycle = getLifecycle();
                if (lifecycle.getCurrentState() != Lifecycle.State.RESUMED) {
                    Logger.e(tag, "onClickDownload---Lifecycle != Lifecycle.State.RESUMED");
                } else {
                    DownloadWindow.getInstance().reBeginNewDownload(this);
                    DownloadWindow.getInstance().relayoutDownloadWindow(this, isAddDownloadWindow);
                    ArrayList<RecordBean> totalDownload = new ArrayList<>(previousDownload);
                    totalDownload.addAll(list);
                    // Only the newly selected clips are passed to the download, and
                    // DownloadCallback receives the same list.
                    LibraryCore.companion.getSInstance().downloadSource(list, false, new DownloadCallback(this, list));
                }
            }
        }
    }

    protected void initViews() {
        downloadTip = findViewById(R.id.tv_down_library);
        bottomBar = findViewById(R.id.cl_);
        emptyLayout = (View) findViewById(R.id.layout_empty_page);
        videoCallback = new GSYSampleCallBack() {

            @Override
            public void onAutoComplete(String str, Object... objArr) {
                super.onAutoComplete(str, objArr);
                // When a clip finishes, the next row plays unless the finished one was the last
                // row, and an event is reported either way.
                Logger.i(LibraryEventPlayActivity.this.logTag, "auto play position" + LibraryEventPlayActivity.this.getCurrentAdapter().getIsPlay());
                if (LibraryEventPlayActivity.this.getCurrentAdapter().getIsPlay() != LibraryEventPlayActivity.this.getCurrentAdapter().getData().size() - 1) {
                    LibraryEventPlayActivity.this.onItemPlay(LibraryEventPlayActivity.this.getCurrentAdapter(), LibraryEventPlayActivity.this.getCurrentAdapter().getIsPlay() + 1);
                }
                LibraryEventPlayActivity.this.reportEvent();
            }

            @Override
            public void onEnterFullscreen(String str, Object... objArr) {
                super.onEnterFullscreen(str, objArr);
                // The first callback argument is used as the full-screen player's title.
                LibraryEventPlayActivity.this.currentVideoPlayer.getCurrentPlayer().getTitleTextView().setText((String) objArr[0]);
            }

            @Override
            public void onPlayError(String str, Object... objArr) {
                super.onPlayError(str, objArr);
            }

            @Override
            public void onPrepared(String str, Object... objArr) {
                super.onPrepared(str, objArr);
            }

            @Override
            public void onQuitFullscreen(String str, Object... objArr) {
                super.onQuitFullscreen(str, objArr);
            }
        };
    }

    public void onFullscreenClick(VideoPlayer videoplayer, View view) {
        // Opens the page's player in the library's full-screen window; both flags are passed as
        // true.
        videoplayer.startWindowFullscreen(this, true, true);
    }

    public void onShareStep(List<RecordBean> list, PageStep pageStep, PageStep.PageStepResult pageStepResult) {
        if (pageStepResult != PageStep.PageStepResult.Failed) {
            // The loading dialog is shown before the download, and handleShareResult dismisses it
            // on either outcome. The second argument of downloadSource is true here, where
            // download passes false.
            showLoadingDialog();
            Logger.e(this.logTag, "onClickShare====download start");
            LibraryCore.companion.getSInstance().downloadSource(list, true, new ShareCallback(this, list));
        }
    }

}
