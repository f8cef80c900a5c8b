/*
 * Shows the library's video records as a horizontal pager that plays the selected clip and
 * displays its time, event tags and owner. Its actions are mark, download, share, delete and
 * feedback, plus an alarm prompt for notification launches. The record list comes from
 * LibraryFragment.LibraryRecordCache and is handed to RvPlayerAdapter. handlerIntent,
 * getMediaDetailInfo and the delete flow change that list in place. The position field holds the
 * selected page, and updateCurrItemInfo redraws the header from it. onPause saves the player state
 * so onResume can restart or resume; onDestroy stops the share download, releases the players and
 * unregisters the time zone receiver.
 */
package com.ai.guard.vicohome.modules.library;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.belvovia.common.steps.PageStep;
import com.belvovia.common.utils.LogUtils;
import com.belvovia.common.utils.NetworkUtil;
import com.belvovia.common.utils.NetworkUtils;
import com.belvovia.common.utils.SharePrefsUtils;
import com.belvovia.common.utils.ShareUtils;
import com.ai.addx.model.RecordBean;
import com.ai.addx.model.request.DeleteRecordEntry;
import com.ai.addx.model.request.DeleteRecordResponse;
import com.ai.addx.model.request.KeepAliveEntry;
import com.ai.addx.model.request.LibraryIdEntry;
import com.ai.addx.model.request.SetMarkEntry;
import com.ai.addx.model.request.SetReadStatueEntry;
import com.ai.addx.model.response.BaseResponse;
import com.ai.addx.model.response.SingleLibraryResponse;
import com.ai.addxbase.AccountManager;
import com.ai.addxbase.GlobalStaticVariableKt;
import com.ai.addxbase.TagInfo;
import com.ai.addxbase.helper.SharePreManager;
import com.ai.addxbase.mvvm.BaseToolBarActivity;
import com.ai.addxbase.permission.PermissionPageStep;
import com.ai.addxbase.util.TimeUtils;
import com.ai.addxbase.util.ToastUtils;
import com.ai.addxbase.view.dialog.CommonCornerDialog;
import com.ai.addxnet.ApiClient;
import com.ai.addxnet.HttpSubscriber;
import com.ai.addxnet.ProgressSubscriber;
import com.ai.addxvideo.track.other.TrackManager;
import com.ai.guard.vicohome.MyApp;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.list.adapter.RvPlayerAdapter;
import com.ai.guard.vicohome.modules.library.download.AddxBaseDownloadTask;
import com.ai.guard.vicohome.modules.library.download.AddxVideoNoUiDownloadControl;
import com.ai.guard.vicohome.modules.library.download.DownloadResultListener;
import com.ai.guard.vicohome.modules.library.download.LibraryDownloadHelper;
import com.ai.guard.vicohome.modules.library.download.LibraryDownloadQueueController;
import com.ai.guard.vicohome.notification.NotifyClickActivity;
import com.a4x.a4xlibrary.receiver.TimeZoneReceiver;
import com.ai.guard.vicohome.utils.AppUtils;
import com.ai.guard.vicohome.utils.UriUtils;
import com.ai.guard.vicohome.utils.Utils;
import com.a4x.a4xlibrary.view.ShareLoadingDialog;
import com.ai.guard.vicohome.weiget.view.OnViewPagerListener;
import com.ai.guard.vicohome.weiget.view.videoview.VideoPlayer;
import com.alibaba.fastjson.JSON;
import com.blankj.rxbus.RxBus;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYSimpleMediaListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Receives page events from its ViewPagerLayoutManager through OnViewPagerListener and clicks from
 * the download, mark, delete and share buttons through View.OnClickListener.
 */
public class LibraryActivity extends BaseToolBarActivity implements View.OnClickListener, OnViewPagerListener {

    private static final String TAG = "LibraryActivity";
    /**
     * Key of the result extra holding the selected page index; resultActivity sets it only when
     * the screen was not opened from a notification.
     */
    public static final String CURRENT_POSITION = "CURRENT_POSITION";

    /**
     * Maps each entry of a record's comma-separated getTags() to the icon and name used for its
     * tag chip in setPushInfoTagDesc.
     */
    HashMap<String, TagInfo> mTagInfos = GlobalStaticVariableKt.getTagInfos();
    /**
     * Backing list of the pager; initPlayerPager hands the reference held at that moment to the
     * adapter, so in-place changes must be followed by adapter notify calls.
     */
    private List<RecordBean> records;
    private View mAiRoot;

