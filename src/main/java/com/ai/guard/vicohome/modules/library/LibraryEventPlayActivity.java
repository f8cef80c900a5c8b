/*
 * Plays library event videos in a paged view, one page per record, each with a player above a list
 * of that event's clips. Records come from LibraryFragment.LibraryRecordCache, or, after a
 * notification, from one event id. initLoad queues the current record and its neighbours, and
 * moreLoad fetches their clip lists in turn into LibraryEventCache. initData and initCur then
 * build and fill the pages, start playback and clear the cache. Swipes play a neighbour page and
 * fetch its list through next and more, and the toolbar's selection mode lets the bottom bar
 * share, mark, delete or download the checked clips.
 */
package com.ai.guard.vicohome.modules.library;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belvovia.common.steps.PageStep;
import com.belvovia.common.utils.LogUtils;
import com.belvovia.common.utils.SharePrefsUtils;
import com.belvovia.common.utils.ShareUtils;
import com.belvovia.common.utils.SizeUtils;
import com.belvovia.common.utils.StringUtils;
import com.ai.addx.model.RecordBean;
import com.ai.addx.model.request.DeleteRecordEntry;
import com.ai.addx.model.request.DeleteRecordResponse;
import com.ai.addx.model.request.FilterEntry;
import com.ai.addx.model.request.SetMarkEntry;
import com.ai.addx.model.request.SetReadStatueEntry;
import com.ai.addx.model.response.BaseResponse;
import com.ai.addx.model.response.FilterResponse;
import com.ai.addxbase.AccountManager;
import com.ai.addxbase.LanguageUtils;
import com.ai.addxbase.OrientationSensorListener;
import com.ai.addxbase.mvvm.BaseToolBarActivity;
import com.ai.addxbase.permission.PermissionPageStep;
import com.ai.addxbase.util.TimeUtils;
import com.ai.addxbase.util.ToastUtils;
import com.ai.addxbase.view.dialog.CommonCornerDialog;
import com.ai.addxnet.ApiClient;
import com.ai.addxnet.HttpSubscriber;
import com.ai.addxnet.ProgressSubscriber;
import com.ai.addxvideo.track.other.TrackManager;
import com.ai.guard.vicohome.R;
import com.a4x.a4xlibrary.ui.LibraryViewPagerAdapter;
import com.ai.guard.vicohome.modules.library.download.AddxVideoNoUiDownloadControl;
import com.ai.guard.vicohome.modules.library.download.DownloadResultListener;
import com.ai.guard.vicohome.modules.library.download.LibraryDownloadHelper;
import com.ai.guard.vicohome.modules.library.download.LibraryDownloadQueueController;
import com.ai.guard.vicohome.notification.NotifyClickActivity;
import com.ai.guard.vicohome.utils.AppUtils;
import com.ai.guard.vicohome.utils.JumpUtils;
import com.ai.guard.vicohome.utils.UriUtils;
import com.ai.guard.vicohome.utils.Utils;
import com.a4x.a4xlibrary.view.ShareLoadingDialog;
import com.ai.guard.vicohome.weiget.view.CustomerLoadMoreView;
import com.ai.a4xstandarddesign.CustomerRecycleView;
import com.a4x.a4xlibrary.view.LibraryCustomViewPager;
import com.ai.guard.vicohome.weiget.view.videoview.VideoPlayer;
import com.base.resmodule.view.MyToolBar;
import com.blankj.rxbus.RxBus;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.GSYSimpleMediaListener;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The activity is its own click listener for the bottom action bar, and also the item and
 * child-item listener for every page's RvEventRecordAdapter. All taps therefore come back here,
 * where currentposition decides which page's adapter is acted on.
 */
public class LibraryEventPlayActivity extends BaseToolBarActivity implements View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {
    /**
     * Inflated page views, one per entry of records at the same index. Every handler reaches a
     * page's player and clip list through list.get(currentposition).findViewById, so list and
     * records must be kept in step when pages are removed.
     */
    private List<View> list = new ArrayList<>();

    private TextView download;
    /**
     * Created on the first share and reused by later shares. downloadOnFinish drops it after a
     * failed share so the next share starts with a new controller, and onDestroy stops it.
     */
    private AddxVideoNoUiDownloadControl shareDownloadTask;

    private LibraryViewPagerAdapter viewpageradapter;
    private LibraryCustomViewPager viewPager;
    private GSYVideoOptionBuilder videoOptionBuilder;
    private MyToolBar myToolBar;

    /**
     * The single in-flight clip-list request, shared by more and moreLoad. Each of them
     * unsubscribes it before starting its own request, so only the latest request delivers a
     * result.
     */
    private Subscription getRecordSub;

    /**
     * Records being paged through: the cached library list, or, after a notification start, the
     * single record that initData takes from the fetched clip list.
     */
    private List<RecordBean> records;
    /**
     * Filter read from the intent extra "filterEntry"; it may be null. In that case next stops
     * before fetching and moreLoad builds a fresh FilterEntry instead.
     */
    private FilterEntry filterEntry;
    /**
     * Either the very same object as filterEntry or a new one, so when filterEntry is non-null,
     * setting the range and event here in moreLoad also changes filterEntry.
     */
    private FilterEntry eventfilterEntry;
    /**
     * Index of the shown page into both records and list. It is written by onPageSelected and by
     * the intent handlers.
     */
    private int currentposition;

    private boolean isSmallToBig = true;
    private boolean isBigToSmall = false;
    private int lastValue = -1;
    /**
     * True once a swipe has shown a neighbour overlay and started playback for it. onPageScrolled
     * then ignores later frames until clear resets the flag.
     */
    private boolean isShow = false;
    /**
     * Set when the toolbar enters selection mode and reset by exitselect. It is passed to
     * LibraryDownloadHelper whenever that helper shows or relayouts its download window.
     */
    private boolean isManagerMode = false;


    private OrientationSensorListener mOrientationSensorListener;
    private boolean doAlarm;
    private boolean startByNotification;
    private String videoEvent;

    /**
     * Queue of neighbour pages whose clip lists still need fetching. next appends to it, and more
     * removes the head only after that head's fetch succeeds.
     */
    public List<index> filterEntryList = new ArrayList<>();
    /**
     * Per-instance buckets that moreLoad fills during the initial load. right is for the page
     * after currentposition, mid for the current page and left for the page before. All three are
     * copied into LibraryEventCache and emptied when the last response arrives.
     */
    List<RecordBean> left = new ArrayList<>();
    List<RecordBean> mid = new ArrayList<>();
    List<RecordBean> right = new ArrayList<>();

    /**
     * The order matters. initTool binds the views that the toolbar and exitselect use.
     * initPlayerPager creates viewPager and videoOptionBuilder, which initData needs. initLoad
     * starts the fetch chain that ends in initData. The orientation listener is set up last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initTool();
        initPlayerPager();
        initLoad();
        setScreenOriListener();
    }

    /**
     * Builds the intent used for notification starts. doBeforeSetContentView and handlerIntent
     * both read these two extras, and a missing VIDEO_EVENT makes the screen show a toast and
     * finish.
     */
    public static Intent buildPlayerIntent(Context context, String videoEvent) {

        Intent intent = new Intent(context, LibraryEventPlayActivity.class);
        intent.putExtra("EXTRA_NOTIFICATION_START_ACTIVITY", true);
        intent.putExtra("VIDEO_EVENT", videoEvent);

        return intent;
    }

    /**
     * Runs before the layout is set and chooses the data source. A notification start begins with
     * an empty records list at position 0. Any other start uses the list held by
     * LibraryFragment.LibraryRecordCache and opens at EXTRA_POSITION_IN_ARRAY, which defaults to
     * 0.
     */
    @Override
    protected void doBeforeSetContentView(Bundle savedInstanceState) {
        super.doBeforeSetContentView(savedInstanceState);

        // 判断是否由通知启动
        Bundle bundle = getIntent().getExtras();
        startByNotification = bundle.getBoolean("EXTRA_NOTIFICATION_START_ACTIVITY", false);

        if (startByNotification) {
            currentposition = 0;
            // The event arrives as a serializable extra. Without it there is nothing to fetch, so
            // the screen closes at once.
            videoEvent = (String) bundle.getSerializable("VIDEO_EVENT");
            if (videoEvent == null) {
                ToastUtils.showShort(R.string.video_duration);
                finish();
                return;
            }
            currentposition = 0;
            records = new ArrayList<>();
        } else {
            records = LibraryFragment.LibraryRecordCache.getRecords();
            int position = getIntent().getExtras().getInt("EXTRA_POSITION_IN_ARRAY", 0);
            currentposition = position;
        }
        Log.i(TAG, records.size() + "recordsSize");
        Log.i(TAG, currentposition + "current");
    }

