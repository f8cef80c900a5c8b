/*
 * Extends the GSY standard player with a cover image, a recording-time label, a zoomable view and
 * an error page whose layout switches between full-screen and inline variants. The base player's
 * state changes call the changeUiTo* overrides, which set the visibility of the containers;
 * requests through setViewShowState to hide the cover are ignored, so the cover is hidden directly
 * once a video surface exists. onError and the network callbacks write the reason into the error
 * page's tip text. While attached, the view listens for network changes and posts a delayed error
 * if the connection drops during playback.
 */
package com.ai.guard.vicohome.weiget.view.videoview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvovia.common.utils.LogUtils;
import com.belvovia.common.utils.NetStateChangeHelper;
import com.belvovia.common.utils.NetworkUtil;
import com.belvovia.common.utils.SizeUtils;
import com.belvovia.common.utils.TintUtils;
import com.ai.addxbase.helper.SharePreManager;
import com.ai.addxbase.util.ToastUtils;
import com.ai.addxbase.view.dialog.CommonCornerDialog;
import com.ai.addxvideo.addxvideoplay.view.ZoomView;
import com.ai.guard.vicohome.MyApp;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.utils.CustomerOriUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;

/**
 * 自定义视频播放控件
 */
public class VideoPlayer extends StandardGSYVideoPlayer implements NetStateChangeHelper.NetStateChangeListener {
    /**
     * Set to true by onClickUiToggle and onStartTrackingTouch and reset in changeUiToNormal; while
     * false, changeUiToPlayingBufferingShow keeps the bottom controls hidden.
     */
    protected boolean byStartedClick;
    /**
     * Kept in a field so it can be reapplied to the label after init, in changeUiToNormal, and
     * copied to the full-screen player.
     */
    private String takeTime;
    private ViewGroup errorContainer;
    private TextView tvTakeTime;
    private ProgressBar pbLoading;
    private final String TAG = getClass().getSimpleName();
    private TextView tvErrorTips;
    private ZoomView mZoomView;
    /**
     * This value and the cover URL are stored by loadCoverImage so startWindowFullscreen can pass
     * them to the full-screen instance.
     */
    int mDefaultRes;
    String mCoverOriginUrl;
    SimpleDraweeView mCoverImage;
    private CommonCornerDialog mNetWorkDialog;
    /**
     * Shared by onNetDisconnected and onNetConnected; removeCallbacksAndMessages(null) cancels the
     * pending delayed error check.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * These negative codes are matched against the what argument in onError; any other value,
     * including ERROR_OTHER_ERROR, falls to the default branch.
     */
    public static final int ERROR_TIME_OUT = -99990;//超时
    public static final int ERROR_NETWORD_EXCEPTION = -99980;//网络或其他
    public static final int ERROR_DEVICE_NO_ACCESS = -99970;//设备未接入
    public static final int ERROR_DEVICE_UNACTIVATED = -99960;//设备未激活
    public static final int ERROR_DEVICE_AUTH_LIMITATION = -99950;//账号权限不足
    public static final int ERROR_OTHER_ERROR = -100000;//未知错误码

    public VideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public VideoPlayer(Context context) {
        super(context);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        errorContainer = findViewById(R.id.rl_error_container);
        mCoverImage = findViewById(R.id.thumbImage);
        tvTakeTime = findViewById(R.id.take_time);
        mZoomView = findViewById(R.id.zoom_view);
        mZoomView.setZoomEnable(true);
        tvTakeTime.setText(takeTime);
        ((ImageView) mStartButton).setImageResource(getStartPlayRes());
        // A state of -1 counts as not yet started, so the cover is shown before any state is set,
        // as well as in the normal and error states.
        if (mCoverImage != null && (mCurrentState == -1 || mCurrentState == CURRENT_STATE_NORMAL || mCurrentState == CURRENT_STATE_ERROR)) {
            mCoverImage.setVisibility(VISIBLE);
        }
        pbLoading = findViewById(R.id.pb_loading);
        Drawable indeterminateDrawable = pbLoading.getIndeterminateDrawable();
        if (indeterminateDrawable != null) {
            pbLoading.setIndeterminateDrawable(TintUtils.tintDrawable(indeterminateDrawable, getResources().getColor(R.color.theme_color)));
        }
        // Returning true consumes every touch on the error page, so taps on it do not reach the
        // player's own touch handling underneath.
        errorContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Chooses the error page layout to match the mode this instance was built in.
        if (mIfCurrentIsFullscreen) {
            onFullScreen();
        } else {
            onNoFullScreen();
        }
    }

