/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), not served by any registry: the player
 * view. It inflates the subclass's layout (getLayoutId), finds the standard controls by id (start,
 * surface_container, layout_top, title, back, layout_bottom, current, progress, total, fullscreen,
 * loading, bottom_progressbar, lock_screen; each may be missing), shows the video in a TextureView
 * and drives one playback through GSYVideoManager with a state machine (CURRENT_STATE_*):
 * normal -> preparing -> playing <-> paused / buffering -> auto complete, or error. The UI of each
 * state is left to the changeUiTo* methods of the subclass. Fullscreen puts a copy of the view
 * (same class, made with the (Context, Boolean) constructor) over the activity's content; the
 * copy takes over the playback and gives it back on leaving.
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.R;
import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import java.util.Locale;

/**
 * Plays one video in a view through the shared GSYVideoManager, which has a single listener slot.
 * setUp stores the url, then prepareVideo takes the slot (the previous holder gets onCompletion)
 * and adds a TextureView whose surface goes to the manager once it is available. Manager callbacks
 * such as onPrepared, onInfo, onAutoCompletion and onError call setStateAndUi, which starts or
 * stops the progress and dismiss timers and calls the subclass's changeUiTo* methods. The progress
 * task polls every 300 ms and keeps going only while playing. Fullscreen builds a copy by
 * reflection and moves the listener to it, keeping the inline view as lastListener so that
 * clearFullscreenLayout can take the playback back.
 */
