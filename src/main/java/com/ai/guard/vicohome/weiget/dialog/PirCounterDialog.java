/*
 * Shows a full-width, non-modal banner at the top of the window with a count of additional events,
 * placed below a height passed in through an Intent. handlerIntent reads the count and height,
 * sets the window's y offset and fills the text through updateUi. While the banner is shown, RxBus
 * events move it down by a delta, animate it back to the top, or close it. dismiss unregisters
 * those subscriptions and runs only once. Touches go through a GestureDetector: a tap calls into
 * JumpUtils and a steep upward swipe closes the banner.
 */
package com.ai.guard.vicohome.weiget.dialog;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belvovia.common.ui.BaseDialog;
import com.belvovia.common.utils.LogUtils;
import com.belvovia.common.utils.SizeUtils;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.utils.JumpUtils;
import com.belvovia.common.utils.SelectorUtils;
import com.ai.guard.vicohome.utils.Utils;
import com.blankj.rxbus.RxBus;

public class PirCounterDialog extends BaseDialog implements View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener {
    public final static String TAG = "PirCounterDialog";
    public final static String EXTRA_MSG_COUNT = "extra_msg_count";
    public final static String EXTRA_PIR_DIALOG_HEIGHT = "extra_pir_dialog_height";

    private LinearLayout llRoot;
    private TextView tvMsgCount;

    private GestureDetector gestureDetector;

    private int pirDialogHeight;
    private int msgCount;

    private Runnable autoDismissRunnable = () -> dismiss();
    private boolean isFinishing = false;

    private static final long ANIM_DURATION = 200;

    public PirCounterDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.setBackground(SelectorUtils.getRectGraientDrawble(Color.TRANSPARENT, Color.TRANSPARENT, 0, SizeUtils.dp2px(8)));
        decorView.setPaddingRelative(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.horizontalMargin = 0.0f;
        params.verticalMargin = 0.0f;
        params.gravity = Gravity.TOP;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Uses whatever pirDialogHeight holds when init runs; handlerIntent later overwrites y
        // with that height plus 5dp.
        params.y = pirDialogHeight;
        window.setStatusBarColor(Color.WHITE);
        window.setNavigationBarColor(Color.WHITE);
        window.setAttributes(params);
        // Touches outside the banner pass to the windows behind it, and key focus stays with the
        // activity, so the screen underneath stays usable while the banner is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        );
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void initView() {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(@NonNull MotionEvent e) {
                // A confirmed single tap hands 1002 to JumpUtils.toMainWithoutRecreate and leaves
                // the dialog open.
                JumpUtils.toMainWithoutRecreate(1002);
                return true;
            }

            @Override
            public boolean onScroll(@NonNull MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, and tan(60°) is about 1.732, so
                // only upward strokes steeper than 60° close the banner. For example, dx=2 and
                // dy=5 give 2.5 and dismiss, while dx=4 and dy=5 give 1.25 and do not; dx=0
                // divides to Infinity and also dismisses.
                if (distanceY > 0f && Math.tan(Math.toRadians(60)) < Math.abs(1f * distanceY / distanceX)) {
                    dismiss();
                }
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onDown(@NonNull MotionEvent e) {
                // Claiming the down event lets the detector keep receiving the gesture, which the
                // tap and scroll callbacks depend on.
                return true;
            }
        });

        llRoot = findViewById(R.id.ll_root);
        tvMsgCount = findViewById(R.id.tv_msg_count);
    }

    @Override
    public void initListener() {
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this);

        RxBus.getDefault().subscribe(this, "EVENT_DRAWER_HEIGHT_CHANGED", new RxBus.Callback<Integer>() {
            @Override
            public void onEvent(Integer integer) {
                if (integer == null) {
                    return;
                }
                Window window = getWindow();
                if (window == null) {
                    return;
                }

                try {
                    WindowManager.LayoutParams params = window.getAttributes();
                    // The payload is a delta added to the current offset, so offsets add up across
                    // events: y=315 and +40 gives 355, and a later -40 returns it to 315.
                    params.y += integer;
                    getWindow().setAttributes(params);
                } catch (Exception e) {
                    LogUtils.d(TAG, e);
                }
            }
        });

        RxBus.getDefault().subscribe(this, "EVENT_WINDOW_DISMISS", new RxBus.Callback<Object>() {
            @Override
            public void onEvent(Object o) {
                LogUtils.d(TAG, "EVENT_WINDOW_DISMISS");

                Window window = getWindow();
                if (window == null) {
                    return;
                }

                // Slides the window from its current y offset to 0 over ANIM_DURATION, so it ends
                // flush with the top.
                ValueAnimator animator = ObjectAnimator.ofInt(window.getAttributes().y, 0);
                animator.setDuration(ANIM_DURATION).addUpdateListener(valueAnimator -> {
                    int value = (int) valueAnimator.getAnimatedValue();

                    // The window is fetched again on each frame because the dialog may be
                    // dismissed while the animation is still running.
                    Window window1 = getWindow();
                    if (window1 == null) {
                        return;
                    }

                    try {
                        WindowManager.LayoutParams params = window1.getAttributes();
                        params.y = value;
                        getWindow().setAttributes(params);
                    } catch (Exception e) {
                        LogUtils.d(TAG, e);
                    }
                });
                animator.start();
            }
        });

        RxBus.getDefault().subscribe(this, "EVENT_DISMISS_ACTIVITY_DIALOG", new RxBus.Callback<Object>() {
            @Override
            public void onEvent(Object o) {
                LogUtils.d(TAG, "EVENT_DISMISS_ACTIVITY_DIALOG");

                dismiss();
            }
        });
    }

    public void handlerIntent(@NonNull Intent data) {
        // A missing count defaults to 1 and a missing height to 0.
        msgCount = data.getIntExtra(EXTRA_MSG_COUNT, 1);
        pirDialogHeight = data.getIntExtra(EXTRA_PIR_DIALOG_HEIGHT, 0);
        try {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Leaves a 5dp gap below the given height; with height 300 and a density of 3, y
            // becomes 300 + 15 = 315.
            params.y = pirDialogHeight + SizeUtils.dp2px(5);
            getWindow().setAttributes(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateUi();
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // This dialog subscribes to this event, so posting it also dismisses the banner before the
        // back press is forwarded to the top activity.
        RxBus.getDefault().post(new Object(), "EVENT_DISMISS_ACTIVITY_DIALOG");
        Utils.getTopActivityExceptActivityDialog().onBackPressed();
    }

    public void updateUi() {
        tvMsgCount.setText(getContext().getString(R.string.more_event, String.valueOf(msgCount)));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    @Override
    public void onGlobalLayout() {
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void dismiss() {
        // Guards against running twice, for example when a swipe and a bus event both dismiss, so
        // unregistering and the base dismissal happen once.
        if (isFinishing) {
            return;
        }

        isFinishing = true;
        // Drops any pending autoDismissRunnable queued on llRoot so it cannot fire after
        // dismissal.
        llRoot.removeCallbacks(autoDismissRunnable);
        RxBus.getDefault().unregister(this);
        try {
            // Any exception from the base dismissal is logged and not propagated.
            super.dismiss();
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_pir_counter;
    }

    @Override
    public boolean isFullDialog() {
        return true;
    }
}
