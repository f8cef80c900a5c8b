/*
 * Shows a motion-alert banner as a non-modal, unfocused window pinned to the top of the screen,
 * with a drawer that drags open to reveal a quick do-not-disturb button. The base dialog's hooks
 * set up the window, the views and the listeners. handlerIntent then loads the notification and
 * record beans and calls updateUi, which fills in the text and thumbnail and starts the
 * auto-dismiss timer. A one-shot layout pass measures the drawer limits, which both gesture
 * detectors and autoScrollTo use as they move the drawer's top padding and resize the window in
 * step. Taps on the banner open playback or live view, either directly or through the shared view
 * model's notify-state observer, while RxBus events carry dismissal, do-not-disturb and
 * drawer-height changes to other subscribers.
 */
package com.ai.guard.vicohome.weiget.dialog;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvovia.common.ui.BaseDialog;
import com.belvovia.common.utils.LogUtils;
import com.belvovia.common.utils.SPUtils;
import com.belvovia.common.utils.SizeUtils;
import com.belvovia.common.utils.StringUtils;
import com.belvovia.common.utils.ViewModelHelper;
import com.ai.addx.model.RecordBean;
import com.ai.addx.model.response.BaseResponse;
import com.ai.addx.model.response.SingleLibraryResponse;
import com.ai.addxbase.util.TimeUtils;
import com.ai.guard.vicohome.MyApp;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.modules.library.LibraryActivity;
import com.ai.guard.vicohome.modules.library.LibraryEventPlayActivity;
import com.ai.guard.vicohome.notification.NotifyBean;
import com.ai.guard.vicohome.notification.NotifyHandlerViewModel;
import com.ai.guard.vicohome.utils.JumpUtils;
import com.belvovia.common.utils.SelectorUtils;
import com.ai.guard.vicohome.utils.Utils;
import com.blankj.rxbus.RxBus;
import com.bugsnag.android.Bugsnag;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Listens to global layout only to measure the drawer once; see onGlobalLayout.
 */
public class PirDialog extends BaseDialog implements ViewTreeObserver.OnGlobalLayoutListener {
    public static final String TAG = "PirDialog";
    public static final String EVENT_WINDOW_DISMISS = "EVENT_WINDOW_DISMISS";
    public static final String EVENT_DRAWER_HEIGHT_CHANGED = "EVENT_DRAWER_HEIGHT_CHANGED";
    /**
     * Length in milliseconds of each snap animation run by autoScrollTo.
     */
    private final long ANIM_DURATION = 200;
    private TextView tvCameraName;
    private TextView tvPirTime;
    private TextView tvTitle;
    private TextView tvSubTitle;
    private SimpleDraweeView ivThumb;
    private RelativeLayout rlFastNoDisturbBtn;
    private ViewGroup rlDetailGroup;
    private ViewGroup llDrawerLayout;
    private ViewGroup rlPirInfo;
    private LinearLayout llRoot;
    private GestureDetector rlPirInfoGestureDetector;
    private GestureDetector gestureDetector;
    private int rlPirInfoHeight;
    /**
     * Drawer top-padding limits measured in onGlobalLayout: minPaddingTop is the collapsed state
     * and maxPaddingTop the open one. Both stay 0 until that first layout pass runs.
     */
    private int maxPaddingTop;
    private int minPaddingTop;
    /**
     * Window heights for the collapsed and open drawer. They differ by exactly maxPaddingTop -
     * minPaddingTop, so window height follows padding one to one.
     */
    private int minWindowHeight;
    private int maxWidowHeight;
    /**
     * Set once a drag has actually moved the drawer and cleared on ACTION_UP, so a steep upward
     * scroll in the same gesture clamps at the collapsed state instead of closing the banner.
     */
    private boolean isDragFastEvent;
    private NotifyHandlerViewModel viewModel;
    private NotifyBean notifyBean;
    private RecordBean recordBean;
    private PirDialog pirDialog;
    /**
     * Posted by updateUi and removed in dismiss, so a banner closed early does not fire a stale
     * dismiss.
     */
    private Runnable autoDismissRunnable = () -> {
        dismiss();
    };