public abstract class GSYBaseVideoPlayer extends FrameLayout implements GSYMediaPlayerListener,
        View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener, TextureView.SurfaceTextureListener {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    private static final int PROGRESS_INTERVAL_MS = 300;

    protected Context mContext;
    /** -1 until the first state is set. */
    protected int mCurrentState = -1;
    protected boolean mIfCurrentIsFullscreen;
    protected String mOriginUrl;
    protected String mTitle;
    protected VideoAllCallBack mVideoAllCallBack;
    protected OrientationUtils mOrientationUtils;
    protected boolean mRotateWithSystem = true;
    protected boolean mLockCurScreen;
    protected boolean mNeedLockFull;
    /** What the current drag on the video does: seek, volume or brightness. */
    protected boolean mChangePosition;
    protected boolean mChangeVolume;
    protected boolean mBrightness;
    /** Position (ms) to seek to once playback starts; not used when 0 or less. */
    protected long mSeekOnStart = -1;
    /** Picture-enhancement switch of the app's player build; the view is found by the subclass. */
    protected LottieAnimationView mLibraryMagicPix;
    protected boolean isSupportMagicPix;
    protected boolean isEnableMagicPix;
    protected boolean isReminder;

    protected View mStartButton;
    protected ViewGroup mTopContainer;
    protected ViewGroup mBottomContainer;
    protected View mLoadingProgressBar;
    protected ProgressBar mBottomProgressBar;
    protected ImageView mLockScreen;
    protected ImageView mFullscreenButton;
    protected TextView mTitleTextView;
    protected SeekBar mProgressBar;
    private ImageView mBackButton;
    private TextView mCurrentTimeTextView;
    private TextView mTotalTimeTextView;
    private ViewGroup mTextureViewContainer;
    private TextureView mTextureView;
    private ImageView mPauseCover;
    private Surface mSurface;

    private String mPlayTag = "";
    private boolean mRotateViewAuto = true;
    private boolean mLockLand;
    private boolean mShowFullAnimation = true;
    private boolean mStartAfterPrepared = true;
    private int mDismissControlTime = 2500;
    private boolean mIsTouchWiget = true;
    private boolean mIsTouchWigetFull = true;
    private int mEnlargeImageRes;
    private int mShrinkImageRes;
    private int mScreenType = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

    private boolean mPauseBeforePrepared;
    private long mPausePosition;
    private int mStateBeforeBuffering;
    private boolean mTouchingProgressBar;
    private boolean mHideActionBar;
    private boolean mHideStatusBar;
    private float mDownX;
    private float mDownY;
    private long mDownPosition;
    private long mSeekTimePosition;
    private int mDownVolume;
    private float mDownBrightness;
    private int mTouchSlop;
    private GestureDetector mGestureDetector;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mProgressTask = this::onProgressTick;
    private final Runnable mDismissControlTask = this::onDismissControlView;
    private final Runnable mCheckoutStateTask = () -> setStateAndUi(mCurrentState);

    public GSYBaseVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    /** fullFlag: this view is the fullscreen copy (set before init runs). */
    public GSYBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag;
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public abstract int getLayoutId();

    /** Inflates the layout, finds the controls and listens to them. */
    protected void init(Context context) {
        mContext = context;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        View.inflate(context, getLayoutId(), this);
        mStartButton = findViewById(R.id.start);
        mTextureViewContainer = findViewById(R.id.surface_container);
        mTopContainer = findViewById(R.id.layout_top);
        mTitleTextView = findViewById(R.id.title);
        mBackButton = findViewById(R.id.back);
        mBottomContainer = findViewById(R.id.layout_bottom);
        mCurrentTimeTextView = findViewById(R.id.current);
        mProgressBar = findViewById(R.id.progress);
        mTotalTimeTextView = findViewById(R.id.total);
        mFullscreenButton = findViewById(R.id.fullscreen);
        mLoadingProgressBar = findViewById(R.id.loading);
        mBottomProgressBar = findViewById(R.id.bottom_progressbar);
        mLockScreen = findViewById(R.id.lock_screen);
        for (View view : new View[]{mStartButton, mFullscreenButton, mBackButton, mLockScreen}) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
        if (mTextureViewContainer != null) {
            mTextureViewContainer.setOnTouchListener(this);
        }
        if (mProgressBar != null) {
            mProgressBar.setOnSeekBarChangeListener(this);
            mProgressBar.setOnTouchListener(this);
        }
        // Only single taps are handled here, whereas the library's control view also answers a
        // double tap on the video by toggling play and pause.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onClickUiToggle(e);
                return true;
            }
        });
        updateFullscreenButtonImage();
    }

    // ---------------------------------------------------------------- options (GSYVideoOptionBuilder)

    public void setUp(String url, String title) {
        mOriginUrl = url;
        mTitle = title;
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
        if (!isCurrentMediaListener()) {
            setStateAndUi(CURRENT_STATE_NORMAL);
        }
    }

    public void setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        mVideoAllCallBack = videoAllCallBack;
    }

    public void setPlayTag(String playTag) {
        mPlayTag = playTag;
    }

    public String getPlayTag() {
        return mPlayTag;
    }

    public void setRotateViewAuto(boolean rotateViewAuto) {
        mRotateViewAuto = rotateViewAuto;
    }

    public boolean isRotateViewAuto() {
        return mRotateViewAuto;
    }

    public void setLockLand(boolean lockLand) {
        mLockLand = lockLand;
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
        mShowFullAnimation = showFullAnimation;
    }

    public boolean isShowFullAnimation() {
        return mShowFullAnimation;
    }

    public void setStartAfterPrepared(boolean startAfterPrepared) {
        mStartAfterPrepared = startAfterPrepared;
    }

    public void setDismissControlTime(int dismissControlTime) {
        mDismissControlTime = dismissControlTime;
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
        mIsTouchWiget = isTouchWiget;
    }

    public void setIsTouchWigetFull(boolean isTouchWigetFull) {
        mIsTouchWigetFull = isTouchWigetFull;
    }

    public void setEnlargeImageRes(int enlargeImageRes) {
        mEnlargeImageRes = enlargeImageRes;
        updateFullscreenButtonImage();
    }

    public void setShrinkImageRes(int shrinkImageRes) {
        mShrinkImageRes = shrinkImageRes;
        updateFullscreenButtonImage();
    }

    public void setIsSupportMagicPix(boolean isSupportMagicPix) {
        this.isSupportMagicPix = isSupportMagicPix;
    }

    public void setIsEnableMagicPix(boolean isEnableMagicPix) {
        this.isEnableMagicPix = isEnableMagicPix;
    }

    /** The landscape side fullscreen turns to (ActivityInfo.SCREEN_ORIENTATION_(REVERSE_)LANDSCAPE). */
    public void setScreenType(int screenType) {
        mScreenType = screenType;
    }

    public int getScreenType() {
        return mScreenType;
    }

    public void setIfCurrentIsFullscreen(boolean ifCurrentIsFullscreen) {
        mIfCurrentIsFullscreen = ifCurrentIsFullscreen;
        updateFullscreenButtonImage();
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    private void updateFullscreenButtonImage() {
        int res = mIfCurrentIsFullscreen ? mShrinkImageRes : mEnlargeImageRes;
        if (mFullscreenButton != null && res != 0) {
            mFullscreenButton.setImageResource(res);
        }
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    public GSYVideoViewBridge getGSYVideoManager() {
        return GSYVideoManager.instance();
    }

    private boolean isCurrentMediaListener() {
        return getGSYVideoManager().listener() == this;
    }

    /** Whether this view holds a playback (preparing, playing, buffering or paused). */
    public boolean isInPlayingState() {
        return mCurrentState == CURRENT_STATE_PREPAREING || mCurrentState == CURRENT_STATE_PLAYING
                || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START || mCurrentState == CURRENT_STATE_PAUSE;
    }

    // ---------------------------------------------------------------- states

    protected abstract void changeUiToNormal();

    protected abstract void changeUiToPreparingShow();

    protected abstract void changeUiToPlayingShow();

    protected abstract void changeUiToPauseShow();

    protected abstract void changeUiToPlayingBufferingShow();

    protected abstract void changeUiToAutoCompleteShow();

    protected abstract void changeUiToError();

    /** Hides the controls (the timer does it a while after the last touch). */
    protected abstract void hideAllWidget();

    protected abstract void updateStartImage();

    /** A tap on the video: show or hide the controls. */
    protected abstract void onClickUiToggle();

    protected void onClickUiToggle(MotionEvent e) {
        onClickUiToggle();
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        switch (state) {
            case CURRENT_STATE_NORMAL:
                cancelProgressTimer();
                cancelDismissControlViewTimer();
                changeUiToNormal();
                break;
            case CURRENT_STATE_PREPAREING:
                resetProgressAndTime();
                changeUiToPreparingShow();
                startDismissControlViewTimer();
                break;
            case CURRENT_STATE_PLAYING:
                setViewShowState(mPauseCover, GONE);
                startProgressTimer();
                changeUiToPlayingShow();
                startDismissControlViewTimer();
                break;
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                changeUiToPlayingBufferingShow();
                break;
            case CURRENT_STATE_PAUSE:
                cancelProgressTimer();
                cancelDismissControlViewTimer();
                changeUiToPauseShow();
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                cancelProgressTimer();
                cancelDismissControlViewTimer();
                if (mProgressBar != null) {
                    mProgressBar.setProgress(100);
                }
                setText(mCurrentTimeTextView, mTotalTimeTextView == null ? null : mTotalTimeTextView.getText());
                changeUiToAutoCompleteShow();
                break;
            case CURRENT_STATE_ERROR:
                cancelProgressTimer();
                changeUiToError();
                break;
            default:
                break;
        }
    }

    /** Applies the UI of the current state again, a moment later (after a fullscreen switch). */
    protected void checkoutState() {
        mHandler.removeCallbacks(mCheckoutStateTask);
        mHandler.postDelayed(mCheckoutStateTask, 500);
    }

    // ---------------------------------------------------------------- playback

    /** Prepares the video and plays it once prepared. */
    public void startPlayLogic() {
        prepareVideo();
    }

    /** Takes the manager (the view playing before goes back to normal) and prepares the url. */
    protected void prepareVideo() {
        GSYVideoViewBridge manager = getGSYVideoManager();
        GSYMediaPlayerListener previous = manager.listener();
        if (previous != null && previous != this) {
            previous.onCompletion();
        }
        manager.setListener(this);
        manager.setDisplay(null);
        addTextureView();
        mPauseBeforePrepared = false;
        mPausePosition = 0;
        setStateAndUi(CURRENT_STATE_PREPAREING);
        manager.prepare(getContext().getApplicationContext(), mOriginUrl);
    }

    /** The start button: play, pause, resume or play again, by state. */
    protected void clickStartIcon() {
        if (TextUtils.isEmpty(mOriginUrl)) {
            Debuger.printfError("no url to play");
            return;
        }
        switch (mCurrentState) {
            case CURRENT_STATE_PLAYING:
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                getGSYVideoManager().pause();
                setStateAndUi(CURRENT_STATE_PAUSE);
                break;
            case CURRENT_STATE_PAUSE:
                resume();
                break;
            case CURRENT_STATE_PREPAREING:
                break;
            default:
                prepareVideo();
                break;
        }
    }

    private void resume() {
        getGSYVideoManager().start();
        setStateAndUi(CURRENT_STATE_PLAYING);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onVideoPlaying();
        }
    }

    /** Starts the prepared video (at mSeekOnStart when set). */
    public void startAfterPrepared() {
        GSYVideoViewBridge manager = getGSYVideoManager();
        manager.start();
        if (mSeekOnStart > 0) {
            manager.seekTo(mSeekOnStart);
            mSeekOnStart = 0;
        }
        setStateAndUi(CURRENT_STATE_PLAYING);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onVideoPlaying();
        }
    }

    @Override
    public void onPrepared() {
        if (mCurrentState != CURRENT_STATE_PREPAREING) {
            return;
        }
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPrepared(mOriginUrl, mTitle, this);
        }
        if (mStartAfterPrepared && !mPauseBeforePrepared) {
            startAfterPrepared();
        } else {
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
        mPauseBeforePrepared = false;
    }

    @Override
    public void onAutoCompletion() {
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onAutoComplete(mOriginUrl, mTitle, this);
        }
    }

    /** The playback was taken away: back to the normal state, the video surface removed. */
    @Override
    public void onCompletion() {
        setStateAndUi(CURRENT_STATE_NORMAL);
        removeTextureView();
    }

    @Override
    public void onError(int what, int extra) {
        setStateAndUi(CURRENT_STATE_ERROR);
        if (isCurrentMediaListener()) {
            getGSYVideoManager().releaseMediaPlayer();
        }
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPlayError(mOriginUrl, mTitle, this, "error what=" + what + " extra=" + extra);
        }
    }

    @Override
    public void onInfo(int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && mCurrentState == CURRENT_STATE_PLAYING) {
            mStateBeforeBuffering = mCurrentState;
            setStateAndUi(CURRENT_STATE_PLAYING_BUFFERING_START);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            setStateAndUi(mStateBeforeBuffering);
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
        if (mProgressBar != null && mCurrentState != CURRENT_STATE_NORMAL && mCurrentState != CURRENT_STATE_PREPAREING) {
            mProgressBar.setSecondaryProgress(percent);
        }
    }

    @Override
    public void onSeekComplete() {
        onProgressTick();
    }

    @Override
    public void onVideoSizeChanged() {
        if (mTextureView != null) {
            mTextureView.requestLayout();
        }
    }

    @Override
    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PREPAREING) {
            mPauseBeforePrepared = true;
        }
        GSYVideoViewBridge manager = getGSYVideoManager();
        if (isCurrentMediaListener() && manager.isPlaying()) {
            mPausePosition = manager.getCurrentPosition();
            manager.pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    @Override
    public void onVideoResume() {
        onVideoResume(true);
    }

    @Override
    public void onVideoResume(boolean seek) {
        mPauseBeforePrepared = false;
        if (mCurrentState == CURRENT_STATE_PAUSE && isCurrentMediaListener()) {
            if (seek && mPausePosition > 0) {
                getGSYVideoManager().seekTo(mPausePosition);
            }
            resume();
        }
    }

    @Override
    public void onBackFullscreen() {
        backFromFull(getContext());
    }

    // ---------------------------------------------------------------- progress and control timers

    protected void resetProgressAndTime() {
        if (mProgressBar != null) {
            mProgressBar.setProgress(0);
            mProgressBar.setSecondaryProgress(0);
        }
        if (mBottomProgressBar != null) {
            mBottomProgressBar.setProgress(0);
            mBottomProgressBar.setSecondaryProgress(0);
        }
        setText(mCurrentTimeTextView, stringForTime(0));
        setText(mTotalTimeTextView, stringForTime(0));
    }

    private void startProgressTimer() {
        mHandler.removeCallbacks(mProgressTask);
        mHandler.post(mProgressTask);
    }

    private void cancelProgressTimer() {
        mHandler.removeCallbacks(mProgressTask);
    }

    private void onProgressTick() {
        if (!isCurrentMediaListener() || !isInPlayingState()) {
            return;
        }
        GSYVideoViewBridge manager = getGSYVideoManager();
        long position = manager.getCurrentPosition();
        long duration = manager.getDuration();
        int progress = duration > 0 ? (int) (position * 100 / duration) : 0;
        if (!mTouchingProgressBar && !mChangePosition) {
            if (mProgressBar != null) {
                mProgressBar.setProgress(progress);
            }
            setText(mCurrentTimeTextView, stringForTime(position));
        }
        if (mBottomProgressBar != null) {
            mBottomProgressBar.setProgress(progress);
        }
        setText(mTotalTimeTextView, stringForTime(duration));
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            mHandler.postDelayed(mProgressTask, PROGRESS_INTERVAL_MS);
        }
    }

    protected void startDismissControlViewTimer() {
        mHandler.removeCallbacks(mDismissControlTask);
        mHandler.postDelayed(mDismissControlTask, mDismissControlTime);
    }

    private void cancelDismissControlViewTimer() {
        mHandler.removeCallbacks(mDismissControlTask);
    }

    private void onDismissControlView() {
        if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PREPAREING
                || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            hideAllWidget();
            setViewShowState(mLockScreen, GONE);
        }
    }

    private static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
        }
    }

    /** mm:ss, or h:mm:ss from an hour on. */
    private static String stringForTime(long timeMs) {
        long totalSeconds = Math.max(0, timeMs) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds / 60 % 60;
        long seconds = totalSeconds % 60;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    // ---------------------------------------------------------------- video surface

    private void addTextureView() {
        if (mTextureViewContainer == null) {
            return;
        }
        removeTextureView();
        // The video always goes to a TextureView in this stub, whereas the library chooses its
        // render view (texture, surface or GL) from its render-type setting.
        mTextureView = new FitTextureView(getContext());
        mTextureView.setSurfaceTextureListener(this);
        mTextureViewContainer.addView(mTextureView, 0,
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mPauseCover = new ImageView(getContext());
        mPauseCover.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mPauseCover.setVisibility(GONE);
        mTextureViewContainer.addView(mPauseCover, 1,
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    private void removeTextureView() {
        if (mTextureViewContainer != null && mTextureView != null) {
            mTextureViewContainer.removeView(mTextureView);
            mTextureViewContainer.removeView(mPauseCover);
        }
        mTextureView = null;
        mPauseCover = null;
    }

    /** While paused, the last picture is kept over the video as a still (the surface may go). */
    protected void updatePauseCover() {
        if (mCurrentState != CURRENT_STATE_PAUSE || mTextureView == null || !mTextureView.isAvailable()) {
            return;
        }
        Bitmap frame = mTextureView.getBitmap();
        if (frame != null && mPauseCover != null) {
            mPauseCover.setImageBitmap(frame);
            mPauseCover.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        if (isCurrentMediaListener()) {
            getGSYVideoManager().setDisplay(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (isCurrentMediaListener()) {
            getGSYVideoManager().setDisplay(null);
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        onSurfaceUpdated(mSurface);
    }

    /** A new picture reached the surface. */
    public void onSurfaceUpdated(Surface surface) {
        if (mCurrentState != CURRENT_STATE_PAUSE) {
            setViewShowState(mPauseCover, GONE);
        }
    }

    /** A TextureView that keeps the video's aspect ratio inside its parent. */
    private static final class FitTextureView extends TextureView {
        FitTextureView(Context context) {
            super(context);
        }

        /**
         * This always fits the whole video inside the view at its aspect ratio; the library's
         * measuring also follows its global show type (16:9, 4:3, full or crop).
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            GSYVideoManager manager = GSYVideoManager.instance();
            int videoWidth = manager.getCurrentVideoWidth();
            int videoHeight = manager.getCurrentVideoHeight();
            if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
                if ((long) videoWidth * height > (long) width * videoHeight) {
                    height = (int) ((long) width * videoHeight / videoWidth);
                } else {
                    width = (int) ((long) height * videoWidth / videoHeight);
                }
            }
            setMeasuredDimension(width, height);
        }
    }

    // ---------------------------------------------------------------- clicks and touches

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.start) {
            clickStartIcon();
        } else if (id == R.id.fullscreen) {
            if (mIfCurrentIsFullscreen) {
                backFromFull(getContext());
            } else {
                startWindowFullscreen(getContext(), true, true);
            }
        } else if (id == R.id.back) {
            if (mIfCurrentIsFullscreen) {
                backFromFull(getContext());
            }
        } else if (id == R.id.lock_screen) {
            mLockCurScreen = !mLockCurScreen;
            mLockScreen.setSelected(mLockCurScreen);
            if (mLockCurScreen) {
                hideAllWidget();
            } else {
                onClickUiToggle();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        if (id == R.id.surface_container) {
            onSurfaceTouch(event);
            mGestureDetector.onTouchEvent(event);
            return true;
        }
        if (id == R.id.progress) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                cancelDismissControlViewTimer();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                startDismissControlViewTimer();
            }
        }
        return false;
    }

    private void onSurfaceTouch(MotionEvent event) {
        boolean dragEnabled = mIfCurrentIsFullscreen ? mIsTouchWigetFull : mIsTouchWiget;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mChangePosition = false;
                mChangeVolume = false;
                mBrightness = false;
                mDownPosition = getGSYVideoManager().getCurrentPosition();
                AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                mDownVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                Activity activity = activityOf(getContext());
                float brightness = activity == null ? -1 : activity.getWindow().getAttributes().screenBrightness;
                mDownBrightness = brightness < 0 ? 0.5f : brightness;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getX() - mDownX;
                float deltaY = event.getY() - mDownY;
                if (dragEnabled && !mChangePosition && !mChangeVolume && !mBrightness
                        && (Math.abs(deltaX) > mTouchSlop || Math.abs(deltaY) > mTouchSlop)) {
                    touchSurfaceMoveFullLogic(Math.abs(deltaX), Math.abs(deltaY));
                }
                touchSurfaceMove(deltaX, deltaY);
                break;
            case MotionEvent.ACTION_UP:
                if (mChangePosition) {
                    getGSYVideoManager().seekTo(mSeekTimePosition);
                    mChangePosition = false;
                }
                startDismissControlViewTimer();
                break;
            default:
                break;
        }
    }

    /** Decides what a drag does: horizontal seeks, vertical on the left half brightness, right half volume. */
    protected void touchSurfaceMoveFullLogic(float absDeltaX, float absDeltaY) {
        if (absDeltaX >= absDeltaY) {
            if (isInPlayingState() && mCurrentState != CURRENT_STATE_PREPAREING) {
                mChangePosition = true;
            }
        } else if (mDownX < getWidth() * 0.5f) {
            mBrightness = true;
        } else {
            mChangeVolume = true;
        }
    }

    /**
     * Seek, volume and brightness drags change the values directly without showing the progress,
     * volume and brightness dialogs that the library's standard player shows while dragging.
     */
    private void touchSurfaceMove(float deltaX, float deltaY) {
        if (mChangePosition && getWidth() > 0) {
            long duration = getGSYVideoManager().getDuration();
            mSeekTimePosition = Math.max(0, Math.min(duration, mDownPosition + (long) (deltaX * duration / getWidth())));
            if (mProgressBar != null && duration > 0) {
                mProgressBar.setProgress((int) (mSeekTimePosition * 100 / duration));
            }
            setText(mCurrentTimeTextView, stringForTime(mSeekTimePosition));
        } else if (mChangeVolume && getHeight() > 0) {
            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int volume = Math.max(0, Math.min(max, mDownVolume + (int) (-deltaY * max / getHeight())));
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        } else if (mBrightness && getHeight() > 0) {
            Activity activity = activityOf(getContext());
            if (activity != null) {
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                params.screenBrightness = Math.max(0.01f, Math.min(1f, mDownBrightness - deltaY / getHeight()));
                activity.getWindow().setAttributes(params);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            setText(mCurrentTimeTextView, stringForTime(progress * getGSYVideoManager().getDuration() / 100));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mTouchingProgressBar = true;
        cancelDismissControlViewTimer();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mTouchingProgressBar = false;
        if (isCurrentMediaListener() && isInPlayingState()) {
            getGSYVideoManager().seekTo(seekBar.getProgress() * getGSYVideoManager().getDuration() / 100);
        }
        startDismissControlViewTimer();
    }

    // ---------------------------------------------------------------- fullscreen

    protected int getFullId() {
        return GSYVideoManager.FULLSCREEN_ID;
    }

    protected Context getActivityContext() {
        Activity activity = activityOf(getContext());
        return activity != null ? activity : getContext();
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static ViewGroup contentOf(Context context) {
        Activity activity = activityOf(context);
        return activity == null ? null : activity.findViewById(android.R.id.content);
    }

    /** The fullscreen copy while there is one, else this view. */
    public GSYBaseVideoPlayer getCurrentPlayer() {
        ViewGroup content = contentOf(getContext());
        View full = content == null ? null : content.findViewById(getFullId());
        return full instanceof GSYBaseVideoPlayer ? (GSYBaseVideoPlayer) full : this;
    }

    /** A vertical video stays upright in fullscreen. */
    public boolean isVerticalFullByVideoSize() {
        GSYVideoViewBridge manager = getGSYVideoManager();
        return manager.getCurrentVideoHeight() > manager.getCurrentVideoWidth();
    }

    public boolean isLockLandByAutoFullSize() {
        return mLockLand;
    }

    /** Copies the video, callbacks and options to the fullscreen copy. */
    protected void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        to.mOriginUrl = from.mOriginUrl;
        to.mTitle = from.mTitle;
        to.mVideoAllCallBack = from.mVideoAllCallBack;
        to.mPlayTag = from.mPlayTag;
        to.mRotateViewAuto = from.mRotateViewAuto;
        to.mRotateWithSystem = from.mRotateWithSystem;
        to.mLockLand = from.mLockLand;
        to.mShowFullAnimation = from.mShowFullAnimation;
        to.mStartAfterPrepared = from.mStartAfterPrepared;
        to.mDismissControlTime = from.mDismissControlTime;
        to.mIsTouchWiget = from.mIsTouchWiget;
        to.mIsTouchWigetFull = from.mIsTouchWigetFull;
        to.mEnlargeImageRes = from.mEnlargeImageRes;
        to.mShrinkImageRes = from.mShrinkImageRes;
        to.mScreenType = from.mScreenType;
        to.mNeedLockFull = from.mNeedLockFull;
        to.mSeekOnStart = from.mSeekOnStart;
        to.mPausePosition = from.mPausePosition;
        to.isSupportMagicPix = from.isSupportMagicPix;
        to.isEnableMagicPix = from.isEnableMagicPix;
        to.isReminder = from.isReminder;
        if (to.mTitleTextView != null) {
            to.mTitleTextView.setText(to.mTitle);
        }
        to.updateFullscreenButtonImage();
    }

    /**
     * Puts a fullscreen copy of this view over the activity's content (hiding the action bar and
     * the status bar when asked); the copy takes over the playback. Returns the copy.
     */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        Activity activity = activityOf(context);
        ViewGroup content = contentOf(context);
        if (activity == null || content == null) {
            return null;
        }
        mHideActionBar = actionBar;
        mHideStatusBar = statusBar;
        setBarsShown(activity, false);
        View old = content.findViewById(getFullId());
        if (old != null) {
            content.removeView((View) old.getParent());
        }
        GSYBaseVideoPlayer full;
        try {
            full = getClass().getConstructor(Context.class, Boolean.class).newInstance(context, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(getClass().getName() + " needs a (Context, Boolean) constructor", e);
        }
        full.setId(getFullId());
        full.setIfCurrentIsFullscreen(true);
        cloneParams(this, full);
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Color.BLACK);
        frameLayout.addView(full, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        content.addView(frameLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (isShowFullAnimation()) {
            full.setVisibility(INVISIBLE);
            frameLayout.setVisibility(INVISIBLE);
        }
        GSYVideoViewBridge manager = getGSYVideoManager();
        if (isCurrentMediaListener()) {
            manager.setLastListener(this);
            manager.setListener(full);
            full.addTextureView();
        }
        full.setStateAndUi(mCurrentState);
        resolveFullVideoShow(context, full, frameLayout);
        return full;
    }

    /**
     * Shows the fullscreen copy: the screen turns to landscape (lockLand, unless the video is
     * vertical), the sensor follows the device (rotateViewAuto), then onEnterFullscreen.
     */
    protected void resolveFullVideoShow(Context context, final GSYBaseVideoPlayer gsyVideoPlayer, final FrameLayout frameLayout) {
        Activity activity = activityOf(context);
        if (activity != null) {
            mOrientationUtils = new OrientationUtils(activity, gsyVideoPlayer);
            mOrientationUtils.setEnable(isRotateViewAuto());
            mOrientationUtils.setRotateWithSystem(mRotateWithSystem);
        }
        final boolean turnToLandscape = !isVerticalFullByVideoSize() && isLockLandByAutoFullSize();
        Runnable show = () -> {
            if (turnToLandscape && mOrientationUtils != null && mOrientationUtils.getIsLand() != 1) {
                mOrientationUtils.resolveByClick();
            }
            gsyVideoPlayer.setVisibility(VISIBLE);
            frameLayout.setVisibility(VISIBLE);
        };
        if (isShowFullAnimation()) {
            postDelayed(show, 300);
        } else {
            show.run();
        }
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onEnterFullscreen(mOriginUrl, mTitle, gsyVideoPlayer);
        }
        mIfCurrentIsFullscreen = true;
        checkoutState();
    }

    /** Leaves fullscreen: the inline view (this, or the one the fullscreen copy came from) takes the playback back. */
    protected void backFromFull(Context context) {
        GSYMediaPlayerListener inline = getId() == getFullId() ? getGSYVideoManager().lastListener() : this;
        ViewGroup content = contentOf(context);
        if (inline instanceof GSYBaseVideoPlayer && content != null && content.findViewById(getFullId()) != null) {
            ((GSYBaseVideoPlayer) inline).clearFullscreenLayout();
        }
    }

    /** Removes the fullscreen copy and takes its playback and state back (on the inline view). */
    protected void clearFullscreenLayout() {
        Activity activity = activityOf(getContext());
        ViewGroup content = contentOf(getContext());
        View fullView = content == null ? null : content.findViewById(getFullId());
        int state = mCurrentState;
        GSYVideoViewBridge manager = getGSYVideoManager();
        boolean tookPlayback = false;
        if (fullView instanceof GSYBaseVideoPlayer) {
            GSYBaseVideoPlayer full = (GSYBaseVideoPlayer) fullView;
            state = full.mCurrentState;
            mPausePosition = full.mPausePosition;
            full.cancelProgressTimer();
            full.cancelDismissControlViewTimer();
            if (manager.listener() == full) {
                manager.setDisplay(null);
                manager.setListener(this);
                tookPlayback = true;
            }
            content.removeView((View) fullView.getParent());
        }
        manager.setLastListener(null);
        mIfCurrentIsFullscreen = false;
        updateFullscreenButtonImage();
        if (activity != null) {
            setBarsShown(activity, true);
        }
        if (mOrientationUtils != null) {
            mOrientationUtils.backToPortrait();
        }
        if (tookPlayback) {
            addTextureView();
        }
        setStateAndUi(state);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onQuitFullscreen(mOriginUrl, mTitle, this);
        }
    }

    private void setBarsShown(Activity activity, boolean shown) {
        if (mHideActionBar && activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                if (shown) {
                    actionBar.show();
                } else {
                    actionBar.setShowHideAnimationEnabled(false);
                    actionBar.hide();
                }
            }
        } else if (mHideActionBar && activity.getActionBar() != null) {
            if (shown) {
                activity.getActionBar().show();
            } else {
                activity.getActionBar().hide();
            }
        }
        if (mHideStatusBar) {
            if (shown) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }
}