    /**
     * Builds the fetch queue in the order next, current, previous, leaving out any neighbour that
     * does not exist. It then starts moreLoad and shows the loading dialog, which initCur or a
     * failed request dismisses. For five records opened at 2 the queue is ids 3, 2, 1; opened at 0
     * it is 1, 0; after a notification start it is only (0, videoEvent).
     */
    private void initLoad() {

        // Finishes when there is no list, or when a normal start has nothing to show. A
        // notification start gets past this check with an empty list, because its record comes
        // from the fetch.
        if (records == null || (!startByNotification && records.size() < 1)) {
            finish();
            return;
        }
        filterEntry = (FilterEntry) getIntent().getExtras().getSerializable("filterEntry");

        List<index> recordBeans = new ArrayList<>();
        // moreLoad depends on this order: it picks the bucket from how many entries remain. Of
        // three entries, the first therefore goes to right, the second to mid and the last to
        // left.
        if (currentposition < records.size() - 1) {
            recordBeans.add(new index(currentposition + 1, records.get(currentposition + 1).getVideoEvent()));
        }
        if (records.size() > 0) {
            recordBeans.add(new index(currentposition, records.get(currentposition).getVideoEvent()));
        } else {
            recordBeans.add(new index(0, videoEvent));
        }

        if (currentposition > 0 && records.size() > 0) {
            recordBeans.add(new index(currentposition - 1, records.get(currentposition - 1).getVideoEvent()));
        }

        moreLoad(recordBeans, currentposition, 0);

        for (int i = 0; i < recordBeans.size(); i++) {
            Log.i(TAG, recordBeans.get(i).getId() + "item");
        }
        Log.i(TAG, currentposition + "current");
        showLoadingDialog();
    }

