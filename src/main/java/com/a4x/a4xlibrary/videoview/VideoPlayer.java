/*
 * Extends the GSY standard player into a video view with a cover thumbnail, a take-time label, an
 * error page and an AiSdk frame-enhancement toggle. The base class reports playback state changes
 * through the changeUiTo* overrides, and those overrides decide which overlays are shown. The
 * error page is inflated again in its full-screen or inline form each time the player enters or
 * leaves full screen. When an IjkMediaPlayer is prepared, setAIEnable registers this view as its
 * frame callback. onVideoFrame then strips alpha, sends the frame to AiSdk, and the result
 * callback restores alpha and hands the frame back to the player. While attached, the view listens
 * for network changes and turns a disconnect that is not cancelled within ten seconds during
 * playback into the error state.
 */
package com.a4x.a4xlibrary.videoview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.a4x.a4xlibrary.R;
import com.a4x.ai.AiSdk;
import com.a4x.ai.callback.VideoStreamAlgorithmCallback;
import com.a4x.ai.common.AlgoImageFormat;
import com.belvovia.common.utils.DensityUtils;
import com.belvovia.common.utils.DrawableTintUtils;
import com.belvovia.common.utils.Logger;
import com.belvovia.common.utils.NetStateChangeHelper;
import com.belvovia.common.utils.NetworkUtil;
import com.ai.addxbase.AddxConfig;
import com.ai.addxbase.AppConfigHolder;
import com.ai.addxbase.contentprovider.MyApp;
import com.ai.addxbase.settings.SettingsStore;
import com.ai.addxbase.util.ToastUtils;
import com.ai.addxbase.view.dialog.CustomLayoutDialog;
import com.ai.addxvideo.addxvideoplay.view.ZoomView;
import com.bumptech.glide.Glide;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IVideoFrameCallback;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import media.imaging.transform.MagicPixTransform;

public class VideoPlayer extends StandardGSYVideoPlayer implements NetStateChangeHelper.NetStateChangeListener, IVideoFrameCallback {
    private static final String TAG = "VideoPlayer";
    /**
     * Main-thread handler used only for the delayed network-loss check; its queue is cleared
     * wholesale by the network callbacks.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private ProgressBar loadingSpinner;
    private TextView errorTips;
    private ViewGroup errorContainer;

    /**
     * Cover image. setViewShowState lets it be made visible but never hidden, so only direct
     * setVisibility calls hide it.
     */
    ImageView thumbImageView;
    private TextView takeTimeView;
    private String takeTime;

    /**
     * The cover URL and type are stored so startWindowFullscreen can load the same cover into the
     * full-screen copy.
     */
    String coverUrl;
    int coverType;

    protected boolean userTouching; // 浮层状态，改变滑屏快进逻辑
    private ZoomView zoomView;

    public VideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    /**
     * Set in onPrepared only when the engine is Ijk; it stays null for other engines, and the
     * enhancement calls then skip the player-side work.
     */
    private IjkMediaPlayer ijkPlayer = null;
    private boolean aiEnable = false;
    private boolean aiInitialized = false;
    /**
     * The last status from AiSdk. setAIEnable resets it to 0, and getAIResult exposes it.
     */
    private int aiResult = 0;
    /**
     * These counters only feed the per-frame log lines.
     */
    private int inputFrameCount = 0;
    private int outputFrameCount = 0;

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayer(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        errorContainer = findViewById(R.id.rl_error_container);
        thumbImageView = findViewById(R.id.thumbImage);
        takeTimeView = findViewById(R.id.take_time);
        zoomView = findViewById(R.id.zoom_view);
        zoomView.setZoomEnable(true);
        takeTimeView.setText(takeTime);
        // The MagicPix view and its flags are inherited fields; initMagicPix wires them up.
        mLibraryMagicPix = findViewById(R.id.lottie_magicpix);
        ((ImageView) mStartButton).setImageResource(getStartPlayRes());
        // The thumbnail starts visible only in the unset (-1), normal or error states, so a view
        // built mid-playback does not cover the video.
        if (thumbImageView != null && (mCurrentState == -1 || mCurrentState == CURRENT_STATE_NORMAL || mCurrentState == CURRENT_STATE_ERROR)) {
            thumbImageView.setVisibility(VISIBLE);
        }
        loadingSpinner = findViewById(R.id.pb_loading);
        Drawable tintIndeterminateDrawable = loadingSpinner.getIndeterminateDrawable();
        if (tintIndeterminateDrawable != null) {
            loadingSpinner.setIndeterminateDrawable(DrawableTintUtils.tintDrawable(tintIndeterminateDrawable, getResources().getColor(R.color.theme_color)));
        }
        // Returning true consumes every touch on the error page so it cannot reach the surface
        // gestures underneath.
        errorContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The error page shown depends on the mode: full screen gets the full error layout and
        // hides the fullscreen button, while inline mode gets the default page with the button
        // visible.
        if (mIfCurrentIsFullscreen) {
            setViewShowState(mFullscreenButton, GONE);
            showErrorLayout(R.layout.video_player_full_error_page);
        } else {
            showNoFullErrorPage();
        }
    }