    /**
     * 进入全屏时铺满容器，并按视频尺寸处理横屏旋转
     */
    @Override
    protected void resolveFullVideoShow(Context context, final GSYBaseVideoPlayer gsyVideoPlayer, final FrameLayout frameLayout) {
        LayoutParams layoutParams = (LayoutParams) gsyVideoPlayer.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        layoutParams.height = LayoutParams.MATCH_PARENT;
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        gsyVideoPlayer.setLayoutParams(layoutParams);
        gsyVideoPlayer.setIfCurrentIsFullscreen(true);
        mOrientationUtils = new CustomerOriUtils((Activity) context, gsyVideoPlayer, true);
        mOrientationUtils.setEnable(isRotateViewAuto());
        mOrientationUtils.setRotateWithSystem(mRotateWithSystem);
        final boolean isVertical = isVerticalFullByVideoSize();
        final boolean isLockLand = isLockLandByAutoFullSize();
        if (isShowFullAnimation()) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    Debuger.printfLog("GSYVideoBase resolveFullVideoShow isVerticalFullByVideoSize " + isVertical);
                    if (!isVertical && isLockLand) {
                        if (mOrientationUtils.getIsLand() != 1) {
                            mOrientationUtils.resolveByClick();
                        }
                    }
                    gsyVideoPlayer.setVisibility(VISIBLE);
                    frameLayout.setVisibility(VISIBLE);
                }
            }, 300);
        } else {
            if (!isVertical && isLockLand) {
                mOrientationUtils.resolveByClick();
            }
            gsyVideoPlayer.setVisibility(VISIBLE);
            frameLayout.setVisibility(VISIBLE);
        }
        if (mVideoAllCallBack != null) {
            Debuger.printfError("onEnterFullscreen");
            mVideoAllCallBack.onEnterFullscreen(mOriginUrl, mTitle, gsyVideoPlayer);
        }
        // The flag is set before checkoutState so that the UI refresh for the current state uses
        // the full-screen layout rules.
        mIfCurrentIsFullscreen = true;
        checkoutState();
    }

    @Override
    public GSYVideoViewBridge getGSYVideoManager() {
        return super.getGSYVideoManager();
    }

    @Override
    protected void updateStartImage() {
        ImageView imageView = ((ImageView) mStartButton);
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            imageView.setImageResource(getPausePlayRes());
        } else if (mCurrentState != CURRENT_STATE_ERROR) {
            imageView.setImageResource(getStartPlayRes());
        }
    }

    public void loadCoverImage(String coverOriginUrl, int defaultRes) {
        // A null or empty URL returns early and keeps the previously stored URL and default
        // resource.
        if (TextUtils.isEmpty(coverOriginUrl)) return;
        mCoverOriginUrl = coverOriginUrl;
        mDefaultRes = defaultRes;
        mCoverImage.setVisibility(VISIBLE);
        // Passing the old controller lets Fresco reuse it for the new request.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequest.fromUri(Uri.parse(coverOriginUrl)))
                .setOldController(mCoverImage.getController())
                .build();
        mCoverImage.setController(controller);
    }

    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // The cast requires the full-screen instance created by the base class to be a
        // VideoPlayer; onFullScreen then swaps this instance's error page and hides its
        // full-screen button.
        GSYBaseVideoPlayer mVideoPlayer = super.startWindowFullscreen(context, actionBar, statusBar);
        ((VideoPlayer) mVideoPlayer).setTakeTime(takeTime);
        ((VideoPlayer) mVideoPlayer).loadCoverImage(mCoverOriginUrl, mDefaultRes);
        onFullScreen();
        return mVideoPlayer;
    }

    @Override
    public void onSurfaceUpdated(Surface surface) {
        // The cover stays until a surface update arrives, then hides, so the last cover frame
        // covers the gap before video shows.
        super.onSurfaceUpdated(surface);
        if (mCoverImage != null && mCoverImage.getVisibility() == VISIBLE) {
            mCoverImage.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void setViewShowState(View view, int visibility) {
        // Hiding the cover through this method is ignored; for example, changeUiToPlayingShow asks
        // for INVISIBLE on the cover and nothing happens, and only onSurfaceUpdated hides it.
        if (view == mCoverImage) {
            if (visibility != VISIBLE) return;
        }
        super.setViewShowState(view, visibility);
    }


    @Override
    public int getLayoutId() {
        return R.layout.layout_video_player;
    }

    @Override
    protected void onClickUiToggle() {
        if (mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull) {
            setViewShowState(mLockScreen, VISIBLE);
            return;
        }
        byStartedClick = true;
        super.onClickUiToggle();
    }

    /**
     * 隐藏播放控件
     */
    @Override
    protected void changeUiToClear() {
        Debuger.printfLog("changeUiToClear");
        setViewShowState(mTopContainer, INVISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mLoadingProgressBar, INVISIBLE);
        setViewShowState(mCoverImage, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
    }

    @Override
    protected void touchSurfaceMoveFullLogic(float absDeltaX, float absDeltaY) {
        super.touchSurfaceMoveFullLogic(absDeltaX, absDeltaY);
        mChangeVolume = false;
        mChangePosition = false;
        mBrightness = false;
    }

    /**
     * 没有设置起始播放位置时才重置进度和时间
     */
    @Override
    protected void resetProgressAndTime() {
        if (mSeekOnStart <= 0) {
            super.resetProgressAndTime();
        }
    }

    @Override
    public void onBackFullscreen() {
        super.onBackFullscreen();
        onNoFullScreen();
    }

    private void onFullScreen() {
        setViewShowState(mFullscreenButton, GONE);
        initErrorLayout(R.layout.video_player_full_error_page);
    }

    private void onNoFullScreen() {
        setViewShowState(mFullscreenButton, VISIBLE);
        initErrorLayout(R.layout.video_player_no_full_error_default_page);
    }

    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
        if (!NetworkUtil.isConnected(MyApp.getInstance().getApplicationContext())) {
            return;
        }
        switch (what) {
            case ERROR_TIME_OUT:
                tvErrorTips.setText(R.string.network_timeout);
                break;
            case ERROR_NETWORD_EXCEPTION:
                tvErrorTips.setText(R.string.error_no_net);
                break;
            case ERROR_DEVICE_NO_ACCESS:
                tvErrorTips.setText(R.string.device_no_access);
                break;
            case ERROR_DEVICE_UNACTIVATED:
                tvErrorTips.setText(R.string.camera_not_activated);
                break;
            case ERROR_DEVICE_AUTH_LIMITATION:
                tvErrorTips.setText(R.string.error_2002);
                break;
            case ERROR_OTHER_ERROR:
            default:
                clickStartIcon();
                break;
        }
    }

    /**
     * Old views are removed first so that repeated calls do not stack error pages. tvErrorTips is
     * looked up again each time, so onError always writes into the page currently shown. Each
     * control is null-checked because a layout may lack it, and each one found routes its clicks
     * to onClick.
     */
    private void initErrorLayout(int resLayoutId) {
        errorContainer.removeAllViews();
        LayoutInflater.from(getContext()).inflate(resLayoutId, errorContainer, true);
        ImageView ivErrorFlag = findViewById(R.id.iv_error_flag);
        TextView tvErrorBtn = findViewById(R.id.tv_error_btn);
        tvErrorTips = findViewById(R.id.tv_error_tips);
        ImageView ivErrorHelp = findViewById(R.id.iv_error_help);
        ImageView ivErrorExit = findViewById(R.id.iv_error_exit);
        ImageView ivErrorSetting = findViewById(R.id.iv_error_setting);
        if (ivErrorExit != null) {
            ivErrorExit.setOnClickListener(this);
        }
        if (tvErrorBtn != null) {
            tvErrorBtn.setOnClickListener(this);
        }
        if (ivErrorSetting != null) {
            ivErrorSetting.setOnClickListener(this);
        }
        if (tvErrorTips != null) {
            tvErrorTips.setOnClickListener(this);
        }
        if (ivErrorHelp != null) {
            ivErrorHelp.setOnClickListener(this);
        }
    }

    /**
     * 退出全屏后恢复非全屏的错误页布局
     */
    @Override
    protected void clearFullscreenLayout() {
        super.clearFullscreenLayout();
        onNoFullScreen();
    }

    @Override
    protected void changeUiToPauseShow() {
        setViewShowState(mTopContainer, mIfCurrentIsFullscreen ? VISIBLE : INVISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mLoadingProgressBar, INVISIBLE);
        setViewShowState(mCoverImage, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, (mIfCurrentIsFullscreen && mNeedLockFull) ? VISIBLE : GONE);
        setViewShowState(errorContainer, GONE);
        updateStartImage();
        updatePauseCover();
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        LogUtils.d(getPlayTag(), "onComplete");
    }

    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();
        LogUtils.d(getPlayTag(), "onAutoCompletion");
    }

    @Override
    protected void hideAllWidget() {
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mTopContainer, INVISIBLE);
        setViewShowState(mBottomProgressBar, VISIBLE);
    }


    @Override
    protected void changeUiToPlayingBufferingShow() {
        setViewShowState(mTopContainer, mIfCurrentIsFullscreen ? VISIBLE : INVISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mLoadingProgressBar, VISIBLE);
        setViewShowState(mCoverImage, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, GONE);
        setViewShowState(errorContainer, GONE);
        if (!byStartedClick) {
            setViewShowState(mBottomContainer, INVISIBLE);
        }
    }

    @Override
    protected void changeUiToNormal() {
        setViewShowState(mTopContainer, mIfCurrentIsFullscreen ? VISIBLE : INVISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mLoadingProgressBar, INVISIBLE);
        setViewShowState(mCoverImage, VISIBLE);
        setViewShowState(errorContainer, INVISIBLE);
        mProgressBar.setProgress(0);
        updateStartImage();
        byStartedClick = false;
        tvTakeTime.setText(takeTime);
    }

    @Override
    protected void changeUiToPreparingShow() {
        setViewShowState(mTopContainer, mIfCurrentIsFullscreen ? VISIBLE : INVISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mLoadingProgressBar, VISIBLE);
        setViewShowState(mCoverImage, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, GONE);
        setViewShowState(errorContainer, GONE);
    }

    @Override
    protected void changeUiToPlayingClear() {
        super.changeUiToPlayingClear();
    }

    @Override
    public void startAfterPrepared() {
        super.startAfterPrepared();
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mTopContainer, mIfCurrentIsFullscreen ? VISIBLE : INVISIBLE);
    }


    @Override
    protected void changeUiToPlayingShow() {
        setViewShowState(mTopContainer, mIfCurrentIsFullscreen ? VISIBLE : INVISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mLoadingProgressBar, INVISIBLE);
        setViewShowState(mCoverImage, INVISIBLE);
        setViewShowState(errorContainer, GONE);
        updateStartImage();
    }

    @Override
    protected void changeUiToAutoCompleteShow() {
        setViewShowState(mTopContainer, mIfCurrentIsFullscreen ? VISIBLE : INVISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mLoadingProgressBar, INVISIBLE);
        setViewShowState(mCoverImage, VISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        updateStartImage();
    }

    @Override
    protected void changeUiToError() {
        super.changeUiToError();
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(errorContainer, VISIBLE);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        byStartedClick = true;
        super.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.iv_error_setting) {
            ToastUtils.showShort("设置");
        } else if (i == R.id.iv_error_exit) {
            backFromFull(getContext());
        } else if (i == R.id.iv_error_help) {
            ToastUtils.showShort("帮助");
        } else if (i == R.id.tv_error_btn) {
            prepareVideo();
        }
    }

    /**
     * 设置 16:9 全屏比例
     */
    private void setFullScreenRatio16_9(VideoPlayer gsyVideoPlayer) {
        ViewGroup.LayoutParams layoutParams = gsyVideoPlayer.getLayoutParams();
        //横屏全屏，16:9比例 的适配处理
        int screenHeight = SizeUtils.getScreenHeight(getContext());
        int screenWidth = SizeUtils.getScreenWidth(getContext());
        int max = Math.max(screenHeight, screenWidth);
        int min = Math.min(screenHeight, screenWidth);
        layoutParams.width = max;
        layoutParams.height = min;
        if (max / (float) min > 16 / 9f) {
            layoutParams.width = (int) (layoutParams.height * (16 / 9f));
        } else {
            layoutParams.height = (int) (layoutParams.width / (16 / 9f));
        }
        gsyVideoPlayer.setLayoutParams(layoutParams);
    }

    @Override
    public void startPlayLogic() {
        boolean is4G = NetworkUtil.is4G(MyApp.getInstance().getApplicationContext());
        if (is4G && SharePreManager.getInstance(getContext()).showNetworkDialog()) {
            SharePreManager.getInstance(getContext()).setShowNetworkDialog(false);
            if (mCurrentState == CURRENT_STATE_PAUSE) {
                mStartButton.performClick();
            }
            ToastUtils.showShort(R.string.pay_attention_data);
        }
        super.startPlayLogic();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getPointerCount() >= 2 || (v.getId() == R.id.progress && mZoomView.mIsTouch)) {
            hideAllWidget();
            return true;
        }
        return super.onTouch(v, event);
    }

    /**
     * 设置文件的录制时间
     */
    public void setTakeTime(String takeTime) {
        this.takeTime = takeTime;
        if (tvTakeTime != null) {
            tvTakeTime.setText(takeTime);
        }
    }

    public String getTakeTime() {
        return takeTime;
    }

    @Override
    protected int getFullId() {
        return super.getFullId();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NetStateChangeHelper.getInstance().removeListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        NetStateChangeHelper.getInstance().addListener(this);
        mCoverImage.setVisibility(VISIBLE);
    }

    public int getPausePlayRes() {
        return R.mipmap.player_pause;
    }

    public int getStartPlayRes() {
        return R.mipmap.player_start;
    }

    /**
     * Dismisses the dialog only if it exists and is showing.
     */
    private void hideNetWorkDialog() {
        if (mNetWorkDialog != null && mNetWorkDialog.isShowing()) {
            mNetWorkDialog.dismiss();
        }
    }

    @Override
    public void onNetDisconnected() {
        LogUtils.d(TAG, "onNetDisconnected");
        mMainHandler.removeCallbacksAndMessages(null);
        mMainHandler.postDelayed(() -> {
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                setStateAndUi(CURRENT_STATE_ERROR);
                tvErrorTips.setText(R.string.error_no_net);
            }
        }, 10 * 1000);
    }

    @Override
    public void onNetConnected(int type) {
        LogUtils.d(TAG, "onNetConnected  type : " + type);
        if (type == 2) {
            mMainHandler.removeCallbacksAndMessages(null);
            if (mCurrentState == CURRENT_STATE_PLAYING
                    && SharePreManager.getInstance(getContext()).showNetworkDialog()) {
                SharePreManager.getInstance(getContext()).setShowNetworkDialog(false);
                if (mCurrentState == CURRENT_STATE_PAUSE) {
                    mStartButton.performClick();
                }
                ToastUtils.showShort(R.string.pay_attention_data);
            }
        } else if (type == 1) {
            mMainHandler.removeCallbacksAndMessages(null);
            hideNetWorkDialog();
        }
    }

    /**
     * 视频播放点击
     */
    public void clickPlayBtn() {
        clickStartIcon();
    }

    /**
     * After the base resume, the shared GSYVideoManager is also told to start.
     */
    public void videoResume() {
        super.onVideoResume();
        GSYVideoManager.instance().start();
    }

    /**
     * The manager is paused only while in a playing state, and any exception from it is logged.
     * The state is set to PAUSE whatever happened before.
     */
    public void videoPause() {
        super.onVideoPause();
        if (isInPlayingState()) {
            try {
                GSYVideoManager.instance().pause();
            } catch (Exception e) {
                LogUtils.e(TAG, "error pase video", e);
            }
        }
        setStateAndUi(CURRENT_STATE_PAUSE);
    }

    /**
     * True only during the preparing state, before playback starts.
     */
    public boolean isPreparing() {
        return mCurrentState == CURRENT_STATE_PREPAREING;
    }
}