    private RvPlayerAdapter rvPlayerAdapter;
    private CommonCornerDialog alarmDialog;
    /**
     * Download control used only for sharing, kept across clicks so a second share of the same
     * record can reuse a finished download.
     */
    private AddxVideoNoUiDownloadControl shareDownloadTask;
    /**
     * Record the share control was made for; onClickShare compares ids with it to decide whether
     * the old control must be stopped.
     */
    private RecordBean shareRecord;
    /**
     * Set by handlerIntent; when true, resultActivity sets no result.
     */
    private boolean startByNotification;
    private ViewPagerLayoutManager layoutManager;
    private LinearLayoutCompat mTagContainer;
    private View mQuestionReplayButton;
    private TextView tvRecordTime;
    private TextView tvPermission;
    private Group group;
    private TextView tvMark;
    private TextView tvDownload;
    private TextView tvDelete;
    private TextView tvShare;
    private TimeZoneReceiver timeZoneReceiver;
    /**
     * Read from the launch extras; showAlarmDialog does nothing unless it is true.
     */
    private boolean doAlarm;
    private RecyclerView rvPlayer;
    /**
     * Index into records of the page shown; handlerIntent clamps it to the last index,
     * onPageSelected and the delete flow update it.
     */
    private int position;
    private static final int PLAY_STATUS_INITIAL = 0;
    private static final int PLAY_STATUS_PREPARING = 1;
    private static final int PLAY_STATUS_PLAYING = 2;
    /**
     * Set in onPause: PREPARING makes onVideoResumePlay call startPlayLogic, any other value makes
     * it call clickPlayBtn.
     */
    private int mPlayStateWhenLeave = PLAY_STATUS_INITIAL;

    public int getPosition() {
        return position;
    }

    @Override
    protected void doBeforeSetContentView(Bundle savedInstanceState) {
        super.doBeforeSetContentView(savedInstanceState);
        // Takes the shared record list from the fragment cache; initPlayerPager later binds the
        // adapter to this same reference.
        records = LibraryFragment.LibraryRecordCache.getRecords();
    }