    /**
     * Inflates one page per record once moreLoad has filled LibraryEventCache. For a notification
     * start it first drops any earlier pages and replaces records with the first clip of the
     * fetched current list, so exactly one page is built. The ViewPager gets all the pages, and
     * initCur then fills the lists and starts playback.
     */
    private void initData() {

        if (records == null)
            return;
        if (startByNotification) {
            viewPager.setAdapter(null);
            list.clear();
            records.clear();
            records.add(LibraryEventCache.getMid().get(0));

        }
        for (int i = 0; i < records.size(); i++) {
            // Each page inflates item_library_play, which holds the player, the clip list, and the
            // left and right overlays that onPageScrolled and clear toggle.
            View itemView = View.inflate(getActivity(), R.layout.item_library_play, null);
            CustomerRecycleView recyclerView = itemView.findViewById(R.id.item_library_morevideo);
            recyclerView.setMode(PullToRefreshBase.Mode.DISABLED);
            // The page's list starts with only its own record. initCur later replaces it with the
            // fetched clips for the current page and its neighbours.
            initRecy(recyclerView, i);
            final VideoPlayer videoPlayer = itemView.findViewById(R.id.video_player);
            videoPlayer.loadCoverImage(records.get(i).getImageUrl(), R.mipmap.video_blue);
            TimeUtils.formatYearSecondFriendly(records.get(i).getTimestamp() * 1000L);
            String url = records.get(i).getVideoUrl();


            if (i > records.size()) {
                return;
            }
            // Copied into a final local so the error callback reports this page's record rather
            // than whatever index the loop later reached.
            final int position = i;
            // The one videoOptionBuilder is reused for every page. Each pass sets this record's
            // url and title and builds onto this page's player. Play tag and play position come
            // from currentposition, so they are the same on every page.
            videoOptionBuilder.setUrl(url)
                    .setVideoTitle(records.get(i).getDeviceName())
                    .setIsTouchWigetFull(false)
                    .setDismissControlTime(5000)
                    .setCacheWithPlay(true)
                    .setIsTouchWiget(false)
                    .setRotateViewAuto(true)
                    .setStartAfterPrepared(true)
                    .setPlayTag(TAG + "-" + currentposition)
                    .setShowFullAnimation(false)
                    .setEnlargeImageRes(R.mipmap.full_screen)
                    .setShrinkImageRes(R.mipmap.scale_srceen)
                    .setLockLand(true)
                    .setNeedShowWifiTip(false)
                    .setPlayPosition(currentposition)
                    .setVideoAllCallBack(new GSYSampleCallBack() {
                        @Override
                        public void onPrepared(String url, Object... objects) {
                            super.onPrepared(url, objects);
                            videoPlayer.isIfCurrentIsFullscreen();
                        }

                        @Override
                        public void onQuitFullscreen(String url, Object... objects) {
                            super.onQuitFullscreen(url, objects);
                        }

                        @Override
                        public void onEnterFullscreen(String url, Object... objects) {
                            super.onEnterFullscreen(url, objects);
                            videoPlayer.getCurrentPlayer().getTitleTextView().setText((String) objects[0]);
                            videoPlayer.getCurrentPlayer();
                        }

                        // Reports a failed play for this page's record. objects[2] is read as the
                        // error text only when at least three values arrive, and any cast failure
                        // is caught, so the report then goes out with a null message.
                        @Override
                        public void onPlayError(String url, Object... objects) {
                            super.onPlayError(url, objects);
                            String msg = null;
                            try {
                                if (objects.length >= 3) {
                                    msg = (String) objects[2];
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            reportPlayResultEvent(false, records.get(position), msg);
                        }

                        @Override
                        public void onVideoPlaying() {
                            super.onVideoPlaying();

                        }
                    })
                    .build(videoPlayer);

            videoPlayer.getBackButton().setVisibility(View.GONE);
            // Replaces the player's own full-screen handling so that the button opens the window
            // full screen through resolveFullBtn.
            videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resolveFullBtn(LibraryEventPlayActivity.this, videoPlayer);
                }
            });

            list.add(itemView);
        }
        // A new adapter is made from list each time. The pager is positioned on currentposition
        // before initCur runs, because initCur reads the page at that same index from list.
        viewpageradapter = new LibraryViewPagerAdapter(list);
        viewPager.setAdapter(viewpageradapter);
        viewpageradapter.notifyDataSetChanged();
        viewPager.setCurrentItem(currentposition);
        initCur();
    }

    /**
     * Creates the shared option builder and wires up the swipe logic. While a page is dragged
     * partway, the neighbour overlay and the next playback fire once. When the pager settles, the
     * overlays are cleared and the selected record is reported as read.
     */
    private void initPlayerPager() {
        viewPager = (LibraryCustomViewPager) findViewById(R.id.vp_player);
        videoOptionBuilder = new GSYVideoOptionBuilder();


        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // An offset of 0 means no movement, and offsets above 1 are ignored. The first frame
            // above 0.5 shows the left overlay of page position+1, plays page position and queues
            // the page before it. The first frame below 0.5 shows the right overlay of page
            // position, plays position+1 and queues the page after that. Example: dragging from
            // page 2 with offset 0.3 plays page 3 and queues page 4.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (positionOffset > 1)
                    return;
                if (positionOffset == 0)
                    return;
                if (0.5 < positionOffset && !isShow) {
                    isShow = true;
                    list.get(position + 1).findViewById(R.id.item_library_left).setAlpha(1);
                    next(position, 0);
                    return;
                }

                if (0.5 > positionOffset && !isShow) {
                    isShow = true;
                    list.get(position).findViewById(R.id.item_library_right).setAlpha(1);
                    next(position + 1, 1);
                    return;
                }
            }

            // Updates currentposition before clear runs, because clear hides the overlays around
            // currentposition. The newly selected record is then sent to the server as read.
            @Override
            public void onPageSelected(int position) {

                currentposition = position;
                if (isShow) {
                    clear();
                }
                if (records.get(position) != null) {
                    updateReadStatueToServer(records.get(position));
                }
            }

            // State 1 is ViewPager.SCROLL_STATE_DRAGGING. The overlays stay while the finger is
            // down and are cleared once the pager settles or goes idle, but only if a swipe
            // actually showed them.
            @Override
            public void onPageScrollStateChanged(int state) {


                if (state == 1 || !isShow)
                    return;
                clear();
            }
        });
    }

    /**
     * Hides both overlays on the current page and on each neighbour that exists, and rearms
     * onPageScrolled. The bounds checks skip page -1 on the first page and page list.size() on the
     * last.
     */
    private void clear() {
        isShow = false;
        list.get(currentposition).findViewById(R.id.item_library_right).setAlpha(0);
        list.get(currentposition).findViewById(R.id.item_library_left).setAlpha(0);
        if (currentposition != 0) {
            list.get(currentposition - 1).findViewById(R.id.item_library_right).setAlpha(0);
            list.get(currentposition - 1).findViewById(R.id.item_library_left).setAlpha(0);
        }
        if (currentposition < list.size() - 1) {
            list.get(currentposition + 1).findViewById(R.id.item_library_right).setAlpha(0);
            list.get(currentposition + 1).findViewById(R.id.item_library_left).setAlpha(0);
        }
    }

    /**
     * Reuses this instance for a new launch: handlerIntent reloads the data. The title is set here
     * only when records already has entries. After a notification start the list stays empty until
     * the fetch finishes, and initCur sets the title then.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handlerIntent(intent);
        if (records.isEmpty()) {
            return;
        }
        RecordBean temp = records.get(currentposition);
        getMyToolBar().setTitle(temp.getDeviceName());

    }

    /**
     * orien 1 queues the record after current and orien 0 the one before; nothing is queued past
     * either end. Playback of page current starts even when filterEntry is null, before the
     * early return.
     */
    private void next(int current, int orien) {
        autoplay(current);

        if (filterEntry == null)
            return;
        // The fetch range is reset on the shared filterEntry, which moreLoad may already have
        // changed. more later sets its videoEvent for each queued page.
        filterEntry.setFrom(0);
        filterEntry.setTo(1000);
        // The toolbar follows the page being played, with a subtitle that time builds from the
        // record's start and end.
        myToolBar.setTitle(records.get(current).getDeviceName());
        myToolBar.setSubText(time(records.get(current).getStartTime(), records.get(current).getEndTime()));

        if (orien == 1) {
            if (current < records.size() - 1) {
                filterEntryList.add(new index(current + 1, records.get(current + 1).getVideoEvent()));
            }
        }

        if (orien == 0 && current >= 1) {
            filterEntryList.add(new index(current - 1, records.get(current - 1).getVideoEvent()));
        }
        // Entries left behind by an earlier failed or cancelled fetch are still at the head of the
        // queue, so they are fetched again before the new one.
        if (filterEntryList.size() > 0) {
            more(filterEntryList);
        }

    }

    /**
     * Fetches clip lists for the queued pages one at a time. The head's video event goes into
     * filterEntry. On success, the list of page id is replaced with the response and switched to
     * mode 1, the head is removed, and the method calls itself on the same queue until it is
     * empty. An empty queue returns before any request; an error leaves the head in place.
     */
    private void more(final List<index> sinln) {

        if (getRecordSub != null) {
            // Cancelling first drops any request still in flight. Its head entry was never
            // removed, so this call fetches it again first.
            getRecordSub.unsubscribe();
        }
        if (sinln.size() == 0)
            return;
        filterEntry.setVideoEvent(sinln.get(0).getVideo());
        getRecordSub = ApiClient.getInstance().getRecordByFilter(filterEntry).
                subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<FilterResponse>() {
                    @Override
                    public void doOnNext(FilterResponse filterResponse) {

                        // getId is the page index stored in the queue entry, so the response lands
                        // on that page's list even if currentposition has moved on.
                        CustomerRecycleView recyclerView = (CustomerRecycleView) list.get(sinln.get(0).getId()).findViewById(R.id.item_library_morevideo);
                        RvEventRecordAdapter related = (RvEventRecordAdapter) recyclerView.getRefreshableView().getAdapter();
                        related.getData().clear();
                        related.getData().addAll(filterResponse.getData().getList());
                        related.setNewData(filterResponse.getData().getList());
                        related.notifyDataSetChanged();
                        related.setMode(1);


                        filterEntryList.remove(0);
                        more(filterEntryList);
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
     * The subtitle spans from the last item's timestamp to the first item's, both passed through
     * time. The list must not be empty.
     */
    private void refreshTime(List<RecordBean> adapter) {

        myToolBar.setSubText(time(adapter.get(adapter.size() - 1).getTimestamp(), adapter.get(0).getTimestamp()));
    }

    /**
     * Sends the LIBRARY_VIDEOLIST_VIDEOPLAY tracking event with the result, the error text and the
     * record's id. It also sends the period cast to int with an s suffix, and the file size
     * divided by 1024 with a KB suffix.
     */
    void reportPlayResultEvent(boolean result, RecordBean recordBean, String msg) {
        HashMap<String, Object> properties = TrackManager.get().getSegmentation(TrackManager.EventPair.LIBRARY_VIDEOLIST_VIDEOPLAY);
        properties.put("result", result);
        properties.put("error_msg", msg);
        properties.put("video_id", recordBean.getId());
        properties.put("video_duration", (int) recordBean.getPeriod() + "s");
        properties.put("video_size", recordBean.getFileSize() / 1024 + "KB");
        TrackManager.get().reportEvent(properties);
    }

    private void resolveFullBtn(Context context, StandardGSYVideoPlayer videoPlayer) {

        videoPlayer.startWindowFullscreen(context, true, true);

    }

    /**
     * Sets up the two toolbar buttons as small state machines keyed on the text they show. The
     * right button cycles through choose, select all and deselect all. The left button means
     * cancel in selection mode and back otherwise. Because each decision reads the displayed text,
     * every path that changes mode must also set that text, as exitselect does.
     */
    @Override
    protected void initToolBar() {
        super.initToolBar();

        myToolBar = getMyToolBar();
        myToolBar.setTitle(getToolBarTitle())
                .setBgColor(Color.WHITE)
                .setLeftDrawable(R.mipmap.ic_arrow_black)
                .setRightShowDrawable(false)
                .setRightText(R.string.choose)
                .setOnRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (list.size() == 0)
                            return;
                        // Acts on the current page's list only; each page has its own adapter,
                        // created in initRecy.
                        CustomerRecycleView recycler = (CustomerRecycleView) list.get(currentposition).findViewById(R.id.item_library_morevideo);
                        RvEventRecordAdapter recyadapter = (RvEventRecordAdapter) recycler.getRefreshableView().getAdapter();
                        // Any tap on the right button turns selection mode on, including select
                        // all and deselect all taps. The download window is relaid out only when
                        // it is already showing.
                        isManagerMode = true;
                        if (LibraryDownloadHelper.getInstance().isShowing()) {
                            LibraryDownloadHelper.getInstance().relayoutDownloadWindow(LibraryEventPlayActivity.this, isManagerMode);
                        }
                        String info = myToolBar.getRightTextView().getText().toString();
                        // select all and deselect all set the selected flag of every clip on the
                        // current page and swap the label, so two taps bring back the earlier
                        // state.
                        if (info.equals(getString(R.string.select_all))) {
                            if (recyadapter == null)
                                return;

                            myToolBar.getRightTextView().setText(R.string.deselect_all);
                            for (RecordBean instance : recyadapter.getData()) {
                                instance.setSelect(true);
                                recyadapter.notifyDataSetChanged();
                            }
                        } else if (getString(R.string.deselect_all).equals(info)) {
                            myToolBar.getRightTextView().setText(R.string.select_all);
                            for (RecordBean instance : recyadapter.getData()) {
                                instance.setSelect(false);
                                recyadapter.notifyDataSetChanged();
                            }
                        } else if (getString(R.string.choose).equals(info)) {
                            download.setVisibility(View.GONE);
                            bottomcl.setVisibility(View.VISIBLE);
                            myToolBar.setRightText(getString(R.string.select_all));
                            myToolBar.setLeftDrawable(null);
                            viewPager.setPagingEnabled(false);
                            myToolBar.setLeftText(R.string.cancel);

                            // A blank 60dp footer is added only once. The footer-count check stops
                            // repeated entries from stacking more footers, and exitselect removes
                            // it again.
                            if (recyadapter.getFooterLayoutCount() == 0) {
                                View view = new View(LibraryEventPlayActivity.this);
                                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(60));
                                view.setLayoutParams(params);
                                recyadapter.addFooterView(view);
                            }
                            recyadapter.setShowCheckbox(true);
                            recyadapter.notifyDataSetChanged();
                        }

                    }
                })
                .setOnLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String action = myToolBar.getLeftTextView().getText().toString();

                        // Cancel leaves selection mode on the current page. The bounds check
                        // covers the case where list is shorter than currentposition.
                        if (getString(R.string.cancel).equals(action)) {
                            if (currentposition > list.size() - 1) return;
                            CustomerRecycleView recycler = (CustomerRecycleView) list.get(currentposition).findViewById(R.id.item_library_morevideo);
                            RvEventRecordAdapter recyadapter = (RvEventRecordAdapter) recycler.getRefreshableView().getAdapter();
                            exitselect(recyadapter);
                        } else {
                            // Back from a notification start goes to the main screen through
                            // JumpUtils. Otherwise the base back handling runs and the screen
                            // finishes.
                            if (startByNotification) {
                                JumpUtils.toMainWithoutRecreate(1002);
                            } else {
                                clickBackButton();
                                finish();
                            }

                        }

                    }
                });
        myToolBar.getTitleTextView().setTextColor(getResources().getColor(R.color.toolbar_title_color));
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_library_play;
    }


    /**
     * Consumes back only to leave GSY full screen. When this returns false, onBackPressed falls
     * through to the default behaviour.
     */
    private boolean onBack() {
        LogUtils.d(TAG, "library=========onBack====isFullState:" + GSYVideoManager.isFullState(this) + "====isPlaying:" + GSYVideoManager.instance().isPlaying());
        if (GSYVideoManager.isFullState(this)) {
            GSYVideoManager.backFromWindowFull(this);
            return true;
        }
        return false;
    }

    /**
     * There is no title at creation; initCur and the swipe handlers set it from the current
     * record.
     */
    @Override
    public String getToolBarTitle() {
        return null;
    }

    /**
     * Fills the pages from LibraryEventCache and starts playback. The current page gets mid, and
     * the next and previous pages get right and left when those are non-empty. It must run before
     * dismiss, because dismiss clears the cache. A position past the built pages finishes the
     * screen. On a single-page notification start, the subtitle spans mid's last clip to its first
     * instead of the record's own times.
     */
    private void initCur() {
        Log.i(TAG, LibraryEventCache.getMid().size() + "2!!!!");
        Log.i(TAG, LibraryEventCache.getLeft().size() + "3!!!!");
        Log.i(TAG, LibraryEventCache.getRight().size() + "4!!!!");
        if(currentposition<0)
            return;

        LogUtils.d(TAG,currentposition+"currentposition");
        Log.i(TAG,list.size()+"list.size");
        if(list.size()<=currentposition) {
            finish();
            return;
        }

        CustomerRecycleView recycler = (CustomerRecycleView) list.get(currentposition).findViewById(R.id.item_library_morevideo);
        RvEventRecordAdapter recyadapter = (RvEventRecordAdapter) recycler.getRefreshableView().getAdapter();
        // exitselect resets the checkboxes and footer before the new data arrives, so the page
        // does not keep selection state from earlier.
        exitselect(recyadapter);
        // replaceData swaps in the current event's fetched clips from mid.
        recyadapter.replaceData(LibraryEventCache.getMid());
        recyadapter.notifyDataSetChanged();
        myToolBar.setTitle(records.get(currentposition).getDeviceName());
        myToolBar.setSubText(time(records.get(currentposition).getStartTime(), records.get(currentposition).getEndTime()));
        // Only the first clip of the current list is reported as read here.
        if (LibraryEventCache.getMid().size() > 0)
            updateReadStatueToServer(LibraryEventCache.getMid().get(0));

        autoplay(currentposition);

        if (list.size() <= 1&&startByNotification) {
            myToolBar.setSubText(time(LibraryEventCache.getMid().get(LibraryEventCache.getMid().size() - 1).getTimestamp(), LibraryEventCache.getMid().get(0).getTimestamp()));
            dismiss();
            return;
        }
        // right goes on page currentposition + 1, the record that initLoad queued first.
        if (currentposition < records.size()) {

            if(LibraryEventCache.getRight().size()>0){

                CustomerRecycleView recycler2 = (CustomerRecycleView) list.get(currentposition + 1).findViewById(R.id.item_library_morevideo);
                RvEventRecordAdapter recyadapter2 = (RvEventRecordAdapter) recycler2.getRefreshableView().getAdapter();
                recyadapter2.replaceData(LibraryEventCache.getRight());
                recyadapter2.notifyDataSetChanged();
            }
        }
        if (currentposition > 0) {

            if(LibraryEventCache.getLeft().size()>0){

                CustomerRecycleView recycler3 = (CustomerRecycleView) list.get(currentposition - 1).findViewById(R.id.item_library_morevideo);
                RvEventRecordAdapter recyadapter3 = (RvEventRecordAdapter) recycler3.getRefreshableView().getAdapter();
                recyadapter3.replaceData(LibraryEventCache.getLeft());
                recyadapter3.notifyDataSetChanged();

            }
        }

        dismiss();
    }

    /**
     * Ends the initial load: hides the dialog and empties LibraryEventCache. The static lists
     * therefore hold data only between moreLoad's last response and this call.
     */
    private void dismiss() {
        dismissLoadingDialog();
        LibraryEventCache.release();
    }

    /**
     * The player that the orientation listener rotates. autoplay and onitem set it whenever
     * another page or clip starts.
     */
    VideoPlayer mCurrentVideoPlayer;

    /**
     * Starts the player of page current and makes it the one that rotation drives. current must be
     * a valid index into list.
     */
    private void autoplay(int current) {

        VideoPlayer videoPlayer = list.get(current).findViewById(R.id.video_player);
        mCurrentVideoPlayer = videoPlayer;
        videoPlayer.onVideoResume();
        videoPlayer.startPlayLogic();

        // 汇报播放量
        reportEvent("library_video_play");
    }

    /**
     * Static lists that carry the fetched clip lists from moreLoad's last response to initData and
     * initCur. Being static, they are shared by every instance of this screen; release empties
     * them after use.
     */
    static class LibraryEventCache {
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

        public static void release() {
            left.clear();
            mid.clear();
            right.clear();
        }
    }

    /**
     * Sets up page s's clip list with an adapter holding only records[s], in mode 0, with item 0
     * marked as playing; onitem compares against this mark to toggle pause. The activity receives
     * item and child taps. When the user starts dragging and the load-more view reports its end
     * state as gone, the list is replaced by a copy of all records.
     */
    private void initRecy(CustomerRecycleView recycler, int s) {

        RecyclerView relatedVideos = recycler.getRefreshableView();
        relatedVideos.setLayoutManager(new LinearLayoutManager(getContext()));
        RvEventRecordAdapter related = new RvEventRecordAdapter();
        List<RecordBean> sn = new ArrayList<>();
        sn.add(records.get(s));
        related.setMode(0);
        related.isplay(0);
        related.setNewData(sn);
        final CustomerLoadMoreView loadMoreView = new CustomerLoadMoreView();
        related.setLoadMoreView(loadMoreView);
        related.setOnItemClickListener(this);
        related.setOnItemChildClickListener(this);
        relatedVideos.setAdapter(related);
        related.setUpFetchEnable(true);
        relatedVideos.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (loadMoreView.isLoadEndMoreGone()) {
                        related.setNewData(new ArrayList<>(records));
                    }
                }
            }
        });

        recycler.getLoadingLayoutProxy().setRefreshingLabel(null);

        recycler.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                refreshRecordsWithoutAnim();
            }
        });

        related.setShowCheckbox(false);
        related.setEnableLoadMore(true);
    }

    /**
     * Binds the download button and the bottom action bar with its four actions, all routed to
     * onClick. handlerIntent calls this again when a notification relaunches the screen.
     */
    protected void initTool(){
        download=findViewById(R.id.tv_down_library);
        bottomcl=findViewById(R.id.cl_);

        tvShare=findViewById(R.id.tv_share);
        tvDelete=findViewById(R.id.tv_delete);
        tvDownload=findViewById(R.id.tv_download);
        tvMark=findViewById(R.id.tv_mark);

        tvDownload.setOnClickListener(this);
        tvMark.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        tvShare.setOnClickListener(this);
    }

    private void refreshRecordsWithoutAnim() {

    }

    /**
     * Returns the page to normal mode. It hides the download button and bottom bar, and restores
     * the choose label and back arrow that the toolbar handlers test for. It also turns paging
     * back on, clears every selection and removes the footer added when selection began.
     */
    private void exitselect(RvEventRecordAdapter recy) {
        isManagerMode = false;
        download.setVisibility(View.GONE);
        bottomcl.setVisibility(View.GONE);
        myToolBar.setRightText(getString(R.string.choose));
        myToolBar.setLeftText("");
        myToolBar.setLeftDrawable(R.mipmap.ic_arrow_black);
        viewPager.setPagingEnabled(true);
        recy.setShowCheckbox(false);


        for (RecordBean ins : recy.getData()) {
            ins.setSelect(false);
            recy.notifyDataSetChanged();
        }
        if (recy.getFooterLayoutCount() != 0)
            recy.removeAllFooterView();

        recy.notifyDataSetChanged();
    }

    /**
     * Opens the feedback screen for clip i with a label built from its tags; an index out of range
     * or a null entry does nothing. Tags are matched by substring, and each match adds its
     * localized name wrapped in spaces.
     */
    private void feedback(List<RecordBean> data, int i) {
        if (data == null || data.size() <= i
                || data.get(i) == null) {
            return;
        }
        RecordBean bean = data.get(i);
        StringBuilder sb = new StringBuilder();
        String tags = bean.getTags();
        if (tags != null) {
            if (tags.contains("person")) {
                sb.append(" ");
                sb.append(getString(R.string.notification_detection_people));
                sb.append(" ");
            }
            if (tags.contains("package")) {
                sb.append(" ");
                sb.append(getString(R.string.package_tag));
                sb.append(" ");
            }
            if (tags.contains("pet")) {
                sb.append(" ");
                sb.append(getString(R.string.ai_pet));
                sb.append(" ");
            }
            if (tags.contains("vehicle")) {
                sb.append(" ");
                sb.append(getString(R.string.ai_car));
                sb.append(" ");
            }
        }
        // Neighbouring names meet with two spaces between them, which are folded into one. For
        // tags containing person and pet, " A  B " becomes " A B ". The leading and trailing
        // spaces stay.
        String temp = sb.toString();
        temp = temp.replaceAll(" {2}", " ");
        LibraryFeedBackActivity.Companion.start(LibraryEventPlayActivity.this, bean.getId(), bean.getImageUrl(), temp);
    }

    /**
     * A thumbnail tap plays the clip. A checkbox tap flips the clip's selected flag without a
     * redraw. The reply button opens feedback for that clip.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {

            case R.id.item_thumb:
                onitem(adapter, position);
                break;
            case R.id.cb_library_record:

                List<RecordBean> beanList = adapter.getData();
                if (beanList.get(position).isSelect())
                    beanList.get(position).setSelect(false);
                else
                    beanList.get(position).setSelect(true);
                break;
            case R.id.question_reply:

                feedback(adapter.getData(), position);
                break;

        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

        onitem(adapter, position);
    }

    /**
     * Tapping the clip already marked as playing toggles pause on the global GSY manager. Any
     * other clip becomes the playing one: the current page's player gets its cover and url and a
     * completion listener that reports library_video_play_complete, then starts.
     */
    private void onitem(BaseQuickAdapter adapter, int position) {
        final RvEventRecordAdapter recy = (RvEventRecordAdapter) adapter;
        if (recy.getIsPlay() == position) {
            if (GSYVideoManager.instance().isPlaying()) {
                GSYVideoManager.onPause();
            } else
                GSYVideoManager.onResume(false);
        } else {
            recy.isplay(position);
            recy.notifyDataSetChanged();

            final VideoPlayer videoPlayer = list.get(currentposition).findViewById(R.id.video_player);
            mCurrentVideoPlayer = videoPlayer;
            videoPlayer.loadCoverImage(((RecordBean) adapter.getData().get(position)).getImageUrl(), R.mipmap.video_blue);
            videoOptionBuilder.setUrl(((RecordBean) adapter.getData().get(position)).getVideoUrl())
                    .setVideoTitle(((RecordBean) adapter.getData().get(position)).getDeviceName())
                    .setIsTouchWigetFull(false)
                    .setDismissControlTime(5000)
                    .setCacheWithPlay(true)
                    .setIsTouchWiget(false)
                    .setRotateViewAuto(true)
                    .setStartAfterPrepared(true)
                    .setPlayTag(TAG + "-" + currentposition)
                    .setShowFullAnimation(false)
                    .setEnlargeImageRes(R.mipmap.full_screen)
                    .setShrinkImageRes(R.mipmap.scale_srceen)
                    .setLockLand(true)
                    .setNeedShowWifiTip(false)
                    .setPlayPosition(currentposition)
                    .setVideoAllCallBack(new GSYSampleCallBack() {
                        @Override
                        public void onPrepared(String url, Object... objects) {
                            super.onPrepared(url, objects);
                            videoPlayer.isIfCurrentIsFullscreen();
                        }

                        @Override
                        public void onQuitFullscreen(String url, Object... objects) {
                            super.onQuitFullscreen(url, objects);
                        }

                        @Override
                        public void onEnterFullscreen(String url, Object... objects) {
                            super.onEnterFullscreen(url, objects);
                            videoPlayer.getCurrentPlayer().getTitleTextView().setText((String) objects[0]);
                            videoPlayer.getCurrentPlayer();
                        }

                        @Override
                        public void onPlayError(String url, Object... objects) {
                            super.onPlayError(url, objects);
                        }

                        @Override
                        public void onVideoPlaying() {
                            super.onVideoPlaying();

                        }
                    })
                    .build(videoPlayer);
            videoPlayer.getGSYVideoManager().setListener(new GSYSimpleMediaListener() {
                @Override
                public void onAutoCompletion() {
                    reportEvent("library_video_play_complete");
                }
            });
            videoPlayer.onVideoResume();
            videoPlayer.startPlayLogic();

        }

    }

    private ConstraintLayout bottomcl;
    private TextView tvShare, tvDelete, tvDownload, tvMark;

    /**
     * Handles the bottom bar for the current page's clips. Nothing happens when there are no
     * pages, the position is outside list, or the clip list is empty. The download queue's records
     * are read before the switch so that new downloads are added to what is already queued.
     */
    @Override
    public void onClick(View v) {
        if (this.list.size() < 1)
            return;
        if(currentposition>this.list.size()-1)
            return;
        CustomerRecycleView recyclerView = (CustomerRecycleView) list.get(currentposition).findViewById(R.id.item_library_morevideo);
        RvEventRecordAdapter recy = (RvEventRecordAdapter) recyclerView.getRefreshableView().getAdapter();
        List<RecordBean> downloadlist = LibraryDownloadQueueController.getInstance().getDownloadRecords();
        List<RecordBean> beanList = recy.getData();

        if (recy.getData().size() < 1)
            return;

        switch (v.getId()) {

            case R.id.tv_share:

                // Shares only the selected clips, and only once the permission step returns a
                // result other than Failed; an empty selection shows a toast instead.
                final List<RecordBean> sharebean = new ArrayList<>();
                for (int i = 0; i < beanList.size(); i++) {
                    if (beanList.get(i).isSelect())
                        sharebean.add(beanList.get(i));
                }

                if (sharebean.size() < 1) {
                    ToastUtils.showShort(R.string.no_item_selected);
                    return;
                }
                checkPermissions((step, result) -> {
                    if (result != PageStep.PageStepResult.Failed) {
                        onClickShare(sharebean);
                    }
                });

                break;
            case R.id.tv_mark:
                SetMarkEntry entry = new SetMarkEntry();
                entry.setMarked(0);
                List<Integer> instances = new ArrayList<>();
                // ids collects the selected clip ids, each followed by a comma, for example
                // "5,7,". isMark collects, in the same form, every clip already flagged with
                // marked == 1.
                StringBuffer ids = new StringBuffer();
                StringBuffer isMark = new StringBuffer();
                boolean isAll = false;
                for (int i = 0; i < beanList.size(); i++) {
                    if (beanList.get(i).isSelect()) {
                        instances.add(beanList.get(i).getId());
                        ids.append(beanList.get(i).getId());
                        ids.append(",");
                    }
                    if (beanList.get(i).getMarked() == 1) {
                        isMark.append(beanList.get(i).getId());
                        isMark.append(",");
                    }

                }

                // The adapter's mark list is seeded from the server flags only the first time.
                // After that, the success handler below keeps it up to date.
                if (!StringUtils.isEmpty(isMark.toString()) && recy.getIsMarkList() == null) {
                    recy.setIsMarkList(isMark.toString());
                }


                // The selection counts as already marked only when each chosen id is in the mark
                // list. With a mark list "3,5,7,", selecting 5 and 7 unmarks; selecting 1 and 5 marks.
                boolean marked = recy.getIsMarkList() != null && Arrays.asList(recy.getIsMarkList().split(","))
                        .containsAll(Arrays.asList(ids.toString().split(",")));
                if (!marked) {
                    entry.setMarked(1);
                    isAll = false;
                } else {
                    isAll = true;
                }

                if (marked) {
                    entry.setMarked(0);
                    isAll = true;
                }
                if (instances.size() < 1) {
                    ToastUtils.showShort(R.string.no_item_selected);
                    return;
                }
                entry.setLibraryIds(StringUtils.getSubString(ids));
                Log.i("TAGM", isAll + "    ");
                Log.i("TAGM", recy.getIsMarkList() + "   ");
                boolean finalIsAll = isAll;
                ApiClient.getInstance().setMarkStatue(entry, new HttpSubscriber<BaseResponse>() {
                    @Override
                    public void doOnNext(BaseResponse baseResponse) {

                        // On a mark, ids is appended to the mark list, adding a comma only when
                        // the list lacks a trailing one: "3,5" plus "7," gives "3,5,7,", as does
                        // "3,5," plus "7,". On an unmark, the ids are taken out through removeIds.
                        if (!finalIsAll) {
                            ToastUtils.showShort(R.string.marked_success);
                            if (!StringUtils.isEmpty(recy.getIsMarkList())) {

                                if (recy.getIsMarkList().endsWith(",")) {
                                    recy.setIsMarkList(recy.getIsMarkList() + String.valueOf(ids));
                                } else {
                                    recy.setIsMarkList(recy.getIsMarkList() + "," + String.valueOf(ids));
                                }
                            } else {
                                recy.setIsMarkList(ids.toString());
                            }
                        } else {
                            ToastUtils.showShort(R.string.marked_cancle);
                            recy.setIsMarkList(removeIds(recy.getIsMarkList(), ids.toString()));
                        }
                        // ids is emptied only after the mark list has been updated from it.
                        ids.setLength(0);
                        exitselect(recy);
                    }

                    @Override
                    public void doOnError(Throwable e) {
                        e.printStackTrace();
                        ToastUtils.showShort(R.string.marked_fail);
                    }
                });
                break;

            case R.id.tv_delete:
                onClickedDelete(recy);
                break;
            case R.id.tv_download:
                // After permission is granted, selection mode is left before the download starts.
                // The selected clips are queued together with those already in the download queue.
                final List<RecordBean> downlaodbean = new ArrayList<>();
                for (int i = 0; i < beanList.size(); i++) {
                    if (beanList.get(i).isSelect())
                        downlaodbean.add(beanList.get(i));
                }

                if (downlaodbean.size() < 1) {
                    ToastUtils.showShort(R.string.no_item_selected);
                    return;
                }
                checkPermissions((step, result) -> {
                    if (result != PageStep.PageStepResult.Failed) {
                        exitselect(recy);
                        onClickDownload(v, downloadlist, downlaodbean);
                    }
                });

                break;
        }

    }

    /**
     * Splits both lists on commas, drops every id found in removed, and rebuilds the list with a
     * trailing comma while skipping empty pieces. For example, "3,5,7," minus "5," gives "3,7,".
     * split drops the trailing empty piece, and removeAll takes out every duplicate of a removed
     * id.
     */
    private String removeIds(String markList, String removed) {
        List<String> kept = new ArrayList<>(Arrays.asList(markList.split(",")));
        kept.removeAll(Arrays.asList(removed.split(",")));
        StringBuilder sb = new StringBuilder();
        for (String id : kept) {
            if (!id.isEmpty()) {
                sb.append(id).append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Shows a sharing dialog and downloads the selected clips through the shared no-UI controller.
     * The listener passes the outcome to downloadOnFinish. Touches outside the dialog do not
     * cancel it; a cancel pauses the controller and closes the dialog.
     */
    private void onClickShare(List<RecordBean> sharebean) {

        ShareLoadingDialog dialog = new ShareLoadingDialog(this);
        dialog.setLoadingContent(R.string.sharing);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog1) {
                if (shareDownloadTask != null) {
                    shareDownloadTask.pause();
                }
                dialog.dismiss();
            }
        });

        dialog.show();

        if (shareDownloadTask == null) {
            shareDownloadTask = new AddxVideoNoUiDownloadControl();
        }

        LogUtils.e(TAG, "onClickShare====download start");
        shareDownloadTask.setDownloadResultListener(new DownloadResultListener() {
            @Override
            public void onFinish(boolean isOk, int totalTime, int currentTime, String msg) {
                downloadOnFinish(isOk, dialog, sharebean);
                LogUtils.e(TAG, "onClickShare====onFinish ok:" + totalTime);
            }
        });
        shareDownloadTask.setTasks(sharebean);
    }

    /**
     * On success, each clip's local file path becomes a Uri, the whole set goes to the system
     * share sheet, and the list is cleared. On failure, the controller is dropped so the next
     * share creates a fresh one, and a share error toast is shown.
     */
    private void downloadOnFinish(boolean isOk, ShareLoadingDialog dialog, List<RecordBean> sharebean) {

        if (isOk) {


            dialog.dismiss();

            //尝试分享，让系统选择分享应用
            ArrayList<Uri> uriList = new ArrayList<>();
            for (RecordBean recordBean : sharebean) {
                LogUtils.e(TAG, "onClickShare====shareDownloadTask.getFileLocalPath(bean):" + shareDownloadTask.getFileLocalPath(recordBean));
                uriList.add(UriUtils.file2Uri(new File(shareDownloadTask.getFileLocalPath(recordBean))));
            }
            if (uriList.size() > 0) {
                ShareUtils.getInstance().videosBySystem(LibraryEventPlayActivity.this, uriList);
                sharebean.clear();
            }

        } else {
            LogUtils.e(TAG, "onClickShare====onFinish fail");
            // 清空之前的控制器
            shareDownloadTask = null;

            dialog.dismiss();
            ToastUtils.showShort(R.string.share_error);
        }
    }

    /**
     * Restarts the download window, then queues the earlier queue records followed by the new
     * selection. The listener marks completion on the helper and reports
     * LIBRARY_VIDEOLIST_VIDEODOWNLOAD with the first new clip's period, size and id. The new list
     * is cleared when the download succeeded or failed without a message; a failure with a message
     * keeps it.
     */
    private void onClickDownload(View v, List<RecordBean> list, List<RecordBean> nownloadlist) {

        LibraryDownloadHelper.getInstance().reBeginNewDownload(this);
        LibraryDownloadHelper.getInstance().relayoutDownloadWindow(this, isManagerMode);

        final List<RecordBean> downloadbean = new ArrayList<>(list);
        downloadbean.addAll(nownloadlist);

        LibraryDownloadQueueController.getInstance().setDownloadResultListener(new DownloadResultListener() {
            @Override
            public void onFinish(boolean isOk, int totalTime, int currentTime, String msg) {

                LibraryDownloadHelper.getInstance().downloadCompleted(getActivity());
                HashMap<String, Object> properties = TrackManager.get().getSegmentation(TrackManager.EventPair.LIBRARY_VIDEOLIST_VIDEODOWNLOAD);
                if (nownloadlist.get(0) == null)
                    return;
                properties.put("video_duration", (int) nownloadlist.get(0).getPeriod() + "s");
                properties.put("video_size", nownloadlist.get(0).getFileSize() / 1024 + "KB");
                properties.put("videoId", nownloadlist.get(0).getId());
                properties.put("result", isOk);
                if (!isOk && msg != null)
                    properties.put("error_msg", msg);
                else
                    nownloadlist.clear();

                TrackManager.get().reportEvent(properties);
            }
        });
        LibraryDownloadQueueController.getInstance().addTasks(downloadbean);

        // 汇报下载
        reportEvent("library_video_download");

    }

    /**
     * Deletes the selected clips of the current page after confirmation. Only the admin of the
     * page's first clip may delete; anyone else gets a guest toast. isAll stays true only when
     * every clip on the page is selected, and that decides whether the whole page goes or just the
     * chosen rows.
     */
    private void onClickedDelete(RvEventRecordAdapter recy) {
        List<RecordBean> beanList = recy.getData();

        if (beanList.get(0).getAdminId() != AccountManager.getInstance().getUser().getId()) {
            ToastUtils.showShort(R.string.toast_del_one_is_guest);
            return;
        }

        boolean isAll = true;
        List<Integer> instances = new ArrayList<>();

        for (RecordBean ins : beanList) {
            if (ins.isSelect()) {
                instances.add(ins.getId());
            } else
                isAll = false;
        }

        if (instances.size() < 1) {
            ToastUtils.showShort(R.string.no_item_selected);
            return;
        }

        CommonCornerDialog delete = new CommonCornerDialog(this);
        delete.setLeftText(R.string.cancel)
                .setRightText(R.string.delete)
                .setTitleText(R.string.dialog_title_del_one)
                .setMessage(R.string.delete_one_dialog_message);
        // The dialog stays open after the delete tap. The response handler closes it, including
        // after a rejected response.
        delete.setDismissAfterRightClick(false);
        delete.setCanceledOnTouchOutside(false);
        boolean finalIsAll = isAll;

        delete.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DeleteRecordEntry entry = new DeleteRecordEntry();
                entry.setLibraryList(instances);
                ApiClient.getInstance().deleteRecord(entry, new ProgressSubscriber<DeleteRecordResponse>(getContext(), false) {
                    @Override
                    public boolean onTimeOut() {
                        super.onTimeOut();
                        return true;
                    }

                    @Override
                    public boolean onNetworkException() {
                        super.onNetworkException();
                        return true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void doOnNext(DeleteRecordResponse deleteRecordResponse) {

                        // A negative result or missing data counts as a failure: the dialog closes
                        // and selection ends with no rows removed.
                        if (deleteRecordResponse.getResult() < 0 || deleteRecordResponse.getData() == null) {
                            delete.dismiss();
                            exitselect(recy);
                            return;
                        }
                        // When the whole page is deleted, a notification start returns to the main
                        // screen. If this was the only record, or the page is the last one, the
                        // screen finishes. Otherwise the page and its record are removed at
                        // currentposition, and the toolbar shows the record that moved into that
                        // index.
                        if (finalIsAll) {
                            if (startByNotification) {
                                JumpUtils.toMainWithoutRecreate(1002);
                                return;
                            }

                            Log.i("TAGG", currentposition + "currrentposition");
                            Log.i("TAGG", records.size() + "records");
                            Log.i("TAGG", list.size() + "list");
                            if (records.size() <= 1 || list.size() <= 0 || currentposition >= list.size() - 1) {
                                finish();
                                return;
                            } else {
                                list.remove(currentposition);
                                records.remove(currentposition);
                                viewpageradapter.notifyDataSetChanged();
                                myToolBar.setTitle(records.get(currentposition).getDeviceName());
                                myToolBar.setSubText(time(records.get(currentposition).getStartTime(), records.get(currentposition).getEndTime()));
                            }

                        } else {

                            // Removes the selected rows in place. Stepping i back after each
                            // removal stops the element that slid into slot i from being skipped.
                            // With four rows and rows 1 and 2 selected, both are removed and the
                            // rows that were at 0 and 3 remain.
                            for (int i = 0; i < beanList.size(); i++) {
                                if (beanList.get(i).isSelect()) {
                                    beanList.remove(beanList.get(i));
                                    i--;
                                }
                            }
                            recy.replaceData(beanList);
                            recy.notifyDataSetChanged();
                            // Passes the first remaining clip to onitem, which plays it, or
                            // toggles pause if it is already the playing one.
                            onitem(recy, 0);

                        }

                        // After a partial delete, the posted list holds the rows left on this
                        // page; after a full delete it still holds every row.
                        ToastUtils.showShort(R.string.delete_success);
                        // 通知其他列表，刷新数据
                        RxBus.getDefault().post(beanList, "REFRESH_LIBRARY");
                        // 汇报删除
                        reportEvent("library_video_delete");
                        delete.dismiss();
                        exitselect(recy);

                    }
                });
            }
        });
        delete.show();

    }

    /**
     * Reloads state from a new intent. A notification start reports the click, closes
     * NotifyClickActivity and restarts the whole load with an empty records list; a missing event
     * shows a toast and finishes. Any other start takes the cached records and its position.
     * Finally the position is clamped to the last record: 5 records with position 7 give 4.
     */
    private void handlerIntent(Intent intent) {

        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            LogUtils.d("EXTRA_NOTIFICATION_DO_ALARM" ,intent.getBooleanExtra("EXTRA_NOTIFICATION_DO_ALARM",false));
            startByNotification = bundle.getBoolean("EXTRA_NOTIFICATION_START_ACTIVITY", false);
            doAlarm = bundle.getBoolean("EXTRA_NOTIFICATION_DO_ALARM");
            if (startByNotification) {
                HashMap<String, Object> properties = TrackManager.get().getSegmentation("notification_system_notify_be_click", "");
                TrackManager.get().reportEvent(properties);
                Utils.finishActivity(NotifyClickActivity.class, true);
                currentposition = 0;
                videoEvent = (String) bundle.getSerializable("VIDEO_EVENT");
                if (videoEvent == null) {
                    ToastUtils.showShort(R.string.video_duration);
                    finish();
                    return;
                }

                records = new ArrayList<>();
                // These re-run the setup from onCreate, so the new load rebinds views and
                // listeners before initLoad starts fetching.
                initTool();
                initPlayerPager();
                initLoad();

            } else {
                currentposition = bundle.getInt("EXTRA_POSITION_IN_ARRAY", 0);
                records = LibraryFragment.LibraryRecordCache.getRecords();
            }

        }

        if (records == null || records.size() == 0) {
            return;
        }

        if (currentposition >= records.size()) {
            currentposition = records.size() - 1;
        }
    }

    /**
     * The initial loading chain: fetches the clip list for the queue's head and sorts it into a
     * bucket by how many entries remain and whether current is 0. It then removes the head and
     * recurses. With three entries the results go to right, mid, left. With two and current 0 they
     * go to right then mid; with two and current above 0, to mid then left. A single entry goes to
     * mid when current is 0. The last response fills LibraryEventCache and calls initData.
     */
    private void moreLoad(List<index> sinln, int current, int orien) {
        // The assignment and the test share one line: eventfilterEntry becomes filterEntry, or a
        // new filter when none was passed in.
        if ((eventfilterEntry = filterEntry) == null)
            eventfilterEntry = new FilterEntry();

        if (getRecordSub != null) {
            getRecordSub.unsubscribe();
        }
        if (sinln.size() == 0)
            return;
        // The range and event are set on every call, because each request is for a different video
        // event.
        eventfilterEntry.setFrom(0);
        eventfilterEntry.setTo(1000);
        eventfilterEntry.setVideoEvent(sinln.get(0).getVideo());
        getRecordSub = ApiClient.getInstance().getRecordByFilter(eventfilterEntry).
                subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<FilterResponse>() {
                    @Override
                    public void doOnNext(FilterResponse filterResponse) {

                        if (sinln.size() == 3) {
                            Log.i(TAG, "¥¥¥filterResponse" + filterResponse.getData().getList());
                            right.addAll(filterResponse.getData().getList());
                            sinln.remove(0);
                            moreLoad(sinln, current, 0);
                            return;
                        }

                        if (sinln.size() == 2) {
                            Log.i(TAG, "@@@filterResponse" + filterResponse.getData().getList());
                            if (current == 0) {
                                right.addAll(filterResponse.getData().getList());
                            } else {
                                mid.addAll(filterResponse.getData().getList());
                            }
                            sinln.remove(0);
                            moreLoad(sinln, current, 0);
                            return;
                        }

                        if (sinln.size() == 1) {
                            Log.i(TAG, "!!!filterResponse" + filterResponse.getData().getList());
                            sinln.remove(0);
                            if (current == 0) {
                                mid.addAll(filterResponse.getData().getList());
                            } else {
                                left.addAll(filterResponse.getData().getList());
                            }

                            // The buckets are appended to the static cache rather than replacing
                            // it, then emptied here; dismiss clears the cache once initCur has
                            // read it.
                            LibraryEventCache.getLeft().addAll(left);
                            LibraryEventCache.getMid().addAll(mid);
                            LibraryEventCache.getRight().addAll(right);
                            right.clear();
                            mid.clear();
                            left.clear();
                            initData();
                        }
                    }

                    // An error ends the chain: nothing is copied into LibraryEventCache and
                    // initData is not called, so the loading dialog is dismissed and the screen
                    // closes.
                    @Override
                    public void doOnError(Throwable e) {
                        dismissLoadingDialog();
                        finish();
                    }
                });
    }

    /**
     * A queue entry that pairs a page index in records with the video event whose clip list that
     * page shows. more uses the index to find the page and the event for the request; moreLoad
     * uses only the event.
     */
    static class index implements Serializable {
        int id;
        String video;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getVideo() {
            return video;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        public index(int id, String video) {
            this.id = id;
            this.video = video;
        }
    }

    /**
     * True when the saved app locale's language is Chinese or Japanese; time uses this to choose
     * which end of the range carries the full date.
     */
    private boolean timeZone() {
        boolean isRight = false;
        Locale local = LanguageUtils.getSupportLocalBySaveLocal();
        if (local.getLanguage().equalsIgnoreCase(Locale.CHINA.getLanguage()) ||
                local.getLanguage().equalsIgnoreCase(Locale.JAPAN.getLanguage())) {
            isRight = true;
        }
        return isRight;
    }

    /**
     * Formats a range from two timestamps in seconds, multiplied by 1000 for TimeUtils. Chinese
     * and Japanese locales show the full start, then the end's time of day. Other locales show the
     * start's time of day, then the full end. When start equals end, only the full start is shown.
     */
    private String time(long start, long end) {

        String starttime = "", starttime2 = "", endtime2 = "", endtime = "";
        if (timeZone()) {
            starttime = TimeUtils.formatYearSecondMinuteFriendly(start * 1000);
            endtime2 = TimeUtils.formatYearSecondMinuteFriendly(start * 1000);
            endtime = TimeUtils.formatHourMinuteSecondFriendly(end * 1000);
            starttime2 = TimeUtils.formatYearSecondMinuteFriendly(start * 1000);

        } else {
            starttime2 = TimeUtils.formatYearSecondMinuteFriendly(start * 1000);
            starttime = TimeUtils.formatHourMinuteSecondFriendly(start * 1000);
            endtime2 = TimeUtils.formatYearSecondMinuteFriendly(end * 1000);
            endtime = TimeUtils.formatHourMinuteSecondFriendly(end * 1000);
        }

        if (start == end) {

            if (timeZone()) {
                return starttime;
            } else {
                return starttime2;
            }
        }

        if (timeZone()) {
            return starttime2 + "-" + endtime;
        } else {
            return starttime + "-" + endtime2;
        }

    }

    /**
     * Adds the current record's tags and id to the event. Any exception, such as an index outside
     * records, is logged and swallowed, so tracking failures do not reach the caller.
     */
    private void reportEvent(String type) {
        try {
            // 记录埋点事件
            HashMap properties = TrackManager.get().getSegmentation(type, "");
            properties.put("tag", records.get(currentposition).getTags());
            properties.put("id", records.get(currentposition).getId() + "");
            TrackManager.get().reportEvent(properties);
        } catch (Exception e) {
            LogUtils.e("AutoPlayRunnable", "report event event failed", e);
        }
    }

    /**
     * Requests external storage read and write through PermissionPageStep, with rationale,
     * settings and title texts that name the app. Callers act unless the result is Failed.
     */
    private void checkPermissions(final PageStep.StepResultCallback callback) {
        new PermissionPageStep(this).setRequestedPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"})
                .setRationaleMessage(R.string.photos_permission_tips, AppUtils.getAppName())
                .setSettingsMessage(R.string.photos_permission_tips, AppUtils.getAppName())
                .setTitleMessage(R.string.android_photos_permission, AppUtils.getAppName())
                .setSharePrefsUtils(new SharePrefsUtils(this, "addx"))
                .setmNxp()
                .execute(callback);
    }

    /**
     * Tells the server the record has been seen by sending missing 0. The local flag is set only
     * when the result is non-negative; errors are only printed.
     */
    private void updateReadStatueToServer(final RecordBean record) {
        SetReadStatueEntry entry = new SetReadStatueEntry();
        entry.setLibraryId(record.getId());
        entry.setMissing(0);
        ApiClient.getInstance().setReadStatue(entry, new HttpSubscriber<BaseResponse>() {
            @Override
            public void doOnNext(BaseResponse baseResponse) {
                if (baseResponse.getResult() >= 0) {
                    record.setMissing(0);
                }
            }

            @Override
            public void doOnError(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (onBack()) return;

        super.onBackPressed();
    }

    /**
     * Stops the share download, detaches from the download helper and releases every GSY player
     * before the base teardown. The pending clip-list request is cancelled so its callback does
     * not run against destroyed pages.
     */
    @Override
    protected void onDestroy() {
        if (shareDownloadTask != null) {
            shareDownloadTask.stopAndClear();
        }
        LibraryDownloadHelper.getInstance().unbindHolder(this);


        GSYVideoManager.releaseAllVideos();

        super.onDestroy();

        if (getRecordSub != null)
            getRecordSub.unsubscribe();
        dismissLoadingDialog();
    }

    /**
     * Paging is on only outside selection mode; in that case the current page's selection state is
     * reset again before resuming. Rotation sensing resumes here and pauses in onStop.
     */
    @Override
    protected void onResume() {

        if (viewPager.getPagingEnable() && list.size() > 0) {
            CustomerRecycleView recyclerView = (CustomerRecycleView) list.get(currentposition).findViewById(R.id.item_library_morevideo);
            RvEventRecordAdapter recy = (RvEventRecordAdapter) recyclerView.getRefreshableView().getAdapter();
            exitselect(recy);
        }

        super.onResume();

        mOrientationSensorListener.register();
    }

    /**
     * The download window is shown once the window is attached, with the current selection mode
     * passed for its layout.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        LibraryDownloadHelper.getInstance().show(getActivity(), isManagerMode);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mOrientationSensorListener.unRegister();
    }

    /**
     * Creates the rotation listener once and registers it. Turning to landscape either way sets
     * the screen type and opens the current player full screen, and turning to portrait brings it
     * back. Nothing happens before a player has started.
     */
    private void setScreenOriListener() {
        if (mOrientationSensorListener == null) {
            mOrientationSensorListener = new OrientationSensorListener() {
                @Override
                public void landscapeScreen() {
                    LogUtils.d("dd", "mOrientationSensorListener-----landscapeScreen----LibraryEventPlayActivity");
                    if (mCurrentVideoPlayer != null) {
                        mCurrentVideoPlayer.setScreenType(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        mCurrentVideoPlayer.startWindowFullscreen(LibraryEventPlayActivity.this, true, true);
                    }
                }

                @Override
                public void landscapeReverseScreen() {
                    LogUtils.d("dd", "mOrientationSensorListener-----landscapeReverseScreen----LibraryEventPlayActivity");
                    if (mCurrentVideoPlayer != null) {
                        mCurrentVideoPlayer.setScreenType(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        mCurrentVideoPlayer.startWindowFullscreen(LibraryEventPlayActivity.this, true, true);
                    }
                }

                @Override
                public void portraitScreen() {
                    LogUtils.d("dd", "mOrientationSensorListener-----portraitScreen----LibraryEventPlayActivity");
                    if (mCurrentVideoPlayer != null) {
                        mCurrentVideoPlayer.onBackFullscreen();
                    }
                }
            };
            mOrientationSensorListener.register();
        }
    }
}