    private void showErrorLayout(int resId) {
        // Old views are removed first so repeated calls do not stack layouts. The lookups below
        // run against the whole player, so errorTips always points at the newly inflated page.
        errorContainer.removeAllViews();
        LayoutInflater.from(getContext()).inflate(resId, errorContainer, true);
        ImageView errorFlag = findViewById(R.id.iv_error_flag);
        TextView errorBtn = findViewById(R.id.tv_error_btn);
        errorTips = findViewById(R.id.tv_error_tips);
        ImageView llHelp = findViewById(R.id.iv_error_help);
        ImageView ivClose = findViewById(R.id.iv_error_exit);
        ImageView llSetting = findViewById(R.id.iv_error_setting);
        // Any of these views may be absent from a given layout. Those present route their clicks
        // to onClick.
        if (ivClose != null) ivClose.setOnClickListener(this);
        if (errorBtn != null) errorBtn.setOnClickListener(this);
        if (llSetting != null) llSetting.setOnClickListener(this);
        if (errorTips != null) errorTips.setOnClickListener(this);
        if (llHelp != null) llHelp.setOnClickListener(this);
    }

    private void showNoFullErrorPage() {
        setViewShowState(mFullscreenButton, VISIBLE);
        showErrorLayout(R.layout.video_player_no_full_error_default_page);
    }

    public void videoPause() {

        // Runs the base pause hook, pauses the shared manager directly only while playing, and
        // then forces the PAUSE state whatever the previous state was.
        super.onVideoPause();
        if (isInPlayingState()) {
            try {
                GSYVideoManager.instance().pause();
            } catch (Exception e) {
                Logger.e(TAG, "error pase video", e);
            }
        }
        setStateAndUi(CURRENT_STATE_PAUSE);
    }


    public void videoResume() {
        super.onVideoResume();
        GSYVideoManager.instance().start();
    }

    @Override
    public void startPlayLogic() {
        //check network
        if (NetworkUtil.is4G(MyApp.getInstance().getApplicationContext()) && SettingsStore.getInstance(getContext()).showNetworkDialog()) {
            SettingsStore.getInstance(getContext()).setShowNetworkDialog(false);
            if (mCurrentState == CURRENT_STATE_PAUSE) {
                mStartButton.performClick();
            }
            ToastUtils.showShort(R.string.pay_attention_data);
        }
        super.startPlayLogic();
    }

    @Override
    protected int getFullId() {
        return super.getFullId();
    }

    @Override
    public GSYVideoViewBridge getGSYVideoManager() {
        return super.getGSYVideoManager();
    }

    @Override
    protected void clearFullscreenLayout() {
        super.clearFullscreenLayout();
        // After leaving full screen, the inline error page and the MagicPix button are restored on
        // this player.
        showNoFullErrorPage();
        initMagicPix();
    }