    /**
     * Handles two launch modes. A notification launch puts the record from RECORD_BEAN at index 0,
     * selects page 0 and may show the alarm dialog. Any other launch takes the index from
     * EXTRA_POSITION_IN_ARRAY and defaults to 0. When the intent has no extras, position,
     * startByNotification and doAlarm all keep their previous values.
     */
    private void handlerIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            LogUtils.d("EXTRA_NOTIFICATION_DO_ALARM", intent.getBooleanExtra("EXTRA_NOTIFICATION_DO_ALARM", false));
            startByNotification = extras.getBoolean("EXTRA_NOTIFICATION_START_ACTIVITY", false);
            doAlarm = extras.getBoolean("EXTRA_NOTIFICATION_DO_ALARM");
            if (startByNotification) {
                // Closes any open NotifyClickActivity, since this screen takes over from it.
                Utils.finishActivity(NotifyClickActivity.class, true);
                position = 0;
                RecordBean recordBean = (RecordBean) extras.getSerializable("RECORD_BEAN");
                if (recordBean == null) {
                    ToastUtils.showShort(R.string.video_duration);
                    // finish() does not stop the caller; onNewIntent and initView still continue
                    // and rely on their own empty-list checks.
                    finish();
                    return;
                }
                // Inserting at 0 shifts every existing record one index to the right, which is why
                // position is set to 0 just above.
                records.add(0, recordBean);
                showAlarmDialog();
            } else {
                position = extras.getInt("EXTRA_POSITION_IN_ARRAY", 0);
                records = LibraryFragment.LibraryRecordCache.getRecords();
            }
        }
        // Clamps only a non-empty list, e.g. 5 records and an index of 7 gives 4; an empty list
        // leaves position unchanged, so callers check emptiness before indexing.
        if (!(records == null || records.size() == 0)) {
            if (position >= records.size()) {
                position = records.size() - 1;
            }
        }
    }

    /**
     * Fetches the full record by id on the io scheduler and handles the reply on the main thread.
     * The requested object is captured so the reply can find where that record sits now, even if
     * records were inserted or deleted meanwhile. Errors are ignored; the record stays unloaded,
     * so the next updateCurrItemInfo for that page requests it again.
     */
    private void getMediaDetailInfo(final int position, int id) {
        final RecordBean requested = records.get(position);
        LibraryIdEntry entry = new LibraryIdEntry(id);
        ApiClient.getInstance().getLibraryByLibraryId(entry).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SingleLibraryResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(SingleLibraryResponse response) {
                // indexOf matches by the list's equality; -1 means the record left the list, e.g.
                // it was deleted, and the reply is dropped.
                int index = records != null ? records.indexOf(requested) : -1;
                if (index >= 0 && records.get(index) != null && response != null && response.getData() != null) {
                    // Removing and re-adding at the same index swaps in the server's object
                    // without changing size or order; isLoaded is set on the new object so
                    // updateCurrItemInfo draws its tags instead of fetching again.
                    records.remove(index);
                    records.add(index, response.getData());
                    records.get(index).isLoaded = true;
                    // This compares the record's current index with the page shown now, so a
                    // late reply for another page does not overwrite the header.
                    if (LibraryActivity.this.position == index) {
                        updateCurrItemInfo(index);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the tag chips, pairing the i-th comma-separated tag with the i-th eventInfoList
     * text. A tag with no matching text, or with no entry in mTagInfos, gets no chip. Example:
     * tags "person,vehicle_enter" with one event text gives only the first chip, and only if
     * "person" is in the map. A null record or empty eventInfoList just clears the row.
     */
    private void setPushInfoTagDesc(RecordBean recordBean) {
        if (recordBean != null && recordBean.eventInfoList != null && recordBean.eventInfoList.size() > 0) {
            // Clears first so repeated calls for the same page do not stack duplicate chips.
            mTagContainer.removeAllViews();
            String tags = recordBean.getTags();
            if (!TextUtils.isEmpty(tags)) {
                try {
                    String[] tagArray = tags.split(",");
                    List<String> eventInfoList = recordBean.eventInfoList;
                    for (int i = 0; i < tagArray.length; i++) {
                        String tag = tagArray[i];
                        if (eventInfoList.size() > i) {
                            TagInfo tagInfo = mTagInfos.get(tag);
                            if (tagInfo != null) {
                                LogUtils.d(TAG, "tagInfo====getTagName:" + tagInfo.getTagName() + "=====getName:" + tagInfo.getName());

                                LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                // Inflated without a parent, so the layout params are set
                                // explicitly before adding to the container.
                                LinearLayout inflate = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_tag, null, false);
                                inflate.setLayoutParams(layoutParams);
                                ((ImageView) inflate.findViewById(R.id.iv_bottom)).setImageResource(tagInfo.getIcon());
                                // Only the two vehicle enter and exit tags get the extra top icon
                                // over the chip.
                                if (tagInfo.getTagName().equals("vehicle_enter") || tagInfo.getTagName().equals("vehicle_out")) {
                                    ((ImageView) inflate.findViewById(R.id.iv_top)).setImageResource(R.mipmap.library_notify_has);
                                }
                                ((TextView) inflate.findViewById(R.id.item_tag)).setText(eventInfoList.get(i));

                                mTagContainer.addView(inflate);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            mTagContainer.removeAllViews();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            group.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            group.setVisibility(View.GONE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * The title comes from the selected index; a notification launch puts the new record at 0.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // May insert a record at 0 and move position, so the adapter is refreshed fully before
        // scrolling to the new index.
        handlerIntent(intent);
        if (rvPlayerAdapter != null) {
            rvPlayerAdapter.notifyDataSetChanged();
        }
        // Also covers the case where handlerIntent called finish() because the record was missing.
        if (records.isEmpty()) {
            return;
        }
        final RecordBean record = records.get(position);
        rvPlayer.scrollToPosition(position);
        getMyToolBar().setTitle(record.getDeviceName());
        updateCurrItemInfo(position);
        startAutoPlayDelay();
        // On a notification launch handlerIntent already showed the dialog; this call dismisses
        // that instance and shows a new one, so only one stays on screen.
        showAlarmDialog();
    }

    /**
     * Finds the views and builds the pager before handlerIntent, since the scroll and header calls
     * below use rvPlayer and the text views. With no records it stops early, leaving no title and
     * no header data.
     */
    @Override
    protected void initView() {
        super.initView();
        timeZoneReceiver = new TimeZoneReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                onTimeZoneChanged();
            }
        };
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(timeZoneReceiver, new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED));
        tvPermission = findViewById(R.id.tv_permission);
        tvRecordTime = findViewById(R.id.tv_record_time);
        mAiRoot = findViewById(R.id.ai_root);
        group = findViewById(R.id.group);
        mQuestionReplayButton = findViewById(R.id.question_reply);
        tvShare = findViewById(R.id.tv_share);
        tvDelete = findViewById(R.id.tv_delete);
        mTagContainer = findViewById(R.id.tag_container);
        tvDownload = findViewById(R.id.tv_download);
        tvMark = findViewById(R.id.tv_mark);
        initPlayerPager();
        handlerIntent(getIntent());
        if (records == null || records.size() == 0) {
            return;
        }
        rvPlayer.scrollToPosition(position);
        getMyToolBar().setTitle(records.get(position).getDeviceName());
        updateCurrItemInfo(position);
        startAutoPlayDelay();
        // Warns once about mobile data when Wi-Fi is not connected; clearing the preference stops
        // later launches from repeating the toast.
        if (NetworkUtil.isMobileData(MyApp.getInstance().getApplicationContext())
                && !NetworkUtils.isWifiConnected(MyApp.getInstance().getApplicationContext()) && SharePreManager.getInstance(this).showNetworkDialog()) {
            ToastUtils.showShort(R.string.pay_attention_data);
            SharePreManager.getInstance(LibraryActivity.this).setShowNetworkDialog(false);
        }
    }

    /**
     * Rebinds all pages and the header so times are formatted again after the device time zone
     * changes; skipped until the pager exists and has records.
     */
    private void onTimeZoneChanged() {
        if (rvPlayerAdapter == null || records == null || records.isEmpty()) {
            return;
        }
        rvPlayerAdapter.notifyDataSetChanged();
        updateCurrItemInfo(position);
    }

    /**
     * Asks whether to trigger the alarm of the device that sent the notification. Confirming first
     * sends a 10-second keep-alive to that device, and only a result of exactly 0 goes on to
     * doAlarm. doAlarm dismisses the dialog once its request reports back.
     */
    private void showAlarmDialog() {
        if (doAlarm) {
            if (alarmDialog != null) {
                alarmDialog.dismiss();
            }
            alarmDialog = new CommonCornerDialog(getContext());
            alarmDialog.setRightClickListener(view -> {
                KeepAliveEntry keepAliveEntry = new KeepAliveEntry();
                keepAliveEntry.setSeconds(10);
                // Index 0 is where handlerIntent placed the notification's record.
                keepAliveEntry.setSerialNumber(records.get(0).getSerialNumber());
                ApiClient.getInstance().keepAlive(keepAliveEntry).observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io()).subscribe(new HttpSubscriber<BaseResponse>() {
                    @Override
                    public void doOnNext(BaseResponse baseResponse) {
                        if (baseResponse.getResult() == 0) {
                            doAlarm();
                        } else {
                            ToastUtils.showShort(R.string.device_no_replied);
                        }
                    }

                    @Override
                    public void doOnError(Throwable e) {
                        super.doOnError(e);
                        ToastUtils.showShort(R.string.device_no_replied);
                    }
                });
            });
            alarmDialog.setLeftText(R.string.cancel);
            alarmDialog.setRightText(R.string.yes);
            alarmDialog.setTitleText(R.string.sure_to_turn_alarm_on);
            alarmDialog.setMessage(R.string.do_alarm_tips);
            alarmDialog.show();
        }
    }

    /**
     * Triggers the alarm on the device of records[0]. Every outcome dismisses alarmDialog: a
     * result, an error, a timeout or a network failure. A negative result counts as failure and
     * zero or more as success.
     */
    final void doAlarm() {
        ApiClient.getInstance().doAlarm(records.get(0).getSerialNumber(),
                new ProgressSubscriber<BaseResponse>(getContext(), false) {
                    @Override
                    public void doOnNext(BaseResponse baseResponse) {
                        alarmDialog.dismiss();
                        if (baseResponse.getResult() < 0) {
                            ToastUtils.showShort(R.string.sent_alarm_failed);
                        } else {
                            ToastUtils.showShort(R.string.sent_alarm_successfully);
                        }
                    }

                    @Override
                    public void doOnError(Throwable e) {
                        super.doOnError(e);
                        alarmDialog.dismiss();
                        ToastUtils.showShort(R.string.sent_alarm_failed);
                    }

                    @Override
                    public boolean onTimeOut() {
                        super.onTimeOut();
                        alarmDialog.dismiss();
                        return true;
                    }

                    @Override
                    public boolean onNetworkException() {
                        super.onNetworkException();
                        alarmDialog.dismiss();
                        return true;
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_player;
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        getMyToolBar().setOnLeftClickListener(view -> {
            if (onBack()) {
                return;
            }
            finish();
        });
    }

    @Override
    public String getToolBarTitle() {
        return null;
    }


    /**
     * Sets up horizontal paging over records and registers this activity for the page callbacks
     * below.
     */
    private void initPlayerPager() {
        rvPlayer = findViewById(R.id.rv_player);
        layoutManager = new ViewPagerLayoutManager(this, OrientationHelper.HORIZONTAL);
        rvPlayer.setLayoutManager(layoutManager);
        rvPlayerAdapter = new RvPlayerAdapter(records);
        rvPlayer.setAdapter(rvPlayerAdapter);
        layoutManager.setOnViewPagerListener(this);
    }

    @Override
    public void onInitComplete() {
        LogUtils.d(TAG, "onInitComplete");
    }

    @Override
    public void onPageRelease(boolean b, int position) {
        LogUtils.d(TAG, "onPageRelease,pos=" + position + ",isNext=" + b);
    }

    @Override
    public void onPageSelected(int position, boolean isBottom) {
        LogUtils.d(TAG, "onPageSelected,pos=" + position + ",isBottom=" + isBottom);
        onPagerChanged(position);
        this.position = position;
        getMyToolBar().setTitle(records.get(position).getDeviceName());
        // On the last page, posts PLAY_LOAD_MORE on RxBus so more records can be requested.
        if (isBottom) {
            RxBus.getDefault().post(new Object(), "PLAY_LOAD_MORE");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        onVideoResumePlay();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaches the library download helper once the window exists; onDestroy releases it
        // through unbindHolder.
        LibraryDownloadHelper.getInstance().show(getActivity(), true);
    }

    /**
     * Resumes the current page's player only when a network is connected; otherwise it only shows
     * a toast and the player stays paused. mCurrentVideoPlayer stays null until onPagerChanged
     * finds a player, so nothing happens before then.
     */
    private void onVideoResumePlay() {
        if (NetworkUtils.isConnected(this)) {
            if (mCurrentVideoPlayer != null) {
                LogUtils.d(TAG, "gallery===onResume=====Playing");
                mCurrentVideoPlayer.onVideoResume();
                if (mPlayStateWhenLeave == PLAY_STATUS_PREPARING) {
                    mCurrentVideoPlayer.startPlayLogic();
                } else {
                    mCurrentVideoPlayer.clickPlayBtn();
                }
            }
        } else {
            ToastUtils.showShort(R.string.failed_to_get_information_and_try);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCurrentVideoPlayer != null) {
            if (mCurrentVideoPlayer.isPreparing()) {
                mPlayStateWhenLeave = PLAY_STATUS_PREPARING;
            } else if (GSYVideoManager.instance().isPlaying()) {
                mPlayStateWhenLeave = PLAY_STATUS_PLAYING;
            }
            mCurrentVideoPlayer.videoPause();
            LogUtils.d(TAG, "gallery===onPause====isPlaying:" + mPlayStateWhenLeave);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (alarmDialog != null) {
            alarmDialog.dismiss();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Player inside the selected page's view, set by onPagerChanged and used by pause, resume and
     * back handling.
     */
    VideoPlayer mCurrentVideoPlayer;

    /**
     * Refreshes the header, then finds the selected page's player and starts it from the
     * beginning. If the page view or player is not laid out yet, it returns early and
     * mCurrentVideoPlayer still points at the previous page's player. The completion listener is
     * set on that player's own GSY manager before playback starts.
     */
    private void onPagerChanged(int position) {
        updateCurrItemInfo(position);
        View viewByPosition = layoutManager.findViewByPosition(position);
        if (viewByPosition == null) {
            LogUtils.d(TAG, "viewByPosition=null,pos=" + position);
            return;
        }
        mCurrentVideoPlayer = viewByPosition.findViewById(R.id.video_player);
        if (mCurrentVideoPlayer == null) {
            LogUtils.d(TAG, "videoPlayer  is null:" + position);
            return;
        }
        mCurrentVideoPlayer.getGSYVideoManager().setListener(new GSYSimpleMediaListener() {
            @Override
            public void onAutoCompletion() {
                reportEvent("library_video_play_complete");
            }
        });
        reportEvent("library_video_play");
        mCurrentVideoPlayer.onVideoResume();
        mCurrentVideoPlayer.startPlayLogic();
    }

    /**
     * Redraws the header for one index: time, tags, owner label and mark icon. It also reports the
     * record as read. Indexes at or past the end are ignored. An unloaded record clears its tags
     * and fetches details; the reply calls back here when that record is still the shown page.
     */
    private void updateCurrItemInfo(int position) {
        if (records == null || position >= records.size()) {
            return;
        }
        final RecordBean recordBean = records.get(position);
        // Timestamps are seconds; the L literal forces long arithmetic, e.g. 1,700,000,000 becomes
        // 1,700,000,000,000 ms without int overflow.
        String time = TimeUtils.formatYearSecondFriendly(recordBean.getTimestamp() * 1000L);
        tvRecordTime.setText(time);
        LogUtils.d(TAG, "updateCurrItemInfo :" + JSON.toJSONString(recordBean));
        if (!recordBean.isLoaded) {
            mTagContainer.removeAllViews();
            getMediaDetailInfo(position, recordBean.getId());
        } else {
            setPushInfoTagDesc(recordBean);
        }
        if (AccountManager.getInstance().isLogin()) {
            String format = getContext().getString(R.string.shared_by_, recordBean.getAdminName());
            // The owner sees the admin label; anyone else sees the shared-by text with the owner's
            // name. Nothing is set when no one is logged in.
            if (AccountManager.getInstance().getUser().getId() == recordBean.getAdminId()) {
                tvPermission.setText(R.string.admin);
            } else {
                tvPermission.setText(format);
            }
        }
        // Runs on every header refresh, including time zone changes and detail replies, so the
        // same record may be reported more than once.
        updateReadStatueToServer(recordBean);
        tvMark.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(recordBean.getMarked() == 1 ? R.mipmap.ic_library_collect : R.mipmap.ic_library_mack_w), null, null);
    }

    /**
     * Reports the record as seen by sending missing = 0. The local copy follows only when the
     * result is zero or more; errors are only logged.
     */
    private void updateReadStatueToServer(RecordBean recordBean) {
        SetReadStatueEntry entry = new SetReadStatueEntry();
        entry.setLibraryId(recordBean.getId());
        entry.setMissing(0);
        ApiClient.getInstance().setReadStatue(entry, new HttpSubscriber<BaseResponse>() {
            @Override
            public void doOnError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void doOnNext(BaseResponse baseResponse) {
                if (baseResponse.getResult() >= 0) {
                    recordBean.setMissing(0);
                }
            }
        });
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // Builds a spaced list of label texts from substring checks, so "vehicle_enter" counts as
        // vehicle. Example: tags "person,vehicle_enter" give " A  B " with labels A and B, and
        // collapsing double spaces gives " A B ". Unlike onClick, it uses the position field to
        // pick the record.
        mQuestionReplayButton.setOnClickListener(v -> {
            if (records != null && records.size() > position && records.get(position) != null) {
                RecordBean recordBean = records.get(position);
                StringBuilder builder = new StringBuilder();
                String tags = recordBean.getTags();
                if (tags != null) {
                    if (tags.contains("person")) {
                        builder.append(" ").append(getString(R.string.notification_detection_people)).append(" ");
                    }
                    if (tags.contains("package")) {
                        builder.append(" ").append(getString(R.string.package_tag)).append(" ");
                    }
                    if (tags.contains("pet")) {
                        builder.append(" ").append(getString(R.string.ai_pet)).append(" ");
                    }
                    if (tags.contains("vehicle")) {
                        builder.append(" ").append(getString(R.string.ai_car)).append(" ");
                    }
                }
                String tagsStr = builder.toString().replaceAll(" {2}", " ");
                LibraryFeedBackActivity.Companion.start(this, recordBean.getId(), recordBean.getImageUrl(), tagsStr);
            }
        });
        tvDownload.setOnClickListener(this);
        tvMark.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        tvShare.setOnClickListener(this);
    }

    /**
     * Pauses the player of the given adapter position if its view is still laid out; any exception
     * is only logged.
     */
    private void releaseBefore(int position) {
        try {
            View viewByPosition = layoutManager.findViewByPosition(position);
            if (viewByPosition == null) {
                LogUtils.d(TAG, "char at is null:" + position);
                return;
            }
            VideoPlayer videoPlayer = viewByPosition.findViewById(R.id.video_player);
            if (videoPlayer == null) {
                LogUtils.d(TAG, "videoPlayer  is null:" + position);
                return;
            }
            LogUtils.d(TAG, "onVideoPause==========onVideoPause");
            videoPlayer.videoPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts on the first completely visible page, not on the position field, so a click while no
     * page is fully visible (index -1) does nothing. The download queue snapshot is taken before
     * the permission prompt and used inside its callback.
     */
    @Override
    public void onClick(View view) {
        List<RecordBean> downloadTaskList = LibraryDownloadQueueController.getInstance().getDownloadRecords();
        // 获取当前的位置
        int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (records.size() > firstVisibleItemPosition && firstVisibleItemPosition >= 0) {
            RecordBean recordBean = records.get(firstVisibleItemPosition);
            int id = view.getId();
            if (id == R.id.tv_download) {// 下载
                checkPermissions((step, result1) -> {
                    if (result1 == PageStep.PageStepResult.Failed) {
                        return;
                    }
                    // contains uses RecordBean equality; a record already queued only shows a
                    // toast.
                    if (!downloadTaskList.contains(recordBean)) {
                        onClickDownload(view, downloadTaskList, recordBean);
                    } else {
                        ToastUtils.showShort(R.string.download_done);
                    }
                });
            } else if (id == R.id.tv_share) {// 分享
                //开始下载
                checkPermissions((step, result1) -> {
                    if (result1 == PageStep.PageStepResult.Failed) {
                        return;
                    }
                    onClickShare(recordBean);
                });
            } else if (id == R.id.tv_delete) {// 删除
                //弹框
                onClickedDelete(firstVisibleItemPosition, recordBean);
            } else if (id == R.id.tv_mark) {// 收藏
                // Optimistic toggle: 0 becomes 1 and any other value becomes 0. The icon changes
                // before the request; an error or a negative result calls revertMark.
                SetMarkEntry entry = new SetMarkEntry();
                entry.setMarked(recordBean.getMarked() == 0 ? 1 : 0);
                entry.setLibraryId(recordBean.getId());
                recordBean.setMarked(entry.getMarked());
                tvMark.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(recordBean.getMarked() == 1 ? R.mipmap.ic_library_collect : R.mipmap.ic_library_uncollect), null, null);
                ApiClient.getInstance().setMarkStatue(entry, new HttpSubscriber<BaseResponse>() {
                    @Override
                    public void doOnError(Throwable e) {
                        e.printStackTrace();
                        revertMark(recordBean, entry);
                    }

                    @Override
                    public void doOnNext(BaseResponse baseResponse) {
                        if (baseResponse.getResult() >= 0) {
                            recordBean.setMarked(entry.getMarked());
                        } else {
                            revertMark(recordBean, entry);
                        }
                    }
                });
            }
        }
    }

    /** Undoes the optimistic mark toggle; the icon follows only while the record is the page shown. */
    private void revertMark(RecordBean recordBean, SetMarkEntry entry) {
        // Sets the opposite of the requested value: a request for 1 leaves 0, a request for 0
        // leaves 1.
        recordBean.setMarked(Math.abs(entry.getMarked() - 1));
        if (position < records.size() && records.get(position) == recordBean) {
            tvMark.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(recordBean.getMarked() == 1 ? R.mipmap.ic_library_collect : R.mipmap.ic_library_uncollect), null, null);
        }
    }

    /**
     * Only the record's admin may delete; anyone else gets a toast. The dialog stays open after
     * the delete button and is dismissed only when the delete succeeds. The position parameter
     * shadows the field, so the callback uses the index captured when the dialog opened.
     */
    private void onClickedDelete(int position, RecordBean recordBean) {
        if (recordBean.getAdminId() != AccountManager.getInstance().getUser().getId()) {
            ToastUtils.showShort(R.string.toast_del_one_is_guest);
            return;
        }
        CommonCornerDialog dialog = new CommonCornerDialog(LibraryActivity.this);
        dialog.setLeftText(R.string.cancel)
                .setRightText(R.string.delete)
                .setTitleText(R.string.dialog_title_del_one)
                .setMessage(R.string.delete_one_dialog_message);
        dialog.setDismissAfterRightClick(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteRecordEntry del = new DeleteRecordEntry();
                List<Integer> list = new ArrayList<>();
                del.setLibraryList(list);
                list.add(recordBean.getId());
                ApiClient.getInstance().deleteRecord(del,
                        new ProgressSubscriber<DeleteRecordResponse>(getContext(), false) {
                            @Override
                            public void doOnNext(DeleteRecordResponse response) {
                                if (response.getResult() >= 0) {
                                    if (response.getData() != null) {
                                        int pos = position;
                                        LibraryDownloadQueueController.getInstance().removeTaskByTag(recordBean);
                                        boolean isLast = false;
                                        // Checked before removal. Example: with 3 records,
                                        // deleting index 2 moves to index 1, while deleting index
                                        // 0 stays at 0, which now shows the former second record.
                                        // Deleting the only record gives -1, which sets the result
                                        // and finishes.
                                        if (pos == records.size() - 1) {
                                            isLast = true;
                                        }
                                        // Removes by object while the notify calls use the
                                        // captured index.
                                        records.remove(recordBean);
                                        releaseBefore(pos);
                                        rvPlayerAdapter.notifyItemRemoved(pos);
                                        // Rebinds the shifted items: with 5 records, deleting
                                        // index 1 leaves 4 and rebinds range (1, 3).
                                        rvPlayerAdapter.notifyItemRangeChanged(pos, records.size() - pos);
                                        pos = isLast ? pos - 1 : pos;
                                        ToastUtils.showShort(R.string.delete_success);
                                        if (pos < 0) {
                                            resultActivity();
                                            finish();
                                        } else {
                                            getMyToolBar().setTitle(records.get(pos).getDeviceName());
                                        }
                                        LibraryActivity.this.position = pos;
                                        reportEvent("library_video_delete");
                                        ToastUtils.showShort(R.string.delete_success);
                                        // Sends the deleted record on RxBus under REFRESH_LIBRARY.
                                        RxBus.getDefault().post(recordBean, "REFRESH_LIBRARY");
                                        dialog.dismiss();
                                    } else {
                                        ToastUtils.showShort(R.string.other_error_with_code);
                                    }
                                } else {
                                    ToastUtils.showShort(R.string.other_error_with_code);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                ToastUtils.showShort(R.string.other_error_with_code);
                            }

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
                        });
            }
        });
        dialog.show();
    }

    /**
     * Uses one download control per shared record; cancelling the loading dialog pauses it.
     * Status 0 or 3 starts a download of just this record. Status 2 shares the first task's file
     * at once. Any other status only logs, and the dialog stays until the running download reports
     * back.
     */
    private void onClickShare(RecordBean recordBean) {
        ShareLoadingDialog shareLoadingDialog = new ShareLoadingDialog(this);
        shareLoadingDialog.setLoadingContent(R.string.sharing);
        shareLoadingDialog.setCanceledOnTouchOutside(false);
        shareLoadingDialog.setOnCancelListener(dialogInterface -> {
            if (shareDownloadTask != null) {
                shareDownloadTask.pause();
            }
            shareLoadingDialog.dismiss();
        });
        shareLoadingDialog.show();
        // A different record id stops and drops the old control; the same id keeps it, so a
        // download that already finished (status 2) shares at once.
        if (shareDownloadTask != null && (shareRecord == null || shareRecord.getId() != recordBean.getId())) {
            shareDownloadTask.stopAndClear();
            shareDownloadTask = null;
        }
        shareRecord = recordBean;
        if (shareDownloadTask == null) {
            shareDownloadTask = new AddxVideoNoUiDownloadControl();
        }

        if (shareDownloadTask.checkAllTaskStatus() == 0 || shareDownloadTask.checkAllTaskStatus() == 3) {
            LogUtils.e(TAG, "onClickShare====download start");
            ArrayList<RecordBean> recordBeans = new ArrayList<>();
            recordBeans.add(recordBean);
            // The listener is registered before setTasks hands over the one-record list.
            shareDownloadTask.setDownloadResultListener(new DownloadResultListener() {
                @Override
                public void onFinish(boolean success, int tag, int code, String msg) {
                    downloadOnFinish(success, shareLoadingDialog);
                    LogUtils.e(TAG, "onClickShare====onFinish ok:" + tag);
                }
            });
            shareDownloadTask.setTasks(recordBeans);
        } else if (shareDownloadTask.checkAllTaskStatus() == 2) {
            downloadOnFinish(true, shareLoadingDialog);
        } else {
            LogUtils.e(LibraryActivity.TAG, "onClickShare====downloading");
        }
    }

    /**
     * On success, shares the first task's file through the system share sheet. On failure, drops
     * the control so the next share creates a fresh one.
     */
    private void downloadOnFinish(boolean success, ShareLoadingDialog shareLoadingDialog) {
        if (success) {
            shareLoadingDialog.dismiss();
            if (shareDownloadTask.getTaskList() != null && shareDownloadTask.getTaskList().size() > 0) {

                ShareUtils.getInstance().videoBySystem(LibraryActivity.this, UriUtils.file2Uri(new File(((AddxBaseDownloadTask) shareDownloadTask.getTaskList().get(0)).getPath())));
            }
        } else {
            LogUtils.e(TAG, "onClickShare====onFinish fail");
            shareDownloadTask = null;
            shareLoadingDialog.dismiss();
            ToastUtils.showShort(R.string.share_error);
        }
    }

    /**
     * Restarts the helper's download window and adds a copy of the current queue plus this record.
     * The queue controller's listener is replaced on each click. Every finish it reports is
     * tracked with the record captured at this click: the period as an int with the fraction
     * dropped, plus "s", and the file size divided by 1024, plus "KB".
     */
    private void onClickDownload(View view, List<RecordBean> downloadTaskList, RecordBean recordBean) {
        LibraryDownloadHelper.getInstance().reBeginNewDownload(this);
        LibraryDownloadHelper.getInstance().relayoutDownloadWindow(this, true);
        List<RecordBean> tempList = new ArrayList<>(downloadTaskList);
        tempList.add(recordBean);
        //下载
        LibraryDownloadQueueController.getInstance().setDownloadResultListener(new DownloadResultListener() {
            @Override
            public void onFinish(boolean success, int tag, int code, String msg) {
                LibraryDownloadHelper.getInstance().downloadCompleted(LibraryActivity.this.getActivity());
                // 上报
                HashMap<String, Object> map = TrackManager.get().getSegmentation(TrackManager.EventPair.LIBRARY_VIDEOLIST_VIDEODOWNLOAD);
                map.put("video_duration", ((int) recordBean.getPeriod()) + "s");
                map.put("video_size", (recordBean.getFileSize() / 1024) + "KB");
                map.put("videoId", recordBean.getId());
                map.put("result", success);
                if (!success && msg != null) {
                    map.put("error_msg", msg);
                }
                TrackManager.get().reportEvent(map);
            }
        });
        LibraryDownloadQueueController.getInstance().addTasks(tempList);
        reportEvent("library_video_download");
    }

    @Override
    protected void onDestroy() {
        if (shareDownloadTask != null) {
            shareDownloadTask.stopAndClear();
        }
        LibraryDownloadHelper.getInstance().unbindHolder(this);
        releaseBefore(position);
        GSYVideoManager.releaseAllVideos();
        if (timeZoneReceiver != null) {
            unregisterReceiver(timeZoneReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (onBack()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * In full screen it returns to the normal view and reports the back press as handled, even
     * when no player is known. If the player was playing, it is toggled off before leaving full
     * screen and on again after, so playback continues. Otherwise it sets the result and returns
     * false so the caller closes the screen.
     */
    private boolean onBack() {
        LogUtils.d(TAG, "gallery=========onBack====isFullState:" +
                "" + GSYVideoManager.isFullState(this) + "====isPlaying:" + GSYVideoManager.instance().isPlaying());
        if (GSYVideoManager.isFullState(this)) {
            if (mCurrentVideoPlayer != null) {
                boolean playing = GSYVideoManager.instance().isPlaying();
                if (playing) {
                    mCurrentVideoPlayer.clickPlayBtn();
                }
                GSYVideoManager.backFromWindowFull(this);
                if (playing) {
                    mCurrentVideoPlayer.clickPlayBtn();
                }
            } else {
                LogUtils.d(TAG, "gallery=========onBack===mCurrentVideoPlayer == null");
            }
            return true;
        }
        resultActivity();
        return false;
    }

    /**
     * Requests storage read and write permission and passes the outcome to the callback; callers
     * stop on Failed.
     */
    private void checkPermissions(PageStep.StepResultCallback stepResultCallback) {
        new PermissionPageStep(this)
                .setRequestedPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE})
                .setRationaleMessage(R.string.photos_permission_tips, AppUtils.getAppName())
                .setSettingsMessage(R.string.photos_permission_tips, AppUtils.getAppName())
                .setTitleMessage(R.string.android_photos_permission, AppUtils.getAppName())
                .setSharePrefsUtils(new SharePrefsUtils(this, "addx"))
                .setmNxp()
                .execute(stepResultCallback);
    }

    /**
     * Returns the current index to the caller only for launches that did not come from a
     * notification.
     */
    private void resultActivity() {
        if (!startByNotification) {
            Intent intent = new Intent();
            intent.putExtra(CURRENT_POSITION, position);
            setResult(RESULT_OK, intent);
        }
    }

    /**
     * Builds the notification launch intent read by handlerIntent. EXTRA_NOTIFICATION_DO_ALARM is
     * not set, so doAlarm reads false and no alarm prompt appears.
     */
    public static Intent buildPlayerIntent(Context context, RecordBean recordBean) {
        Intent intent = new Intent(context, LibraryActivity.class);
        intent.putExtra("EXTRA_NOTIFICATION_START_ACTIVITY", true);
        intent.putExtra("RECORD_BEAN", recordBean);
        return intent;
    }

    private void reportEvent(String event) {

    }

    private void startAutoPlayDelay() {
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
