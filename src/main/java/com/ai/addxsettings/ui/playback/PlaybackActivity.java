/*
 * Hosts recorded-video playback for one device, with an SD-card player on top and a tab pager
 * below holding cloud and SD-card control fragments, each of which draws a time axis. Axis events
 * (scroll start, scroll idle, new day, level change) come back into this activity, which stops the
 * player, sets its start and end times from the selected fragment and restarts it after a short
 * delay. While playing, a 500 ms poll feeds the absolute playing time back to the fragment so its
 * axis pointer follows playback. A zoom seek bar, a calendar popup and an error page driven by the
 * State enum complete the screen. Lifecycle callbacks keep the device awake, save the last axis
 * point per serial number and release the player.
 */
package com.ai.addxsettings.ui.playback;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.belvovia.common.rxjava.BaseSubscriber;
import com.belvovia.common.utils.LogUtils;
import com.belvovia.common.utils.NetworkUtil;
import com.belvovia.common.utils.SPUtils;
import com.belvovia.common.utils.ViewModelHelper;
import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.VideoSliceBean;
import com.ai.addx.model.request.SdcardPlaybackEntry;
import com.ai.addx.model.response.GetSdHasVideoDayResponse;
import com.ai.addx.model.response.SdcardPlaybackResponse;
import com.ai.addxbase.OrientationSensorListener;
import com.ai.addxbase.WakeLockManager;
import com.ai.addxbase.mvvm.BaseToolBarActivity;
import com.ai.addxbase.mvvm.KeepAliveViewModel;
import com.ai.addxbase.util.TimeUtils;
import com.ai.addxbase.util.ToastUtils;
import com.ai.addxsettings.R;
import com.ai.addxsettings.manager.GlobalViewHelper;
import com.ai.addxsettings.ui.SdcardManageActivity;
import com.ai.addxsettings.view.PlaybackAxisView;
import com.ai.addxvideo.addxvideoplay.AddxAudioSet;
import com.ai.addxvideo.addxvideoplay.AddxBaseVideoView;
import com.ai.addxvideo.addxvideoplay.LiveHelper;
import com.ai.addxvideo.addxvideoplay.SdcardAddxVideoView;
import com.ai.addxvideo.addxvideoplay.SimpleAddxViewCallBack;
import com.ai.addxvideo.addxvideoplay.addxplayer.AddxPlayerManager;
import com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer.AddxVideoWebRtcPlayer;
import com.base.resmodule.view.MyToolBar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.haibin.calendarview.CalendarView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PlaybackActivity extends BaseToolBarActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, DrawerLayout.DrawerListener, PlaybackAxisView.TimeAxisListener, CalendarView.OnCalendarSelectListener, CalendarView.OnMonthChangeListener {

    /**
     * Page outcomes that updateState turns into the normal page or one variant of the error page;
     * ERROR_STATE changes nothing.
     */
    public enum State {
        NORMAL, NETWORK_ERROR, SDCARD_VIDEO_EMPTY, SDCARD_NOT_EXIT, SDCARD_FORMAT_ERROR, ERROR_STATE, TIMEOUT, GET_LIST_EXCEPTION, ERROR_DEVICE_MAX_CONNECT_LIMIT, NO_NET_WORK, NO_ACCESS
    }

    /**
     * Current page state, written by setState and updateNetworkStatue and read by updateState and
     * by the retry button to choose between reloading and opening SD-card management.
     */
    private State state;

    /**
     * Player view for SD-card playback; every start, stop and position query in this activity goes
     * through it.
     */
    private SdcardAddxVideoView mIAddxSdcardView;
    private OrientationSensorListener mOrientationSensorListener;
    private MyToolBar myToolBar;
    private ViewGroup llErrorRetry;
    private TextView tvErrorTips;
    private ImageView ivErrorIcon;
    private TextView tvErrorRetry;
    private LinearLayout llNormalPage;
    private ViewGroup rlErrorPage;
    private ViewGroup livePlayerContainer;
    private TextView tvDate;
    private TabLayout tabLayout;
    private FilterChooseFragment filterFragment;
    private ViewPager2 viewPager2;
    private ControlFragment[] fragments;
    private String[] tabTitles;
    private SeekBar zoomSeekBar;
    private RelativeLayout rlSeekTear;
    private TextView tvTearText;
    private DrawerLayout drawerLayout;
    private ConstraintLayout clLeft;
    private TextView tvLeftDay;
    private TextView tvLeftMonth;
    private ConstraintLayout clRight;
    private TextView tvRightDay;
    private TextView tvRightMonth;
    /**
     * Month names indexed by the zero-based month, as both Calendar.MONTH and (library month - 1)
     * are used as the index.
     */
    private String[] months;
    private ImageView ivZoomOut;
    private ImageView ivZoomIn;
    /**
     * Reused for every left-badge animation so a new day can end the running one before starting
     * again.
     */
    private AnimatorSet leftAnimatorSet;
    private AnimatorSet rightAnimatorSet;
    private DatePickerPopupWindow pickerPopupWindow;
    /**
     * Day shown in the title and calendar; axis scrolls, calendar picks and updateState all move
     * it, and onClick uses its day start to load data.
     */
    private Calendar selectedCalendar;
    /**
     * Last absolute playing time reported by the position poll; reset to 0 whenever the poll
     * restarts.
     */
    private long lastLivingTime = 0;
    /**
     * True while the user drags the zoom bar, so level changes from the axis do not move the thumb
     * under the finger.
     */
    private boolean isTrackingSeekBar;
    private RelativeLayout rlPointer;
    private KeepAliveViewModel keepAliveViewModel;
    /**
     * Axis point saved in onStop under a per-serial-number key and read back in onCreate; stays 0
     * if nothing was stored or the read fails.
     */
    private long spLastPos;
    private ViewGroup llSeekBar;
    private Subscription retriverSdcardDataSub;
    /**
     * Pending delayed start of playback; cancelled whenever a scroll starts, a new idle point
     * arrives, playback is started by hand or the activity stops.
     */
    private Subscription dalayPlaySub;
    /**
     * Periodic poll that pushes the playing time to the selected fragment; cancelled on stop of
     * playback, onStop and onDestroy.
     */
    private Subscription getLivingPositionSub;

    public void setDeviceBean(DeviceBean deviceBean) {
        this.deviceBean = deviceBean;
    }

    private DeviceBean deviceBean;
    /**
     * Request code for SdcardManageActivity; any result for it triggers a reload of the selected
     * fragment.
     */
    private static final int JUMP_REQUEST_CODE = 1000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The device comes from the launching intent; if it is absent, getSerialNumber throws
        // inside the try block and spLastPos keeps 0.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra("DEVICE_BEAN");
        try {
            spLastPos = SPUtils.getInstance(this).getLong("PLAYBACK_LAST_POS_" + deviceBean.getSerialNumber(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The base class builds the layout during onCreate, so the device and saved position are
        // read first.
        super.onCreate(savedInstanceState);
        // Creates the orientation listener only once, guarded by a null check, and registers it.
        setScreenOriListener();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webrtc_playback;
    }


    @Override
    protected void initView() {
        super.initView();
        // View model used in onStart, onStop and onDestroy to keep the device awake or let it
        // sleep.
        keepAliveViewModel = ViewModelHelper.get(KeepAliveViewModel.class,this);

        months = getResources().getStringArray(R.array.month_string_array);
        // Starts on the current date and time; the title and calendar reflect it until the user
        // scrolls or picks a day.
        selectedCalendar = Calendar.getInstance();
        myToolBar = getMyToolBar();
        tvDate = findViewById(R.id.tv_date);
        myToolBar.setRightDrawable(R.mipmap.tnav_filter);
        // The filter icon is set but hidden, and the drawer is also locked closed in
        // initFragments.
        myToolBar.setRightShowDrawable(false);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager2 = findViewById(R.id.viewpager2);
        zoomSeekBar = findViewById(R.id.seek_bar_zoom);
        llSeekBar = findViewById(R.id.ll_seek_bar);

        rlSeekTear = findViewById(R.id.rl_seek_tear);

        drawerLayout = findViewById(R.id.drawer_layout);
        filterFragment = (FilterChooseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_filter);
        tvTearText = findViewById(R.id.tv_tear_text);
        clLeft = findViewById(R.id.cl_left);
        tvLeftDay = findViewById(R.id.tv_left_day);
        tvLeftMonth = findViewById(R.id.tv_left_month);

        clRight = findViewById(R.id.cl_right);
        tvRightDay = findViewById(R.id.tv_right_day);
        tvRightMonth = findViewById(R.id.tv_right_month);
        llNormalPage = findViewById(R.id.ll_normal_page);
        rlErrorPage = findViewById(R.id.rl_error_page);
        llErrorRetry = findViewById(R.id.ll_error_retry);
        tvErrorTips = findViewById(R.id.tv_error_msg);
        ivErrorIcon = findViewById(R.id.iv_error_icon);
        tvErrorRetry = findViewById(R.id.tv_error_retry);
        leftAnimatorSet = new AnimatorSet();
        rightAnimatorSet = new AnimatorSet();
        ivZoomOut = findViewById(R.id.iv_zoom_out);
        ivZoomIn = findViewById(R.id.iv_zoom_in);

        // Title must be set before fragments are created, and the player must exist before
        // initFragments because fragments call back through it.
        updateTitle();
        initPlayer();
        initFragments();
        // With no network at start, the error page is shown at once instead of the normal page.
        if (!NetworkUtil.isConnected(this)) {
            updateNetworkStatue(false);
        }
    }


    /**
     * Only asks the selected fragment to reload; the needReload flag is not read.
     */
    private void updateData(boolean needReload) {
        ControlFragment selectedFragment = getSelectedFragment();
        selectedFragment.updateData();

    }

    private void updateTitle() {
        String text = getTitleText();
        tvDate.setText(text);
    }

    /**
     * Formats the selected day's time in millis as month and day for the date button and the
     * popup's selected date.
     */
    private String getTitleText() {
        long timeInMillis = selectedCalendar.getTimeInMillis();
        return TimeUtils.formatMonthDay(timeInMillis);
    }


    /**
     * Fragments load SD-card video lists through this, which forwards straight to the player view.
     */
    public Observable<SdcardPlaybackResponse> retrieveLocalVideo(SdcardPlaybackEntry playbackEntry) {
        return mIAddxSdcardView.retrieveLocalVideo(playbackEntry);
    }


    /**
     * Fragments query which days have SD-card video through this; onMonthChange builds the entry
     * for a whole month.
     */
    public Observable<GetSdHasVideoDayResponse> getSdHasVideoDays(SdcardPlaybackEntry entry) {
        return mIAddxSdcardView.getSdHasVideoDays(entry);
    }

    /**
     * Tells an SD-card fragment that playback has stopped; with isEnd true it also marks the end
     * point on the axis. A cloud fragment is left untouched.
     */
    private void setStopScroll(boolean isEnd) {
        ControlFragment selectedFragment = getSelectedFragment();
        if (selectedFragment instanceof SdcardControlFragment) {
            ((SdcardControlFragment) selectedFragment).toEndPlay();

            if (isEnd) {
                ((SdcardControlFragment) selectedFragment).setEndPoint();
            }
        }

    }


    private void initPlayer() {
        mIAddxSdcardView = findViewById(R.id.playback_live_player);

        // Player callbacks for SD-card specific end states; each one stops the axis scrolling of
        // the SD-card fragment.
        mIAddxSdcardView.setMListener(new SdcardAddxVideoView.Listener() {
            @Override
            public void toNoHasSdcard() {
                LogUtils.d(TAG, "sdcardPlayListener---toNoHasSdcard:");
                // The toast only appears if playback was running or preparing, so a stop that
                // happens while idle stays silent.
                if (mIAddxSdcardView.isPlaying() || mIAddxSdcardView.isPrepareing()) {
                    ToastUtils.showShort(R.string.sd_card_not_exist);
                }

                setStopScroll(false);
            }

            @Override
            public void toError() {
                LogUtils.d(TAG, "sdcardPlayListener---toError:");
                setStopScroll(false);

            }

            @Override
            public void toEnd() {
                // Posted to the view's message queue so the UI work runs on the main thread after
                // the current callback returns.
                mIAddxSdcardView.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.d(TAG, "sdcardPlayListener---toEnd:");
                        if (mIAddxSdcardView.isPlaying() || mIAddxSdcardView.isPrepareing()) {
                            ToastUtils.showShort(R.string.sdcard_no_more_video);
                        }

                        // Playback reached the end of the recordings, so the axis is also marked
                        // with an end point.
                        setStopScroll(true);
                    }
                });

            }
        });

        livePlayerContainer = findViewById(R.id.playback_live_player_container);

        LogUtils.w("initPlayer","initPlayer-------deviceBean---initPlayer---"+( deviceBean == null));
        // Main player callback: wires start, stop, back and error events to the selected fragment
        // and the state page.
        mIAddxSdcardView.init(this, deviceBean, new SimpleAddxViewCallBack() {

            @Override
            public void onStartPlay() {
                //刷新UI
                ControlFragment selectedFragment = getSelectedFragment();
                // Aligns the fragment's axis with the time playback actually started from, then
                // starts polling the position.
                selectedFragment.onStartLiving(mIAddxSdcardView.getPlayingStartTime());
                startGetPositionTask();
            }

            @Override
            public boolean onClickStart(View view, AddxBaseVideoView addxBaseVideoView) {
                ControlFragment selectedFragment = getSelectedFragment();

                if (selectedFragment.onClickLiveStartButton()) {
                    // For a fresh start, any pending delayed start is cancelled and the player is
                    // pointed at the axis point time with the fragment's end time; if already
                    // playing, it is left as is.
                    if (!mIAddxSdcardView.isPlaying()) {
                        if (dalayPlaySub != null) {
                            dalayPlaySub.unsubscribe();
                        }

                        int currentItem = viewPager2.getCurrentItem();
                        ControlFragment selectedFragment1= fragments[currentItem];
                        //移动到点播点的时间对应的时间
                        long pointTime = selectedFragment1.getPointTime();
                        mIAddxSdcardView.setPlayingStartTime(pointTime);
                        mIAddxSdcardView.setPlayingEndTime(selectedFragment.getPlayEndTime());

                    }

                    return true;
                }
                return false;
            }

            @Override
            public void onStopPlay() {
                // Stops the position poll so the axis pointer stops following a stopped player.
                if (getLivingPositionSub != null) {
                    getLivingPositionSub.unsubscribe();
                }
            }

            @Override
            public void onBackPressed() {
                mIAddxSdcardView.backToNormal();
            }


            @Override
            public void onError(int errorCode) {
                if (getSelectedFragment() instanceof SdcardControlFragment) {
                    switch (errorCode) {
                        case -111:
                            // For -111 and -120000 the error page is skipped while the fragment is
                            // fetching days that have video, so that request does not replace the
                            // page.
                            if (!((SdcardControlFragment) getSelectedFragment()).isGetSdHasVideoDays()) {
                                setStateAndRefreshUI(State.GET_LIST_EXCEPTION);
                            }

                            break;
                        case -10009:
                            setStateAndRefreshUI(State.TIMEOUT);
                            break;
                        case -40001:
                            // -40001 shows a dialog only; the page state is not changed.
                            LiveHelper.Companion.showNoAccessDialog(PlaybackActivity.this, () -> {
                            });
                            break;
                        case -120000:
                            if (!((SdcardControlFragment) getSelectedFragment()).isGetSdHasVideoDays()) {
                                setStateAndRefreshUI(State.ERROR_DEVICE_MAX_CONNECT_LIMIT);
                            }
                            break;
                        case -20001:
                            setStateAndRefreshUI(State.NETWORK_ERROR);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Skips all UI work once the activity is finishing or destroyed, because player errors can
     * arrive after the screen has gone.
     */
    private void setStateAndRefreshUI(State state) {
        if (!isFinishing() && !isDestroyed()) {
            setState(state);
            updateState();
            // Any loading dialog of the SD-card fragment is closed after the state is shown.
            if (getSelectedFragment() instanceof SdcardControlFragment) {
                ((SdcardControlFragment) getSelectedFragment()).dismissDialog();
            }
        }
    }

    /**
     * Both fragments share one bundle carrying the device; index 0 is cloud and index 1 is SD
     * card, and getSelectedFragment relies on this order.
     */
    private void initFragments() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("DEVICE_BEAN", deviceBean);

        fragments = new ControlFragment[2];
        tabTitles = new String[2];
        fragments[0] = new CloudControlFragment();
        tabTitles[0] = getString(R.string.cloud_strorage);
        fragments[0].setPlaybackViewListener(this);
        ((Fragment) fragments[0]).setArguments(bundle);
        fragments[1] = new SdcardControlFragment();
        tabTitles[1] = getString(R.string.sd_card);
        fragments[1].setPlaybackViewListener(this);
        fragments[1].setPlaybackViewListener(this);
        ((Fragment) fragments[1]).setArguments(bundle);

        // Returns the prebuilt fragments instead of creating new ones, so the array entries are
        // the same objects the pager shows.
        FragmentStateAdapter fragmentAdapter = new FragmentStateAdapter(getActivity()) {
            @Override
            public int getItemCount() {
                return fragments.length;
            }

            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return (Fragment) fragments[position];
            }
        };

        viewPager2.setAdapter(fragmentAdapter);
        // Swiping between tabs is turned off; tabs change only through the tab bar.
        viewPager2.setUserInputEnabled(false);
        viewPager2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so touches are not consumed here and still reach the pager's
                // children.
                return false;
            }
        });
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager2, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                tab.setText(tabTitles[position]);
            }
        });
        mediator.attach();
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Opens on the SD-card tab.
        viewPager2.setCurrentItem(1);
    }


    @Override
    protected void onResume() {
        // A wake lock keeps the screen on while visible; it is released in onPause.
        super.onResume();

        WakeLockManager.Companion.getInstance().acquire();
        mOrientationSensorListener.register();
    }

    @Override
    protected void addListeners() {
        super.addListeners();

        ivZoomIn.setOnClickListener(this);
        ivZoomOut.setOnClickListener(this);
        zoomSeekBar.setOnSeekBarChangeListener(this);
        // Returns false so the seek bar still gets its own touch handling.
        zoomSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // On a tab change the zoom bar is resized to the new fragment's levels, 100 progress units
        // per level; with 4 levels the max is 300 and level 2 sets progress 200.
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                long[] scaleLevels = getSelectedFragment().getScaleLevels();
                int length = scaleLevels.length;
                // An empty level array leaves the old max; a negative level index leaves the old
                // progress.
                if (length > 0) {
                    zoomSeekBar.setMax((length - 1) * 100);
                }

                int levelIndex = getSelectedFragment().getLevelIndex();
                if (levelIndex >= 0) {
                    zoomSeekBar.setProgress(levelIndex * 100);
                }
            }
        });

        tvDate.setOnClickListener(this);

        myToolBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(GravityCompat.END);
            }
        });

        drawerLayout.addDrawerListener(this);
        llErrorRetry.setOnClickListener(this);

        // Consuming every touch on the seek bar row keeps touches from falling through to views
        // beneath it.
        llSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }


    /**
     * Returns null until initFragments has run; callers dereference the result without a check.
     */
    private ControlFragment getSelectedFragment() {
        if (fragments != null && viewPager2 != null) {
            return fragments[viewPager2.getCurrentItem()];
        }
        return null;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls from zoom buttons, tab changes and level changes are
        // ignored here, so only drags zoom the axis.
        if (!fromUser) {

            return;
        }
        int currentItem = viewPager2.getCurrentItem();
        Rect bounds = seekBar.getThumb().getBounds();
        ViewGroup parent1 = (ViewGroup) seekBar.getParent();
        // Works out the seek bar's left edge in the parent's parent coordinates plus padding minus
        // thumb offset, so adding the thumb's centre gives the thumb's x; the tear label is then
        // centred on it.
        int toX = (parent1.getWidth() - seekBar.getWidth()) / 2 + parent1.getLeft() + seekBar.getPaddingStart() - seekBar.getThumbOffset();
        rlSeekTear.setX(toX + bounds.centerX() - rlSeekTear.getWidth() / 2);
        long[] levels = fragments[currentItem].getScaleLevels();
        // Progress splits into a whole level and a fraction; progress 250 gives level 2 and
        // scaleRate 1 + 50/100 = 1.5.
        int currLevel = progress / 100;
        // The label shows a quarter of the level span, using integer division: a level of 14400000
        // ms gives 14400000 / 8 * 2 = 3600000 ms.
        long scaleSecond = levels[currLevel] / 8 * 2;
        setTearText(scaleSecond);
        float scaleRate = 1 + (progress - currLevel * 100) / 100.0f;
        LogUtils.d(TAG, "onZoomprogress=" + progress + ",currLevel=" + currLevel + ",scaleRate=" + scaleRate);
        getSelectedFragment().onZoom(seekBar, scaleRate, currLevel);

    }

    /**
     * Turns milliseconds into whole minutes and shows minutes below 60, else whole hours; 3600000
     * ms gives 60 min and "1h", 5400000 ms gives 90 min and still "1h", 1800000 ms gives "30m".
     */
    private void setTearText(long scaleSecond) {
        long min = scaleSecond / 1000 / 60;
        String leavelStr;
        if (min < 60) {
            leavelStr = min + "m";
        } else {
            leavelStr = (min / 60) + "h";
        }
        tvTearText.setText(leavelStr);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Set before the fragment starts zooming so onLevelChanged leaves the thumb alone for the
        // whole drag.
        isTrackingSeekBar = true;
        rlSeekTear.setVisibility(View.VISIBLE);
        int progress = seekBar.getProgress();
        int currentItem = viewPager2.getCurrentItem();
        Rect bounds = seekBar.getThumb().getBounds();
        ViewGroup parent1 = (ViewGroup) seekBar.getParent();
        int toX = (parent1.getWidth() - seekBar.getWidth()) / 2 + parent1.getLeft() + seekBar.getPaddingStart() - seekBar.getThumbOffset();
        rlSeekTear.setX(toX + bounds.centerX() - rlSeekTear.getWidth() / 2);

        long[] levels = fragments[currentItem].getScaleLevels();
        int currLevel = progress / 100;
        // Maps the fraction within a level to a rate from 0.5 to just under 1; progress 250 gives
        // 0.5 + 50 / 200 = 0.75, which is only logged here.
        float scaleRate = 0.5f + (progress - currLevel * 100.0f) / 200;
        LogUtils.d(TAG, "onZoomprogress=" + progress + ",currLevel=" + currLevel + ",scaleRate=" + scaleRate);
        long scaleSecond = levels[currLevel] / 8 * 2;
        setTearText(scaleSecond);
        getSelectedFragment().onZoomStart(seekBar);
    }


    /**
     * True when the player behind the view is the WebRTC player; onKeyDown makes the same check to
     * pick the volume stream.
     */
    public boolean isWehRtcPlayer() {
        return mIAddxSdcardView.getIAddxPlayer() instanceof AddxVideoWebRtcPlayer;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Hides the tear label and lets the fragment settle the zoom that the drag produced.
        isTrackingSeekBar = false;
        rlSeekTear.setVisibility(View.INVISIBLE);
        getSelectedFragment().onZoomStop(seekBar);
    }


    /**
     * Marks the selected fragment's days with data on the calendar, selects the current day and
     * limits which dates can be picked; pickerPopupWindow must already exist.
     */
    public void refreshCalender() {
        ControlFragment selectedFragment = fragments[viewPager2.getCurrentItem()];

        Map<String, com.haibin.calendarview.Calendar> schemeMap = selectedFragment.getSchemeMap();
        CalendarView calendarView = pickerPopupWindow.getCalendarView();
        calendarView.setSchemeDate(schemeMap);
        calendarView.setOnCalendarSelectListener(this);
        calendarView.setOnMonthChangeListener(this);

        com.haibin.calendarview.Calendar selectedCalendarHasTag = new com.haibin.calendarview.Calendar();

        int selectedYear = selectedCalendar.get(Calendar.YEAR);
        int selectedMonth = selectedCalendar.get(Calendar.MONTH);
        int selectedDay = selectedCalendar.get(Calendar.DAY_OF_MONTH);
        selectedCalendarHasTag.setYear(selectedYear);
        // The calendar library counts months from 1, java.util.Calendar from 0, hence the +1.
        selectedCalendarHasTag.setMonth(selectedMonth + 1);
        selectedCalendarHasTag.setDay(selectedDay);
        calendarView.setSelectedCalendar(selectedCalendarHasTag);

        java.util.Calendar calendarInstance = java.util.Calendar.getInstance();
        int currentYear = calendarInstance.get(java.util.Calendar.YEAR);
        int currentMonth = calendarInstance.get(java.util.Calendar.MONTH);
        int currentDay = calendarInstance.get(java.util.Calendar.DAY_OF_MONTH);

        // With no marked days only today can be picked.
        if (schemeMap.isEmpty()) {
            LogUtils.d(TAG, "setRange---------thisYear:" + currentYear + "---thisMonth:" + (currentMonth + 1) + "----thisDay:" + currentDay);
            calendarView.setRange(currentYear, currentMonth + 1, currentDay, currentYear, currentMonth + 1, currentDay);
        } else {
            // Otherwise the range runs from the first day of the month before the selected day up
            // to today; a selected day of 15 March allows 1 February through today.
            java.util.Calendar monthBefore = java.util.Calendar.getInstance();
            monthBefore.setTimeInMillis(selectedCalendar.getTimeInMillis());
            monthBefore.add(java.util.Calendar.MONTH, -1);
            int minYear = monthBefore.get(java.util.Calendar.YEAR);
            int minMonth = monthBefore.get(java.util.Calendar.MONTH);
            int minDay = monthBefore.get(java.util.Calendar.DAY_OF_MONTH);

            LogUtils.d(TAG, "setRange------minYear:" + minYear + "---minMonth:" + (minMonth + 1) + "---minDay:" + 1 + "---thisYear:" + currentYear + "---thisMonth:" + (currentMonth + 1) + "----thisDay:" + currentDay);
            calendarView.setRange(minYear, minMonth + 1, 1, currentYear, currentMonth + 1, currentDay);

        }

    }

    @Override
    public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_date) {

            if (pickerPopupWindow == null) {
                pickerPopupWindow = new DatePickerPopupWindow(getContext());
                // On every close the arrow and window alpha are restored and the selected fragment
                // loads the selected day from its start time.
                pickerPopupWindow.setOnDismissListener(() -> {
                    Drawable drawable1 = ResourcesCompat.getDrawable(getResources(), R.mipmap.tnav_arrow_down, null);
                    tvDate.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable1, null);
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 1f;
                    getWindow().setAttributes(params);
                    // Day start of the selected day, so a noon time set by a calendar pick still
                    // loads the full day.
                    long timeInMillis = com.belvovia.common.utils.TimeUtils.getDayBeginTime(selectedCalendar.getTimeInMillis());
                    getSelectedFragment().setCurrentDayAndGetData(timeInMillis, false);
                    LogUtils.d(TAG, "setOnDismissListener--------timeInMillis--begin:" + timeInMillis);
                });

            }
            // Marks and range are refreshed before each toggle so they match the fragment's
            // current data.
            refreshCalender();
            pickerPopupWindow.setSelectedDate(getTitleText());
            WindowManager.LayoutParams params1 = getWindow().getAttributes();
            // Dims the window while the popup is open; the dismiss listener sets alpha back to 1.
            params1.alpha = 0.6f;
            getWindow().setAttributes(params1);
            Drawable drawable1;
            // The date button toggles: a second tap closes the popup, which runs the dismiss
            // listener and reloads data.
            if (pickerPopupWindow.isShowing()) {
                drawable1 = getResources().getDrawable(R.mipmap.tnav_arrow_down);
                tvDate.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable1, null);
                pickerPopupWindow.dismiss();
            } else {
                drawable1 = getResources().getDrawable(R.mipmap.tnav_arrow_up);
                tvDate.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable1, null);
                pickerPopupWindow.showAtLocation(drawerLayout, Gravity.TOP, 0, 0);
            }


        } else if (view.getId() == R.id.ll_error_retry) {

            // A format error opens SD-card management for a result, unless a format is already
            // running, in which case the retry just reloads.
            if (state == State.SDCARD_FORMAT_ERROR) {
                if (GlobalViewHelper.Companion.getInstance().isSDUpdating(deviceBean.getSerialNumber())) {
                    updateData(false);
                } else {
                    Intent intent = new Intent(this, SdcardManageActivity.class);
                    intent.putExtra("DEVICE_BEAN", deviceBean);
                    startActivityForResult(intent, JUMP_REQUEST_CODE);
                }
            } else {
                updateData(false);
            }
        } else if (view.getId() == R.id.iv_zoom_in) {
            // Zoom buttons move one whole level and clamp to the range; at index 3 of 4 levels
            // zoom in stays at 3 and sets progress 300, at index 0 zoom out stays at 0.
            int currentLevel = getSelectedFragment().getLevelIndex();
            int nextLevel = currentLevel + 1;
            int levels = getSelectedFragment().getScaleLevels().length;
            if (nextLevel >= levels) {
                nextLevel = levels - 1;
            }
            zoomSeekBar.setProgress(nextLevel * 100);
            // Passes a null seek bar and rate 1, so the fragment snaps to the level with no
            // fractional zoom.
            getSelectedFragment().onZoom(null, 1, nextLevel);
        } else if (view.getId() == R.id.iv_zoom_out) {
            int currentLevel = getSelectedFragment().getLevelIndex();
            int prevLevel = currentLevel - 1;
            if (prevLevel < 0) {
                prevLevel = 0;
            }
            zoomSeekBar.setProgress(prevLevel * 100);
            getSelectedFragment().onZoom(null, 1, prevLevel);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Any result from SD-card management, including cancel, reloads the selected fragment.
            case JUMP_REQUEST_CODE:
                updateData(false);
                break;
        }
    }

    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {

    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView) {

        // Only logs how many devices the filter drawer has selected.
        LogUtils.d("selectedDeviceSize", filterFragment.getSelectedDevices().size() + "");
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onScrollStart() {
        LogUtils.d(TAG, "onScrollStart");
        if (null != dalayPlaySub) {
            dalayPlaySub.unsubscribe();
        }

        mIAddxSdcardView.setMStopType("sdcardscroll");
        mIAddxSdcardView.stopPlay();
    }

    @Override
    public void onDrawItem(int index, long startTime, long endTime, long pointTime) {

    }

    @Override
    public void onScrollIdle(long beginTime, long endTime, long curBeginTime, long curEndTime, boolean hasData, long pointTime) {
        // Stopping on a span with no recordings only shows a toast; playback is not restarted.
        if (!hasData) {
            ToastUtils.showShort(R.string.sd_no_data_date);
            return;
        }
        LogUtils.d(TAG, "onScrollIdle-----------1");

        if (null != dalayPlaySub) {
            dalayPlaySub.unsubscribe();
        }

        // Start and end are set at once but playback waits 800 ms; a new scroll or idle within
        // that time cancels the timer, so rapid scrolling starts playback only once.
        mIAddxSdcardView.setPlayingStartTime(pointTime);
        mIAddxSdcardView.setPlayingEndTime(getSelectedFragment().getPlayEndTime());
        dalayPlaySub = Observable.timer(800, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<Long>() {
            @Override
            public void doOnNext(Long aLong) {
                mIAddxSdcardView.startPlay();
            }

            @Override
            public void doOnError(Throwable e) {

            }
        });
    }

    @Override
    public void onScale(float scale, long deltaTime) {

    }

    @Override
    public void onScrollToNewDay(long newTimeStamp, boolean isScrollForward) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(newTimeStamp);
        int day = instance.get(Calendar.DAY_OF_MONTH);
        // Zero-based month, used directly as the index into months.
        int month = instance.get(Calendar.MONTH);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM:dd", Locale.getDefault());
        Log.e("onScrollToNewDay", simpleDateFormat.format(new Date(newTimeStamp)));
        selectedCalendar.setTimeInMillis(newTimeStamp);
        updateTitle();
        if (isScrollForward) {
            clRight.clearAnimation();
            tvRightDay.setText(String.valueOf(day));
            tvRightMonth.setText(months[month]);
            showRightAnim();
        } else {
            clLeft.clearAnimation();
            tvLeftDay.setText(String.valueOf(day));
            tvLeftMonth.setText(months[month]);
            showLeftAnim();
        }

        // The fragment is told last so it sees selectedCalendar already moved.
        getSelectedFragment().onScrollToNewDay(newTimeStamp, isScrollForward);
    }

    @Override
    public void onLevelChanged(long[] levels, int currLevel) {
        // Ignored during a drag so the thumb keeps following the finger; otherwise the thumb snaps
        // to the whole level.
        if (isTrackingSeekBar) return;
        zoomSeekBar.setProgress(currLevel * 100);
    }


    /**
     * Ends both badge animations first so only one badge shows, then slides the right badge in
     * over 300 ms, holds it about 2.3 s and slides it back out.
     */
    private void showRightAnim() {
        leftAnimatorSet.end();
        rightAnimatorSet.end();
        // Moves by the badge's own width, so a badge not yet measured has width 0 and does not
        // move.
        ObjectAnimator transAnim = ObjectAnimator.ofFloat(clRight, "translationX", clRight.getWidth(), 0);
        transAnim.setInterpolator(new DecelerateInterpolator());
        transAnim.setDuration(300);

        ObjectAnimator transAnimHide = ObjectAnimator.ofFloat(clRight, "translationX", 0, clRight.getWidth());
        transAnimHide.setInterpolator(new AccelerateInterpolator());
        transAnimHide.setDuration(300);
        transAnimHide.setStartDelay(2300);

        rightAnimatorSet.playSequentially(transAnim, transAnimHide);
        rightAnimatorSet.start();

    }

    /**
     * Mirror of showRightAnim for the left badge, sliding in from and out to the left by its
     * width.
     */
    private void showLeftAnim() {
        leftAnimatorSet.end();
        rightAnimatorSet.end();
        ObjectAnimator transAnim = ObjectAnimator.ofFloat(clLeft, "translationX", -clLeft.getWidth(), 0);
        transAnim.setInterpolator(new DecelerateInterpolator());
        transAnim.setDuration(300);

        ObjectAnimator transAnimHide = ObjectAnimator.ofFloat(clLeft, "translationX", 0, -clLeft.getWidth());
        transAnimHide.setInterpolator(new AccelerateInterpolator());
        transAnimHide.setDuration(300);
        transAnimHide.setStartDelay(2300);

        leftAnimatorSet.playSequentially(transAnim, transAnimHide);
        leftAnimatorSet.start();
    }


    @Override
    public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {

        int oldDay = selectedCalendar.get(Calendar.DAY_OF_MONTH);
        // The picked day is stored at 12:00; the calendar library's month is one-based, so 1 is
        // subtracted.
        selectedCalendar.set(calendar.getYear(), calendar.getMonth() - 1, calendar.getDay(), 12, 0);
        updateTitle();
        // Dismissing the popup fires its dismiss listener, which loads the picked day for the
        // selected fragment.
        pickerPopupWindow.dismiss();

        mIAddxSdcardView.setMStopType("sdcardCalendarSelect");
        mIAddxSdcardView.stopPlay();
        // Only the day of month is compared, so picking 3 March while on 28 February counts as
        // going back and shows the left badge.
        if (oldDay <= calendar.getDay()) {
            clRight.clearAnimation();
            tvRightDay.setText(String.valueOf(calendar.getDay()));
            tvRightMonth.setText(months[calendar.getMonth() - 1]);
            showRightAnim();
        } else {
            clLeft.clearAnimation();
            tvLeftDay.setText(String.valueOf(calendar.getDay()));
            tvLeftMonth.setText(months[calendar.getMonth() - 1]);
            showLeftAnim();
        }

        if (state != State.NORMAL) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Lets the device sleep and clears the view model, as in onStop, then closes the popup so
        // its window does not outlive the activity.
        keepAliveViewModel.sleepDevice(TAG,deviceBean);
        keepAliveViewModel.onCleared();
        if (pickerPopupWindow != null) {

            pickerPopupWindow.dismiss();
        }
        if (null != dalayPlaySub) {
            dalayPlaySub.unsubscribe();
        }


        if (getLivingPositionSub != null) {
            getLivingPositionSub.unsubscribe();
        }


        // Releases the render view that the player manager holds for this device.
        AddxPlayerManager.getInstance().releaseRenderView(deviceBean);
    }

    /**
     * Switches between the no-network error page and the normal page and sets state to match; the
     * retry text is not changed here.
     */
    private void updateNetworkStatue(boolean isConnection) {
        if (!isConnection) {
            ivErrorIcon.setImageResource(R.mipmap.sdcard_no_network);
            rlErrorPage.setVisibility(View.VISIBLE);
            llNormalPage.setVisibility(View.INVISIBLE);
            tvErrorTips.setText(R.string.error_no_net);
            state = State.NETWORK_ERROR;
        } else {
            rlErrorPage.setVisibility(View.GONE);
            llNormalPage.setVisibility(View.VISIBLE);
            state = State.NORMAL;
        }
    }


    private void startGetPositionTask() {
        // Restarts the poll from scratch, cancelling any earlier one so only one poll runs at a
        // time.
        lastLivingTime = 0;
        if (getLivingPositionSub != null) {
            getLivingPositionSub.unsubscribe();
        }

        // Ticks at once and then every 500 ms; results are handled on the main thread, where the
        // player view and fragment are touched.
        getLivingPositionSub = Observable.interval(0, 500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new BaseSubscriber<Long>() {
            @Override
            public void doOnError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void doOnNext(Long aLong) {
                long currentPlayingTime;
                long currentPostion = mIAddxSdcardView.getPlayPosition();
                // Absolute time on the axis is the start time the player was given plus its
                // position into that clip.
                currentPlayingTime = mIAddxSdcardView.getPlayingStartTime() + currentPostion;
                LogUtils.d("currentPlayingTime", "currentPlayingTime=" + currentPlayingTime + ",lastPlayingTime=" + lastLivingTime + ",currentPosition=" + currentPostion);
                // Negative times are skipped so the axis pointer is not moved to a time before the
                // epoch.
                if (currentPlayingTime < 0) {
                    return;
                }
                lastLivingTime = currentPlayingTime;
                getSelectedFragment().updateLivePosition(currentPlayingTime);
            }
        });
    }


    /**
     * Only stores the state; updateState must be called to show it.
     */
    public void setState(State state) {
        this.state = state;
    }

    /**
     * Applies state to the page: the normal page, or the error page with its icon, message and
     * retry text; the retry row is made visible first and only hidden for non-admin format errors.
     */
    public void updateState() {
        LogUtils.e(TAG,"updateState"+ state.toString());
        llErrorRetry.setVisibility(View.VISIBLE);
        switch (state) {
            case NORMAL:
                llNormalPage.setVisibility(View.VISIBLE);
                rlErrorPage.setVisibility(View.GONE);
                llSeekBar.setVisibility(View.VISIBLE);
                TreeMap<Long, VideoSliceBean> data = getSelectedFragment().getData();
                if (data != null && !data.isEmpty()) {
                    // Sets the selected day to noon, then clamps it to now and to the first and
                    // last keys of the loaded slices; a noon of tomorrow with slices up to 10:00
                    // today gives the 10:00 key.
                    selectedCalendar.set(Calendar.HOUR_OF_DAY, 12);
                    selectedCalendar.set(Calendar.MINUTE, 0);
                    selectedCalendar.set(Calendar.SECOND, 0);
                    long selectTime = selectedCalendar.getTimeInMillis();
                    long now = new Date().getTime();
                    if (selectTime > now) {
                        selectTime = now;
                    }
                    if (selectTime > data.lastKey()) {
                        selectTime = data.lastKey();
                    }

                    if (selectTime < data.firstKey()) {
                        selectTime = data.firstKey();
                    }

                    mIAddxSdcardView.setDeviceState(false, false);

                }

                break;

            case NETWORK_ERROR:
                // A network error with the phone still online shows the no-data page with an empty
                // message; otherwise the no-network page is shown.
                boolean connected = NetworkUtil.isConnected(this);
                if (!connected) {
                    updateNetworkStatue(connected);
                } else {
                    ivErrorIcon.setImageResource(R.mipmap.sdcard_nodata);
                    rlErrorPage.setVisibility(View.VISIBLE);
                    tvErrorTips.setText("");
                    llNormalPage.setVisibility(View.INVISIBLE);
                    tvErrorRetry.setText(R.string.please_retry);
                }
                break;
            case SDCARD_VIDEO_EMPTY:
                ivErrorIcon.setImageResource(R.mipmap.sdcard_nodata);
                rlErrorPage.setVisibility(View.VISIBLE);
                tvErrorTips.setText(R.string.sdcard_has_no_video);
                tvErrorRetry.setText(R.string.please_retry);
                llNormalPage.setVisibility(View.INVISIBLE);
                llSeekBar.setVisibility(View.INVISIBLE);

                break;
            case SDCARD_NOT_EXIT:
                ivErrorIcon.setImageResource(R.mipmap.playback_sdcard_not_exit);
                rlErrorPage.setVisibility(View.VISIBLE);
                tvErrorTips.setText(R.string.sd_card_not_exist);
                llNormalPage.setVisibility(View.INVISIBLE);
                tvErrorRetry.setText(R.string.please_retry);
                break;
            case SDCARD_FORMAT_ERROR:
                ivErrorIcon.setImageResource(R.mipmap.playback_sdcard_not_exit);
                rlErrorPage.setVisibility(View.VISIBLE);
                // Only admins get a retry row; its text reads refresh while a format is running,
                // else format, which onClick turns into opening SD-card management.
                if (deviceBean.isAdmin()) {
                    tvErrorTips.setText(R.string.sdcard_need_format);
                    llNormalPage.setVisibility(View.INVISIBLE);
                    if (GlobalViewHelper.Companion.getInstance().isSDUpdating(deviceBean.getSerialNumber())) {
                        tvErrorTips.setText(R.string.sd_card_formating);
                        tvErrorRetry.setText(R.string.refresh);
                    } else {
                        tvErrorRetry.setText(R.string.format);
                    }
                } else {
                    tvErrorTips.setText(R.string.sdcard_need_format_shared);
                    llNormalPage.setVisibility(View.INVISIBLE);
                    llErrorRetry.setVisibility(View.GONE);
                }

                break;
            case TIMEOUT:

                ivErrorIcon.setImageResource(R.mipmap.ic_common_time_out);
                rlErrorPage.setVisibility(View.VISIBLE);
                tvErrorTips.setText(R.string.videolist_timeout);
                llNormalPage.setVisibility(View.INVISIBLE);
                tvErrorRetry.setText(R.string.please_retry);
                break;
            case GET_LIST_EXCEPTION:
                // Shown only when the normal page is already hidden, so a list failure does not
                // cover playback that is on screen.
                if (llNormalPage.getVisibility() == View.INVISIBLE) {
                    ivErrorIcon.setImageResource(R.mipmap.sdcard_nodata);
                    rlErrorPage.setVisibility(View.VISIBLE);
                    tvErrorTips.setText(R.string.videolist_error);
                    llNormalPage.setVisibility(View.INVISIBLE);
                    tvErrorRetry.setText(R.string.please_retry);
                }

                break;
            case ERROR_DEVICE_MAX_CONNECT_LIMIT:
                ivErrorIcon.setImageResource(R.mipmap.sdcard_nodata);
                rlErrorPage.setVisibility(View.VISIBLE);
                tvErrorTips.setText(R.string.videolist_error);
                llNormalPage.setVisibility(View.INVISIBLE);
                tvErrorRetry.setText(R.string.please_retry);
                break;
            case NO_NET_WORK:
                ivErrorIcon.setImageResource(R.mipmap.sdcard_no_network);
                rlErrorPage.setVisibility(View.VISIBLE);
                tvErrorTips.setText(R.string.phone_no_net);
                llNormalPage.setVisibility(View.INVISIBLE);
                tvErrorRetry.setText(R.string.please_retry);
                break;
            case NO_ACCESS:
                ivErrorIcon.setImageResource(R.mipmap.ic_common_warning_no_data);
                rlErrorPage.setVisibility(View.VISIBLE);
                tvErrorTips.setText(R.string.videolist_error);
                llNormalPage.setVisibility(View.INVISIBLE);
                tvErrorRetry.setText(R.string.please_retry);
                LiveHelper.Companion.showNoAccessDialog(this, () -> {
                });
                break;
            case ERROR_STATE:
                break;
        }
    }

    /**
     * Takes a count of levels; 5 levels give max 400, and 1 level gives max 0.
     */
    public void setMaxLevel(int level) {
        if (zoomSeekBar != null) {
            zoomSeekBar.setMax((level - 1) * 100);
        }
    }

    @Override
    public void onMonthChange(int year, int month) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        // The library month is one-based; the start is the first of the month at 00:00:00 and is
        // sent in seconds.
        calendar.set(year, month - 1, 1, 0, 0, 0);
        SdcardPlaybackEntry playbackEntry = new SdcardPlaybackEntry(deviceBean.getSerialNumber());

        long startTimeMills = calendar.getTimeInMillis();
        playbackEntry.setStartTime(startTimeMills / 1000);
        int actualMaximum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        // The end is 23:59:59 on the last day of the month. For February in
        // a non-leap year the request covers 1 Feb 00:00 to 28 Feb 23:59:59, in seconds.
        calendar.set(year, month - 1, actualMaximum, 23, 59, 59);
        long endTimeMills = calendar.getTimeInMillis();
        playbackEntry.setEndTime(endTimeMills / 1000);
        // The selected fragment sends the request and handles the marks it gets back.
        getSelectedFragment().getSdHasVideoDays(playbackEntry);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Keeps the device awake while visible; onStop lets it sleep again.
        keepAliveViewModel.keepAliveForSetting(TAG,deviceBean);
    }

    @Override
    protected void onStop() {
        super.onStop();
        keepAliveViewModel.sleepDevice(TAG, deviceBean);
        keepAliveViewModel.onCleared();
        if (null != dalayPlaySub) {
            dalayPlaySub.unsubscribe();
        }
        if (getLivingPositionSub != null) {
            getLivingPositionSub.unsubscribe();
        }

        // Saves the fragment's current axis point under the same per-serial key onCreate reads, so
        // the next visit can start there.
        long startTime = getSelectedFragment().getPointTime();
        SPUtils.getInstance(this).put("PLAYBACK_LAST_POS_" + deviceBean.getSerialNumber(), startTime);
        // The player view releases the device after a delay, and the orientation listener is
        // unregistered until onResume.
        mIAddxSdcardView.delayReleaseDevice();
        mOrientationSensorListener.unRegister();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the wake lock taken in onResume and stops playback if it is playing or the play
        // state is 1, tagged as a background stop.
        WakeLockManager.Companion.getInstance().release();
        if (mIAddxSdcardView.isPlaying() || mIAddxSdcardView.getPlayState() == 1) {
            mIAddxSdcardView.setMStopType("background");
            mIAddxSdcardView.stopPlay();
        }

    }


    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Volume keys are handled here and consumed: the WebRTC player uses the call volume, any
        // other player the music volume.
        switch (i) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (mIAddxSdcardView.getIAddxPlayer() instanceof AddxVideoWebRtcPlayer) {
                    AddxAudioSet.raiseCallVolume(this);
                } else {
                    AddxAudioSet.raiseMusicVolume(this);
                }

                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (mIAddxSdcardView.getIAddxPlayer() instanceof AddxVideoWebRtcPlayer) {
                    AddxAudioSet.lowerCallVolume(this);
                } else {
                    AddxAudioSet.lowerMusicVolume(this);
                }
                return true;
            default:
                break;
        }
        return super.onKeyDown(i, keyEvent);
    }


    /**
     * Maps sensor orientation to player layout: landscape and reverse landscape switch to full
     * screen, portrait switches back.
     */
    private void setScreenOriListener() {
        if (mOrientationSensorListener == null) {
            mOrientationSensorListener = new OrientationSensorListener() {
                @Override
                public void landscapeScreen() {
                    LogUtils.d(TAG, "mOrientationSensorListener-----landscapeScreen----backactivity");
                    LiveHelper.Companion.changeVideoScreen(mIAddxSdcardView, true, false);
                }

                @Override
                public void landscapeReverseScreen() {
                    LogUtils.d(TAG, "mOrientationSensorListener-----landscapeReverseScreen----backactivity");
                    LiveHelper.Companion.changeVideoScreen(mIAddxSdcardView, true, true);
                }

                @Override
                public void portraitScreen() {
                    LogUtils.d(TAG, "mOrientationSensorListener-----portraitScreen----backactivity");
                    LiveHelper.Companion.changeVideoScreen(mIAddxSdcardView, false, false);
                }
            };
            mOrientationSensorListener.register();
        }
    }

    /**
     * Lets fragments enable or disable the date button, which opens the calendar popup.
     */
    public void setCalenderStatus(boolean enble) {
        tvDate.setEnabled(enble);
    }

    @Override
    public String getToolBarTitle() {
        // Returns null; the day is shown in tvDate instead.
        return null;
    }
}