    /**
     * 退出全屏的时候重置按钮状态
     */
    @Override
    public void onBackFullscreen() {
        super.onBackFullscreen();
        showNoFullErrorPage();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.iv_error_setting) {
            ToastUtils.showShort("设置");
        } else if (i == R.id.iv_error_exit) {
            // The exit icon exists on the full-screen error page and returns to the inline player.
            backFromFull(getContext());
        } else if (i == R.id.iv_error_help) {
            ToastUtils.showShort("帮助");
        } else if (i == R.id.tv_error_btn) {
            // The retry button on the error page prepares the video again.
            prepareVideo();
        } else if (i == R.id.tv_error_tips) {

        }
    }

    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
        if (!NetworkUtil.isConnected(MyApp.getInstance().getApplicationContext()) && errorTips == null) {
            return;
        }
        // Each listed code selects a tip string for the error page. Any other code calls
        // clickStartIcon, which goes through the base start/restart handling.
        switch (what) {
            case -99990:
                errorTips.setText(R.string.network_timeout);
                break;
            case -99980:
                errorTips.setText(R.string.error_no_net);
                break;
            case -99970:
                errorTips.setText(AppConfigHolder.INSTANCE.resConfig(R.string.device_no_access).configDevice());
                break;
            case -99960:
                errorTips.setText(R.string.camera_not_activated);
                break;
            case -99950:
                errorTips.setText(R.string.error_2002);
                break;
            default:
                clickStartIcon();
                break;
        }
    }

    @Override
    protected void changeUiToClear() {
        Debuger.printfLog("changeUiToClear");
        setViewShowState(mTopContainer, INVISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mLoadingProgressBar, INVISIBLE);
        // The thumbnail hide here has no effect because setViewShowState drops hide requests for
        // the thumbnail.
        setViewShowState(thumbImageView, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
    }

    /**
     * icon切换为暂停，或者加载过程中的ui
     */
    @Override
    protected void changeUiToPlayingShow() {
        setViewShowState(mTitleTextView, mIfCurrentIsFullscreen ? VISIBLE : GONE);
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mLoadingProgressBar, INVISIBLE);
        setViewShowState(thumbImageView, INVISIBLE);
        // The error page is hidden once playback shows.
        setViewShowState(errorContainer, GONE);
        updateStartImage();
    }

    /**
     * icon切换为播放，或者为清晰界面状态
     */
    @Override
    protected void changeUiToPlayingClear() {
        super.changeUiToPlayingClear();
    }

    /**
     * 开始状态的ui
     */
    @Override
    protected void changeUiToPreparingShow() {
        setViewShowState(mTitleTextView, mIfCurrentIsFullscreen ? VISIBLE : GONE);
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mLoadingProgressBar, VISIBLE);
        setViewShowState(thumbImageView, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, GONE);
        setViewShowState(errorContainer, GONE);
    }

    /**
     * 开始播放状态的ui
     */
    @Override
    protected void changeUiToPlayingBufferingShow() {
        setViewShowState(mTitleTextView, mIfCurrentIsFullscreen ? VISIBLE : GONE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mLoadingProgressBar, VISIBLE);
        setViewShowState(thumbImageView, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, GONE);
        setViewShowState(errorContainer, GONE);
        // The bottom bar is shown and then hidden again unless the user is interacting, so
        // buffering shows only the loading spinner by default.
        if (!userTouching) {
            setViewShowState(mBottomContainer, INVISIBLE);
        }
    }

    @Override
    protected void changeUiToError() {
        super.changeUiToError();
        // Error state hides the controls and shows the error page on top of the base error UI.
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(errorContainer, VISIBLE);
    }

    /**
     * Reminder dialog for MagicPix on weakly supported devices. It is built lazily by
     * showReminderDialog and reset to null for full-screen copies.
     */
    CustomLayoutDialog reminderDialog = null;

    private void initMagicPix() {
        Log.d(TAG, "initMagicPix----->isSupportMagicPix=" + isSupportMagicPix + "------isEnableMagicPix----->" + isEnableMagicPix);
        // Lottie progress 0 stands for enabled and 1 for disabled, which matches the end points
        // used by animateMagicPix.
        mLibraryMagicPix.setVisibility(isSupportMagicPix ? View.VISIBLE : View.GONE);
        if (isEnableMagicPix) {
            mLibraryMagicPix.setProgress(0);
        } else {
            mLibraryMagicPix.setProgress(1f);
        }
        mLibraryMagicPix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean magicPixWeakSupportPop = SettingsStore.getInstance(mContext).getMagicPixWeakSupportPop();
                // The reminder appears only when turning the feature on, the stored pop flag is
                // set, and the config marks the device as weakly supported. Every other click
                // toggles at once.
                if (magicPixWeakSupportPop && AddxConfig.getInstance().isWeakSuportVideoMagicPix() && !isEnableMagicPix) {
                    showReminderDialog(VideoPlayer.this);
                } else {
                    toggleMagicPix();
                }
            }
        });
    }

    private void toggleMagicPix() {
        // The flag flips before the native call, so the UI state changes even if setAIEnable
        // throws and the exception is caught below.
        this.isEnableMagicPix = !this.isEnableMagicPix;
        try {
            setAIEnable(isEnableMagicPix);
        }catch (IllegalStateException exception){
            Logger.e("java.lang.IllegalStateException:mpjni native_setVideoProcessEnable: null mp");
        }
        animateMagicPix();
    }

    /**
     * The dialog is built once per player and reused. cloneParams gives the copy none, so each player builds its own.
     */
    static void showReminderDialog(VideoPlayer player) {
        if (player.reminderDialog == null) {
            player.reminderDialog = new CustomLayoutDialog.Builder(player.getActivityContext())
                    .layout(com.ai.addxbase.R.layout.dialog_common_reminder_tips)
                    .click(R.id.right, (v, mDialog) -> {
                        mDialog.dismiss();
                        // A ticked checkbox (isReminder true) stores false, which suppresses the
                        // dialog on later clicks.
                        SettingsStore.getInstance(player.mContext).setMagicPixWeakSupportPop(!player.isReminder);
                        player.toggleMagicPix();
                    })
                    .click(R.id.left, (v, mDialog) -> {
                        SettingsStore.getInstance(player.mContext).setMagicPixWeakSupportPop(!player.isReminder);
                        mDialog.dismiss();
                    })
                    .click(R.id.ll_checkbox, (v, mDialog) -> {
                                // The checkbox only flips isReminder and swaps its icon; the value
                                // is saved when either button is pressed.
                                player.isReminder = !player.isReminder;
                                ((ImageView) v.findViewById(R.id.iv_checkbox)).setImageResource(player.isReminder ? com.base.resmodule.R.mipmap.library_item_checked
                                        : com.base.resmodule.R.mipmap.library_item_unchecked);
                            }
                    )
                    .show();
        }
        player.reminderDialog.show();
    }

    private void animateMagicPix() {
        mLibraryMagicPix.setAnimation(R.raw.live_magicpix_open_to_close);
        ValueAnimator yValueAnimator;
        // Enabling animates progress from 1 to 0, and disabling animates it from 0 to 1, ending at
        // the values initMagicPix sets statically.
        if (isEnableMagicPix) {
            yValueAnimator = ValueAnimator.ofFloat(1, 0);
        } else {
            yValueAnimator = ValueAnimator.ofFloat(0, 1);
        }
        yValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mLibraryMagicPix.setProgress((Float) valueAnimator.getAnimatedValue());
            }
        });
        yValueAnimator.start();
    }

    @Override
    protected void changeUiToNormal() {
        setViewShowState(mTitleTextView, mIfCurrentIsFullscreen ? VISIBLE : GONE);
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mLoadingProgressBar, INVISIBLE);
        setViewShowState(thumbImageView, VISIBLE);
        // The normal state shows the thumbnail, resets the progress bar, clears the touch flag and
        // restores the take-time label.
        setViewShowState(errorContainer, INVISIBLE);
        mProgressBar.setProgress(0);
        updateStartImage();
        userTouching = false;
        takeTimeView.setText(takeTime);
    }

    @Override
    protected void changeUiToPauseShow() {
        setViewShowState(mTitleTextView, mIfCurrentIsFullscreen ? VISIBLE : GONE);
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mLoadingProgressBar, INVISIBLE);
        setViewShowState(thumbImageView, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        // The lock icon is shown only in full screen when locking is enabled.
        setViewShowState(mLockScreen, (mIfCurrentIsFullscreen && mNeedLockFull) ? VISIBLE : GONE);
        setViewShowState(errorContainer, GONE);
        updateStartImage();
        // updatePauseCover runs after the icon update so the paused frame is shown as the cover.
        updatePauseCover();
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        Logger.d(getPlayTag(), "onComplete");
    }

    @Override
    protected void touchSurfaceMoveFullLogic(float absDeltaX, float absDeltaY) {
        super.touchSurfaceMoveFullLogic(absDeltaX, absDeltaY);
        // These flags are cleared after the base class has classified the swipe, so full-screen
        // swipes never change volume, seek position or brightness.
        mChangeVolume = false;
        mChangePosition = false;
        mBrightness = false;
    }

    @Override
    protected void onClickUiToggle(MotionEvent e) {
        // When full screen is locked, a tap only reveals the lock icon and does not toggle the
        // controls.
        if (mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull) {
            setViewShowState(mLockScreen, VISIBLE);
            return;
        }
        // Marks user interaction so the buffering UI keeps the bottom bar visible;
        // changeUiToNormal resets the flag.
        userTouching = true;
        super.onClickUiToggle(e);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        userTouching = true;
        super.onStartTrackingTouch(seekBar);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The listener is removed on detach to match the add in onAttachedToWindow, so a detached
        // view gets no network callbacks.
        NetStateChangeHelper.getInstance().removeListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        NetStateChangeHelper.getInstance().addListener(this);
        thumbImageView.setVisibility(VISIBLE);
    }

    @Override
    protected void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        super.cloneParams(from, to);
        VideoPlayer sf = (VideoPlayer) from;
        VideoPlayer st = (VideoPlayer) to;
        // The copy builds its own reminder dialog, bound to itself.
        st.reminderDialog = null;
    }

    @Override
    public void onSurfaceUpdated(Surface surface) {
        super.onSurfaceUpdated(surface);
        // The first surface update hides the thumbnail directly, bypassing setViewShowState, which
        // would ignore the hide.
        if (thumbImageView != null && thumbImageView.getVisibility() == VISIBLE)
            thumbImageView.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_video_player;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Multi-touch gestures, and touches on the progress view while zoomed, are consumed here
        // and hide the widgets, so they never reach the base seek and tap handling.
        if (event.getPointerCount() >= 2 || (v.getId() == R.id.progress && zoomView.isZoomed)) {
            hideAllWidget();
            return true;
        }
        return super.onTouch(v, event);
    }

    @Override
    protected void hideAllWidget() {
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mTopContainer, INVISIBLE);
        // The thin bottom progress bar stays visible while the controls are hidden.
        setViewShowState(mBottomProgressBar, View.VISIBLE);
    }

    @Override
    protected void resetProgressAndTime() {
        // With a pending start seek (mSeekOnStart > 0) the reset is skipped, so the progress bar
        // is not zeroed before the seek applies.
        if (mSeekOnStart <= 0) {
            super.resetProgressAndTime();
        }
    }

    @Override
    protected void setViewShowState(View view, int visibility) {
        // Any view except the thumbnail passes through unchanged. For the thumbnail only VISIBLE
        // is applied: changeUiToPlayingShow's INVISIBLE is dropped and changeUiToNormal's VISIBLE
        // goes through.
        if (view != thumbImageView || visibility == VISIBLE) {
            super.setViewShowState(view, visibility);
        }
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        // Only the Ijk engine is kept, because it offers the frame callback and
        // setVideoProcessEnable. The enhancement state is taken from the MagicPix flag so a new
        // playback matches the button.
        IMediaPlayer mediaPlayer = getGSYVideoManager().getPlayer().getMediaPlayer();
        if (mediaPlayer instanceof IjkMediaPlayer) {
            ijkPlayer = (IjkMediaPlayer) mediaPlayer;
            aiEnable = isEnableMagicPix;
            Log.e(TAG, "onPrepared()-----------> enable = " + aiEnable);
            setAIEnable(aiEnable);
            initMagicPix();
        } else {
            ijkPlayer = null;
        }
    }

    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();
        setViewShowState(mTitleTextView, mIfCurrentIsFullscreen ? VISIBLE : GONE);
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mLoadingProgressBar, INVISIBLE);
        // On completion the cover and start button come back with the full control bar.
        setViewShowState(thumbImageView, VISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        updateStartImage();
    }

    @Override
    public void startAfterPrepared() {
        super.startAfterPrepared();
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mTitleTextView, mIfCurrentIsFullscreen ? VISIBLE : GONE);
    }

    public void clickPlayBtn() {
        clickStartIcon();
    }

    public int getStartPlayRes() {
        return R.mipmap.player_start;
    }


    public int getPausePlayRes() {
        return R.mipmap.player_pause;
    }

    @Override
    protected void updateStartImage() {
        ImageView imageView = (ImageView) mStartButton;
        // The playing state shows the pause icon and other states show the start icon. In the
        // error state the icon is left as it was.
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            imageView.setImageResource(getPausePlayRes());
        } else if (mCurrentState != CURRENT_STATE_ERROR) {
            imageView.setImageResource(getStartPlayRes());
        }
    }

    public void setTakeTime(String takeTime) {
        this.takeTime = takeTime;
        if (takeTimeView != null) {
            takeTimeView.setText(takeTime);
        }
    }

    public void loadCoverImage(String url, int type) {
        // A null or empty URL is ignored, so the previous cover and stored values are kept.
        if (TextUtils.isEmpty(url)) return;
        this.coverUrl = url;
        this.coverType = type;
        thumbImageView.setVisibility(VISIBLE);
        Glide.with(getContext()).load(url)
                .transform(new MagicPixTransform(isSupportMagicPix))
                .into(thumbImageView);
    }

    public boolean isPreparing() {
        return mCurrentState == CURRENT_STATE_PREPAREING;
    }

    // Fits the player into the screen with a 16:9 aspect ratio in landscape
    private void setFullScreenRatio16_9(VideoPlayer player) {
        ViewGroup.LayoutParams layoutParams = player.getLayoutParams();
        int screenHeight = DensityUtils.getScreenHeight(getContext());
        int screenWidth = DensityUtils.getScreenWidth(getContext());
        int max = Math.max(screenHeight, screenWidth);
        int min = Math.min(screenHeight, screenWidth);
        layoutParams.width = max;
        layoutParams.height = min;
        // Fits a 16:9 box inside the screen. For 2400x1080 the ratio 2.22 exceeds 1.78, so width
        // becomes 1080*1.7777778=1920 and height stays 1080. For 1280x1024 the ratio is 1.25, so
        // height becomes 1280/1.7777778=720.
        if ((float) max / min > 1.7777778F) {
            layoutParams.width = (int) (min * 1.7777778F);
        } else {
            layoutParams.height = (int) (max / 1.7777778F);
        }
        player.setLayoutParams(layoutParams);
    }

    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        GSYBaseVideoPlayer player = super.startWindowFullscreen(context, actionBar, statusBar);
        if (player != null) {
            // The full-screen copy gets the take time, cover and MagicPix setup, which are not
            // carried over by cloneParams.
            VideoPlayer fullVideoPlayer = (VideoPlayer) player;
            fullVideoPlayer.setTakeTime(takeTime);
            fullVideoPlayer.loadCoverImage(coverUrl, coverType);
            fullVideoPlayer.initMagicPix();
        }
        // This player switches its own fullscreen button and error page to the full-screen form.
        setViewShowState(mFullscreenButton, GONE);
        showErrorLayout(R.layout.video_player_full_error_page);
        return player;
    }

    @Override
    public void onNetDisconnected() {
        Logger.d(TAG, "onNetDisconnected");
        // Any pending check is cancelled before posting a new one, so only one delayed check is
        // ever queued.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.postDelayed(() -> {
            // After 10 000 ms, if playback is still running, the player moves to the error state
            // with the no-network tip. A connect of type 1 or 2 in the meantime cancels it.
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                setStateAndUi(CURRENT_STATE_ERROR);
                errorTips.setText(R.string.error_no_net);
            }
        }, (long) (10 * 1000));
    }

    @Override
    public void onNetConnected(int netType) {
        Logger.d(TAG, "onNetConnected  type : " + netType);
        // Both handled types cancel the pending loss check. Type 2 additionally shows the
        // data-usage toast once while playing if the setting is on. Other types leave the pending
        // check in place.
        if (netType == 2) {
            mainHandler.removeCallbacksAndMessages(null);
            if (mCurrentState == CURRENT_STATE_PLAYING && SettingsStore.getInstance(getContext()).showNetworkDialog()) {
                SettingsStore.getInstance(getContext()).setShowNetworkDialog(false);
                if (mCurrentState == CURRENT_STATE_PAUSE) {
                    mStartButton.performClick();
                }
                ToastUtils.showShort(R.string.pay_attention_data);
            }
        } else if (netType == 1) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onVideoFrame(int width, int height, byte[] data) {
        long startTime = System.currentTimeMillis();
        // Frames arrive only while the callback is registered, but the flag is checked again
        // because it can change at any time.
        if (!aiEnable) {
            Log.e(TAG, "ai_enable is false");
            return;
        }

        if (ijkPlayer == null) {
            Log.e(TAG, "ijk is null");
            return;
        }

        inputFrameCount++;
        // RGBA -> RGB
        byte[] imageData = new byte[width * height * 3];
        int i = 0, j = 0;
        for (; i < imageData.length && j < data.length; i += 3, j += 4) {
            imageData[i] = data[j];
            imageData[i + 1] = data[j + 1];
            imageData[i + 2] = data[j + 2];
        }

        // Processing returns through the callback. The input log below measures only submission
        // time, not processing time.
        AiSdk.imageEnhancer.processVideoStream(imageData, width, height, new VideoStreamAlgorithmCallback() {
            @Override
            public void onVideoStreamProcessed(byte[] data, int width, int height, int status) {
                long callbackStartTime = System.currentTimeMillis();
                outputFrameCount++;
                // Both checks are repeated because enhancement may have been turned off, or the
                // player changed, between submitting the frame and getting the result.
                if (!aiEnable) {
                    Log.e(TAG, "ai_enable is false");
                    return;
                }
                if (ijkPlayer == null) {
                    Log.e(TAG, "ijk is null");
                    return;
                }

                aiResult = status;
                // A non-negative status pads RGB back to RGBA with a zero fourth byte; for a 2x1
                // frame, 6 bytes become 8, with zeros at indices 3 and 7. A negative status passes
                // an empty frame to the player.
                if (status >= 0) {
                    // RGB -> RGBA
                    byte[] imageData = new byte[width * height * 4];
                    int i = 0, j = 0;
                    for (; i < imageData.length && j < data.length; i += 4, j += 3) {
                        imageData[i] = data[j];
                        imageData[i + 1] = data[j + 1];
                        imageData[i + 2] = data[j + 2];
                        imageData[i + 3] = 0;
                    }
                    ijkPlayer.putVideoFrame(width, height, imageData);
                } else {
                    ijkPlayer.putVideoFrame(0, 0, null);
                }

                Log.d(TAG, "output " + outputFrameCount + " " + width + "x" + height + " spand: " + (System.currentTimeMillis() - callbackStartTime) + " status: " + status);
            }
        }, "ikjplayer", AlgoImageFormat.RGB, AlgoImageFormat.RGB);

        long finishTime = System.currentTimeMillis();
        Log.d(TAG, "input  " + inputFrameCount + " " + width + "x" + height + " spand: " + (finishTime - startTime));
    }

    public void setAIEnable(boolean enable) {
        // Can be called before preparation. In that case only the flags change, and onPrepared
        // applies them to the player later.
        if (ijkPlayer == null) {
            Log.e(TAG, "setAIEnable: " + enable + " ijk is null");
        } else {
            Log.d(TAG, "setAIEnable: " + enable + " ijk " + ijkPlayer);
        }
        aiResult = 0;
        aiEnable = enable;

        if (ijkPlayer != null) {
            Log.d(TAG, "setVideoProcessEnable: " + aiEnable);
            ijkPlayer.setVideoProcessEnable(aiEnable);
            // The frame callback is registered only while enabled, so onVideoFrame stops receiving
            // frames when the feature is turned off.
            if (aiEnable) {
                ijkPlayer.setOnVideoFrameCallback(this);
            } else {
                ijkPlayer.setOnVideoFrameCallback(null);
            }
        }

        // AiSdk.init runs once per player instance, on the first enable. Disabling does not undo
        // it.
        if (aiEnable && !aiInitialized) {
            AiSdk.init(getContext().getAssets());
            aiInitialized = true;
        }
    }

    public boolean getAIEnable() {
        return aiEnable;
    }

    public int getAIResult() {
        return aiResult;
    }

    public String getTakeTime() {
        return takeTime;
    }
}