    /**
     *
     *
     * @param context 最好是activity
     */
    public PirDialog(Activity context ) {
        super(context);
    }




    @Override
    protected void init() {
        Window window = getWindow();
        //获取DecorView
        View decorView = window.getDecorView();

        // Clears the decor's fill and padding so only the inflated layout shows and it starts at
        // the window edge.
        decorView.setBackground(SelectorUtils.getRectGraientDrawble(Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT, SizeUtils.dp2px(8)));
        decorView.setPaddingRelative(0, 0, 0, 0);

        //通过WindowManager.LayoutParams修改窗口显示的参数
        WindowManager.LayoutParams mLp = window.getAttributes();
        mLp.horizontalMargin = 0f;
        mLp.verticalMargin = 0f;
        // Full width, anchored to the top and wrapping content; onGlobalLayout later replaces the
        // wrap height with a measured pixel height.
        mLp.gravity = Gravity.TOP;
        mLp.width = WindowManager.LayoutParams.MATCH_PARENT;
        mLp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setStatusBarColor(Color.WHITE);
        window.setNavigationBarColor(Color.WHITE);
        window.setAttributes(mLp);
        // Not touch-modal and not focusable: touches outside the banner reach the window beneath
        // and key input stays there, while outside touches are still reported to this window.
        window.addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);// 不显示遮罩层的灰色效果
        setCanceledOnTouchOutside(false);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_pir;
    }

    @Override
    public void initView() {
        // Fetched at application scope rather than per dialog; onStop clears it.
        viewModel = ViewModelHelper.getGlobal(MyApp.getInstance(),NotifyHandlerViewModel.class);


        tvTitle = findViewById(R.id.tv_title);
        tvSubTitle = findViewById(R.id.tv_pir_subtitle);
        tvCameraName = findViewById(R.id.tv_camera_name);
        tvPirTime = findViewById(R.id.tv_pir_time);
        ivThumb = findViewById(R.id.iv_thumb);
        llDrawerLayout = findViewById(R.id.ll_drawer_layout);
        rlFastNoDisturbBtn = findViewById(R.id.rl_fast_no_disturb_btn);
        rlPirInfo = findViewById(R.id.rl_pir_info);
        rlDetailGroup = findViewById(R.id.fl_detail_group);
        llRoot = findViewById(R.id.ll_root);
    }

    @Override
    public void initListener() {
        // Removed again in onGlobalLayout, so measuring happens on the first layout pass only.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this);
        // setNotDisturb and onBackPressed post this same event, so both also close this dialog.
        RxBus.getDefault().subscribe(this, "EVENT_DISMISS_ACTIVITY_DIALOG", new RxBus.Callback<Object>() {
            @Override
            public void onEvent(Object o) {
                LogUtils.d(TAG, "EVENT_DISMISS_ACTIVITY_DIALOG");
                dismiss();
            }
        });
        // The pair's second value is itself a pair whose first value is the response. A null or
        // failed response (negative result) falls back to live view, and a library response opens
        // its record. Any other response type does nothing.
        viewModel.getNotifyState().observeForever(responeBeanPair -> {
            BaseResponse singleLibraryResponse = (BaseResponse) ((Pair) responeBeanPair.second).first;
            if(singleLibraryResponse == null || singleLibraryResponse.getResult() < 0 ){
                startAutoLiving();
                return;
            }
            if(singleLibraryResponse instanceof SingleLibraryResponse){
                recordBean = ((SingleLibraryResponse) singleLibraryResponse).getData();
                startPlayerActivity(recordBean);
            }

        });
        rlPirInfoGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            // Returning true on down claims the gesture, so later taps and scrolls are delivered.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onClickPir();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous y minus the current y, so a positive value means the
                // finger moved up. Example: distanceY 20 and distanceX 10 give a ratio of 2, above
                // tan 60° ≈ 1.732, so the banner closes. A distanceX of 0 makes the float ratio
                // infinite, which also closes it.
                if (distanceY > 0) {
                    // 向上滑动角度不小于60度时关闭
                    if (Math.tan(Math.toRadians(60)) <= Math.abs(1.0f * distanceY / distanceX)) {
                        dismiss();
                    }
                }
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

        });

        // Returns the detector's answer, which is true from onDown on, so the info area consumes
        // its own touches.
        rlPirInfo.setOnTouchListener((v, event) -> rlPirInfoGestureDetector.onTouchEvent(event));

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The rectangle is built from the button's position inside its parent and is
                // tested against the tap's coordinates in the drawer view.
                Rect fastNoDisturbRect = new Rect();
                fastNoDisturbRect.left = rlFastNoDisturbBtn.getLeft();
                fastNoDisturbRect.right = rlFastNoDisturbBtn.getRight();
                fastNoDisturbRect.top = rlFastNoDisturbBtn.getTop();
                fastNoDisturbRect.bottom = rlFastNoDisturbBtn.getBottom();
                LogUtils.d("fastNoDisturbRect="+fastNoDisturbRect);
                // A tap anywhere on a collapsed drawer opens it. Only when the drawer is not
                // collapsed can a tap reach the button.
                if (llDrawerLayout.getPaddingTop() == minPaddingTop) {
                    autoScrollTo(maxPaddingTop);
                    return true;
                }else if (fastNoDisturbRect.contains((int) e.getX(), (int) e.getY())) {
                    return onClickFastBtn();
                }
                return super.onSingleTapConfirmed(e);
            }


            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                LogUtils.d("Action_","onScroll dy="+distanceY);
                // Closing applies only when the drawer is collapsed and no drag has moved it yet
                // in this gesture. Every other scroll drags the drawer.
                if (!isDragFastEvent &&llDrawerLayout.getPaddingTop() == minPaddingTop && distanceY > 0
                        && Math.tan(Math.toRadians(60)) <= Math.abs(1.0f * distanceY / distanceX)) {
                    dismiss();
                }else {
                    // Dragging down gives a negative distanceY and so more padding. Example: with
                    // min 140, max 200 and padding 140, a distanceY of -30 gives 170 and posts a
                    // delta of 30, while -80 gives 220, which is clamped to 200.
                    int newPaddingTop = (int) (llDrawerLayout.getPaddingTop()-distanceY);
                    if(newPaddingTop <= minPaddingTop) {
                        newPaddingTop = minPaddingTop;
                    }else if(newPaddingTop >= maxPaddingTop){
                        newPaddingTop = maxPaddingTop;
                    }
                    // Posts the change actually applied, which is 0 when the drawer is already
                    // pinned at a limit.
                    RxBus.getDefault().post(newPaddingTop - llDrawerLayout.getPaddingTop(), EVENT_DRAWER_HEIGHT_CHANGED);
                    if(newPaddingTop != llDrawerLayout.getPaddingTop()) {
                        isDragFastEvent = true;
                        LogUtils.d("Action_", "拖动滑块事件");
                    }
                    int oldWindowHeight = getWindow().getAttributes().height;
                    // Any padding above the collapsed value needs the taller window, so the
                    // opening drawer is not clipped.
                    int newWindowHeight = newPaddingTop > minPaddingTop ? maxWidowHeight : minWindowHeight;
                    if(oldWindowHeight != newWindowHeight) {
                        setWindowHeight(newWindowHeight);
                    }
                    llDrawerLayout.setPaddingRelative(llDrawerLayout.getPaddingLeft(),newPaddingTop,llDrawerLayout.getPaddingRight(),llDrawerLayout.getPaddingBottom());
                }
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

        });
        llDrawerLayout.setOnTouchListener((v, event) -> {
            // ACTION_UP ends the drag, so the dismiss check in onScroll applies again to the next
            // gesture.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                isDragFastEvent = false;
                LogUtils.d("ACTION_", "ACTION_UP");
                // Releasing between the two ends snaps the drawer to min or max by comparing
                // padding with (min + max) / 2. The UP event is still passed to the detector.
                if (llDrawerLayout.getPaddingTop() != minPaddingTop && llDrawerLayout.getPaddingTop() != maxPaddingTop) {
                    this.autoScrollTo(llDrawerLayout.getPaddingTop() < (maxPaddingTop+minPaddingTop) / 2 ? minPaddingTop : maxPaddingTop);
                    return gestureDetector.onTouchEvent(event);
                }

            }
            return gestureDetector.onTouchEvent(event);
        });

    }

    /**
     * Reads both beans from the extra bundle and refreshes the views; without that bundle nothing
     * changes. notifyBean is set only here, and updateUi, onClickPir and startAutoLiving all read
     * it, so this must run before the banner is used.
     */
    public void handlerIntent(Intent intent) {
        if (intent != null && intent.getBundleExtra("EXTRA_BUNDLE") != null) {
            Bundle bundle = intent.getBundleExtra("EXTRA_BUNDLE");
            notifyBean = bundle.getParcelable("KEY_NOTIFY_BEAN");
            recordBean = (RecordBean) bundle.getSerializable("RECORD_BEAN");
            updateUi();
        }
    }

    /**
     * 15分钟免打扰
     */
    private void setNotDisturb() {
        // Posts 15 * 60 = 900 on the do-not-disturb event, then the dismiss event, which closes
        // this dialog through its own subscription.
        RxBus.getDefault().post(15* 60,"EVENT_SET_NOT_DISTURB");
        RxBus.getDefault().post(new Object(), "EVENT_DISMISS_ACTIVITY_DIALOG");
    }

    private boolean onClickFastBtn() {
        // Once this preference is set, the quick button skips confirmation. Otherwise the
        // confirmation dialog applies do-not-disturb only from its right button. Either path
        // reports the tap as handled.
        boolean doFastNoDisturbEvent = SPUtils.getInstance(getContext()).getBoolean("key_not_show_fast_close_not_distrub", false);
        if (doFastNoDisturbEvent) {
            setNotDisturb();
            return true;
        }
        NotDisturb15MinDialog notDisturb15MinDialog = new NotDisturb15MinDialog(getContext());
        notDisturb15MinDialog.setOnRightClickListener((dialog, which) -> {
            setNotDisturb();
            dialog.dismiss();
        });
        notDisturb15MinDialog.show();
        return true;
    }


    private void autoScrollTo(int targetPaddingTop) {
        // Animates from the current padding to the target over ANIM_DURATION and posts each
        // frame's change, so subscribers can follow the drawer height.
        ValueAnimator animator = ObjectAnimator.ofInt(llDrawerLayout.getPaddingTop(),
                targetPaddingTop).setDuration(ANIM_DURATION);

        animator.addUpdateListener(animation -> {
            int newPaddingTop = (int) animation.getAnimatedValue();
            LogUtils.d(TAG, "newPaddingTop=" + newPaddingTop);
            RxBus.getDefault().post(newPaddingTop - llDrawerLayout.getPaddingTop(), EVENT_DRAWER_HEIGHT_CHANGED);
            llDrawerLayout.setPaddingRelative(llDrawerLayout.getPaddingLeft(), newPaddingTop, llDrawerLayout.getPaddingRight(), llDrawerLayout.getPaddingBottom());
            // The window grows to its open height on the first frame, before the drawer expands.
            // It shrinks to the collapsed height only on the last frame at the minimum, so the
            // drawer is never clipped mid-animation.
            if (newPaddingTop == minPaddingTop && animation.getAnimatedFraction() == 1f) {
                setWindowHeight(minWindowHeight);
            } else if (targetPaddingTop == maxPaddingTop && animation.getAnimatedFraction() == 0) {
                setWindowHeight(maxWidowHeight);
            }
        });
        animator.start();
    }

    @Override
    public void onBackPressed() {
        // Closes through the bus event, then forwards back to the top activity below any activity
        // dialog, so the back press still acts on the screen underneath.
        RxBus.getDefault().post(new Object(), "EVENT_DISMISS_ACTIVITY_DIALOG");
        Utils.getTopActivityExceptActivityDialog().onBackPressed();
    }

    /**
     * Set by the first tap and never cleared here, so each banner handles at most one tap.
     */
    boolean isClicked = false;

    /**
     * Does nothing when no suitable activity is on top.
     */
    private void startPlayerActivity(String videoEvent) {
        Activity activity = Utils.getTopActivityExceptActivityDialog();
        if(activity != null) {
            activity.startActivity(LibraryEventPlayActivity.buildPlayerIntent(getContext(), videoEvent));
        }
    }

    /**
     * Does nothing when no suitable activity is on top.
     */
    private void startPlayerActivity(RecordBean recordBean) {
        Activity activity = Utils.getTopActivityExceptActivityDialog();
        if(activity != null) {
            activity.startActivity(LibraryActivity.buildPlayerIntent(getContext(), recordBean));
        }
    }

    private void startAutoLiving(){
        JumpUtils.toMainWithoutRecreate(1001).pirClicked();
        // Needs notifyBean with a device, since it posts that device's serial number to start live
        // view.
        RxBus.getDefault().post(notifyBean.getDevice().getSerialNumber(), "EVENT_AUTO_LIVEING_BY_PIR");
    }

    public void updateUi() {
        // Resource value passed to postDelayed, so it is in milliseconds.
        int autoDismissTime = getContext().getResources().getInteger(R.integer.pir_auto_dismiss_time);
        llRoot.postDelayed(autoDismissRunnable,autoDismissTime);
        String content = notifyBean.getContent();
        if (!StringUtils.isEmpty(content)) {
            LogUtils.d(TAG, notifyBean.getContent());
            // Splits at the first '(': the text before it becomes the title and the rest,
            // parenthesis included, the subtitle. Example: "Motion(Door)" gives the title "Motion"
            // and the subtitle "(Door)".
            if(content.contains("(")) {
                try {
                    String title = content.substring(0, content.indexOf("("));
                    String cameraName = content.substring(title.length(), content.length());
                    tvTitle.setText(title);
                    tvSubTitle.setText(cameraName);
                }catch (Exception e){
                    tvTitle.setText(content);
                }
            }else {
                tvTitle.setText(content);
            }
        }
        // An empty text leaves the title unchanged and is reported with the whole bean, but the
        // rest of the banner is still filled.
        if (TextUtils.isEmpty(notifyBean.getContent())) {
            Bugsnag.notify(new Throwable("pir dialog title is empty, notify bean="+notifyBean.toString()));
        }
        tvCameraName.setText(notifyBean.getTitle());
        // The timestamp is multiplied by 1000 before formatting, turning seconds into
        // milliseconds.
        String timeContent = TimeUtils.formatHourMinuteSecondFriendly(notifyBean.getTimestamp() * 1000L);
        tvPirTime.setText(timeContent);

        // The bundled pir image serves both as the low-resolution placeholder and as the full
        // image when the bean has no URL.
        Uri resUri = new Uri.Builder().scheme("res").path(String.valueOf(R.mipmap.pir)).build();
        String url = notifyBean.getLibrary().getImageUrl();
        Uri thumbUri = TextUtils.isEmpty(url) ? resUri : Uri.parse(url);
        ivThumb.setVisibility(View.VISIBLE);
        ImageRequest defaultImageRequest = ImageRequestBuilder.newBuilderWithSource(thumbUri)
                .setProgressiveRenderingEnabled(true)
                .build();


        // Passing the current controller as the old one lets Fresco reuse it when updateUi runs
        // again.
        AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setLowResImageRequest(ImageRequest.fromUri(resUri))//设置展位图
                .setImageRequest(defaultImageRequest)
                .setAutoPlayAnimations(true)
                .setOldController(ivThumb.getController())
                .setTapToRetryEnabled(true)
                .setAutoPlayAnimations(true)
                .build();
        ivThumb.setController(draweeController);
    }


    private void onClickPir() {
        if (isClicked){
            return;
        }
        isClicked = true;
        // Type 1 fetches by library id and leaves the outcome to the notify-state observer. Type 2
        // tries a video event first, then a trace id, then live view. Other types do nothing,
        // though the tap is still used up.
        if (notifyBean.getMsgType() == 1) {
            viewModel.getSingleLibraryByLibraryId(notifyBean.getLibrary().getLibraryId(), new Bundle());
        } else if (notifyBean.getMsgType() == 2) {
            if(notifyBean.getVideoEvent() != null) {
                startPlayerActivity(notifyBean.getVideoEvent());
            }else if(notifyBean.getTraceId() != null){
                // A record already passed in the intent opens at once; otherwise the record fetched
                // by trace id is handled by the notify-state observer.
                if (recordBean != null) {
                    startPlayerActivity(recordBean);
                } else {
                    viewModel.getSingleLibraryByTraceId(notifyBean.getTraceId(),new Bundle());
                }
            }else {
                startAutoLiving();
                LogUtils.e(TAG, "handlerMsgAction error with  msgType=TYPE_PIR_SLICE and traceId=null, and start auto living");
            }

        }
    }


    @Override
    public void onGlobalLayout() {
        View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // Measured sizes are available here because this runs after the first layout pass.
        rlPirInfoHeight = rlPirInfo.getMeasuredHeight();
        // 抽屉收起时隐藏免打扰按钮的高度（含上边距）
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rlFastNoDisturbBtn.getLayoutParams();
        int fastNoDisturbBtnHeight = layoutParams.topMargin + rlFastNoDisturbBtn.getMeasuredHeight();
        // Example: an info height of 200 and a button of 48 with a top margin of 12 give min 140
        // and max 200. A decor of 500 measured with padding 200 then gives windows of 440 and 500.
        this.minPaddingTop = rlPirInfoHeight - fastNoDisturbBtnHeight;
        this.maxPaddingTop = rlPirInfoHeight;
        this.minWindowHeight = decorView.getMeasuredHeight() - llDrawerLayout.getPaddingTop() + minPaddingTop;
        this.maxWidowHeight = minWindowHeight + fastNoDisturbBtnHeight;

        // Starts collapsed, with padding and window shrunk together to the minimum.
        llDrawerLayout.setPaddingRelative(llDrawerLayout.getPaddingLeft(), minPaddingTop, llDrawerLayout.getPaddingRight(), llDrawerLayout.getPaddingBottom());
        setWindowHeight(minWindowHeight);
    }

    /**
     * Reapplies the window attributes with only the height changed.
     */
    private void setWindowHeight(int height) {
        Window window = getWindow();
        WindowManager.LayoutParams mLp = window.getAttributes();
        mLp.height = height;
        window.setAttributes(mLp);
    }

    @Override
    public void dismiss() {
        // Cancels the auto-dismiss, drops every bus subscription keyed to this dialog and detaches
        // the drawer listener before closing.
        llRoot.removeCallbacks(autoDismissRunnable);
        RxBus.getDefault().unregister(this);
        // Tells subscribers the banner is gone; this is posted even if the base dismiss then
        // throws.
        RxBus.getDefault().post(new Object(), EVENT_WINDOW_DISMISS);
        llDrawerLayout.setOnTouchListener(null);
        try {
            // Exceptions from the base dismiss are logged, not rethrown.
            super.dismiss();
        }catch (Exception e){
            LogUtils.e(TAG, e);
        }
    }

    @Override
    public boolean isFullDialog() {
        return true;
    }

    public int getCurrentHeight() {
        if (isShowing()) {
            // Maps padding onto window height: minPaddingTop gives minWindowHeight and
            // maxPaddingTop gives maxWidowHeight. When the banner is not showing, a fixed 130.3dp
            // is returned.
            return llDrawerLayout.getPaddingTop() - this.minPaddingTop + this.minWindowHeight;
        }
        return SizeUtils.dp2px(130.3f);
    }


    @Override
    protected void onStop() {
        // Clears the shared view model's state when the dialog stops.
        viewModel.onCleared();
        super.onStop();
    }
}
