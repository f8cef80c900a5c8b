/*
 * Shows an incoming call alert as a full-width panel pinned to the top of the screen, filled from
 * a NotifyBean taken out of an Intent, with answer, reject and quick do-not-disturb buttons.
 * handlerIntent stores the bean, and updateUi fills the text and thumbnail and starts an
 * auto-dismiss timer. After the first layout pass, onGlobalLayout measures the views, sizes the
 * window and animates the drawer's top padding open. The dialog listens on RxBus for dismiss and
 * image-refresh events, and it posts events to stop playback and ringing, to report drawer height
 * changes and to set do-not-disturb. Every closing path ends in dismiss, which cancels the timer
 * and unregisters from RxBus.
 */
package com.ai.guard.vicohome.weiget.dialog;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belvovia.common.ui.BaseDialog;
import com.belvovia.common.utils.Logger;
import com.belvovia.common.utils.SharedPreferenceUtil;
import com.belvovia.common.utils.DensityUtils;
import com.belvovia.common.utils.StringUtils;
import com.belvovia.common.utils.ViewModelUtils;
import com.ai.addxvideo.addxvideoplay.addxplayer.doorbell.DoorbellHelper;
import com.ai.guard.vicohome.MyApp;
import com.ai.guard.vicohome.notification.NotifyBean;
import com.ai.guard.vicohome.notification.NotifyHandlerViewModel;
import com.ai.guard.vicohome.DialogManager;
import com.belvovia.common.utils.DrawableUtils;
import com.ai.guard.vicohome.utils.Utils;
import com.blankj.rxbus.RxBus;
import com.bugsnag.android.Bugsnag;
import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.utils.Log;
import com.uniview.app.smb.phone.uniarchlife.R;

import lib.image.transform.MagicPixTransform;
import lib.support.ext.event.DialogEventUtils;

public class PirCallDialog extends BaseDialog implements ViewTreeObserver.OnGlobalLayoutListener {
    private TextView titleView;
    private TextView cameraNameView;
    private ImageView thumbView;
    private ViewGroup drawerLayout;
    private RelativeLayout fastNoDisturbButton;
    private ViewGroup pirInfoLayout;
    private NotifyBean notifyBean;
    private LinearLayout rootLayout;
    private NotifyHandlerViewModel notifyViewModel;
    /**
     * Window height in the collapsed state, set once in onGlobalLayout; getCurrentHeight adds the
     * drawer's extra top padding to it.
     */
    private int drawerHeight;
    private int pirInfoHeight;
    /**
     * Drawer top padding at rest (pirInfoHeight minus the button's margin and height) and when
     * open (pirInfoHeight); the animation runs between the two.
     */
    private int collapsedPaddingTop;
    private int expandedPaddingTop;
    /**
     * drawerHeight plus the button's margin and height, which is what getCurrentHeight returns
     * once the padding reaches expandedPaddingTop.
     */
    private int drawerMaxHeight;
    /**
     * Auto-dismiss task that updateUi posts on rootLayout.
     */
    private Runnable dismissRunnable = () -> dismiss();
    /**
     * Set on the first answer tap, so repeated taps cannot open the doorbell screen twice.
     */
    boolean doorbellJumped = false;

    public PirCallDialog(@NonNull Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_pir_call;
    }

    @Override
    public boolean isFullDialog() {
        return true;
    }


    @Override
    public void initListener() {
        //添加全局布局监听器，以便在布局完成后进行相关操作
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this);
        // Both subscriptions are tagged with this dialog and are removed together by unregister in
        // dismiss.
        RxBus.getDefault().subscribe(this, "EVENT_DISMISS_ACTIVITY_DIALOG", new RxBus.Callback<Object>() {
            @Override
            public void onEvent(Object o) {
                Logger.d("PirCallDialog", "EVENT_DISMISS_ACTIVITY_DIALOG");
                // onBackPressed posts this same event, so it closes the dialog through this
                // callback.
                dismiss();
            }
        });
        RxBus.getDefault().subscribe(this, "event_refresh_call_image", new RxBus.Callback<NotifyBean>() {
            @Override
            public void onEvent(NotifyBean notifyBean) {
                com.tencent.mm.opensdk.utils.Log.i("PirCallDialog", notifyBean.getLibrary().getImageUrl());
                // Posting to thumbView runs the Glide load on the view's thread; the new URL comes
                // from the event's bean, but the transform flag still comes from the stored
                // notifyBean.
                thumbView.post(() -> loadThumbnail(notifyBean.getLibrary().getImageUrl()));
            }
        });
    }

    @Override
    public void initView() {
        //获取视图模型实例
        notifyViewModel = ViewModelUtils.getGlobal(MyApp.getInstance(), NotifyHandlerViewModel.class);

        // 获取各个视图元素
        titleView = findViewById(R.id.tv_title);
        cameraNameView = findViewById(R.id.tv_camera_name);
        thumbView = findViewById(R.id.iv_thumb);
        drawerLayout = findViewById(R.id.ll_drawer_layout);
        fastNoDisturbButton = findViewById(R.id.rl_fast_no_disturb_btn);
        pirInfoLayout = findViewById(R.id.rl_pir_info);
        rootLayout = findViewById(R.id.ll_root);

        // 获取接听和拒接的 ImageView
        ImageView answer = findViewById(R.id.answer);
        ImageView handUp = findViewById(R.id.handUp);

        // 设置一键免打扰按钮的点击事件监听器
        fastNoDisturbButton.setOnClickListener(v -> onFastNoDisturbClick());

        // 设置接听按钮的点击事件监听器
        answer.setOnClickListener(v -> {
            RxBus.getDefault().post("", "event_stop_all_player");
            RxBus.getDefault().post("", "EVENT_STOP_DOORBELL_VOICE");
            answerCall();
        });

        // 设置拒接按钮的点击事件监听器
        handUp.setOnClickListener(v -> {
            // Rejecting only stops the ring and closes the dialog, with no navigation.
            RxBus.getDefault().post("", "EVENT_STOP_DOORBELL_VOICE");
            dismiss();
        });

        // 发送事件通知其他地方 PIR 电话弹窗出现了
        DialogEventUtils.sendEvent(RxBus.getDefault(), "EVENT_DISMISS_BYCALLCOME");
    }


    /**
     * 接听电话的方法
     */
    private void answerCall() {
        // 隐藏其他相关的对话框
        DialogManager.helper.hideDialog();

        // 已经跳转过门铃界面，不再重复执行
        if (doorbellJumped) {
            // hideDialog runs before this check, so a repeated tap still hides the other dialogs
            // but does not jump again.
            return;
        }

        // 标记已经跳转过门铃界面
        doorbellJumped = true;

        // 关闭当前对话框
        dismiss();

        // 跳转到门铃界面
        DoorbellHelper.jumpDoorbellActivity(
                getContext(),
                notifyBean.getDevice().getSerialNumber(),
                true,
                true,
                notifyBean.getTimestamp(),
                ""
        );
    }

    /**
     * Closes this dialog through the dismiss event it subscribes to, then passes the back press to
     * the activity returned by Utils, so the back action also applies to the screen beneath.
     */
    @Override
    public void onBackPressed() {
        // 发送关闭所有Activity对话框的事件
        RxBus.getDefault().post(new Object(), "EVENT_DISMISS_ACTIVITY_DIALOG");
        // 获取除ActivityDialog以外的顶部Activity，并调用其onBackPressed方法
        Utils.getTopActivityExceptActivityDialog().onBackPressed();
    }


    /**
     * 处理一键免打扰按钮点击事件的方法
     */
    private void onFastNoDisturbClick() {
        // 从SharedPreferenceUtil获取是否不再显示一键关闭免打扰的提示信息
        boolean notShowTip = SharedPreferenceUtil.getInstance(getContext())
                .getBoolean("key_not_show_fast_close_not_distrub", false);

        // The preference defaults to false, so the NotDisturb15MinDialog confirmation is shown
        // until that key holds true.
        if (notShowTip) {
            // 如果不显示提示信息，则直接设置免打扰并关闭对话框
            setNotDisturbAndDismiss();
        } else {
            // 创建并显示免打扰对话框
            NotDisturb15MinDialog dialog = new NotDisturb15MinDialog(getContext());

            // 设置免打扰对话框的点击事件监听器
            dialog.setOnRightClickListener((dialog1, which) -> {
                // 设置免打扰并关闭对话框
                setNotDisturbAndDismiss();
                // Only the right-hand button sets do-not-disturb; the confirmation dialog closes
                // here, while closing this dialog is requested by setNotDisturbAndDismiss.
                dialog1.dismiss();
            });

            // 显示免打扰对话框
            dialog.show();
        }
    }


    @Override
    public void onGlobalLayout() {
        // Removing the listener makes the measuring and animation run once, on the first layout
        // pass, when the measured heights are available.
        View root = getWindow().getDecorView();

        // 取消全局布局监听器
        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        // 获取PIR信息布局的高度
        pirInfoHeight = pirInfoLayout.getMeasuredHeight();

        // 获取一键免打扰按钮布局的垂直边距和高度
        int fastNoDisturbButtonMarginTop = ((LinearLayout.LayoutParams) fastNoDisturbButton.getLayoutParams()).topMargin;
        // Space the button takes is its top margin plus its measured height. Example: with
        // pirInfoHeight 300, margin 20 and height 80 this is 100, giving collapsedPaddingTop 200
        // and expandedPaddingTop 300.
        int fastNoDisturbButtonHeight = fastNoDisturbButtonMarginTop + fastNoDisturbButton.getMeasuredHeight();

        // 计算PIR信息布局顶部距离一键免打扰按钮底部的距离
        collapsedPaddingTop = pirInfoHeight - fastNoDisturbButtonHeight;

        // 计算PIR信息布局本身的高度
        expandedPaddingTop = pirInfoHeight;

        // 计算弹出对话框的整体高度和最大高度
        drawerHeight = root.getMeasuredHeight() - drawerLayout.getPaddingTop() + collapsedPaddingTop;
        // Continuing the example with a decor height of 1000 and a drawer top padding of 50:
        // drawerHeight = 1000 - 50 + 200 = 1150, and drawerMaxHeight = 1250, the extra 100 being
        // room for the button.
        drawerMaxHeight = drawerHeight + fastNoDisturbButtonHeight;

        // The drawer starts collapsed, and the window is sized to drawerHeight before the
        // animation opens it.
        drawerLayout.setPaddingRelative(drawerLayout.getPaddingLeft(), collapsedPaddingTop,
                drawerLayout.getPaddingRight(), drawerLayout.getPaddingBottom());

        // 对话框整体高度
        setWindowHeight(drawerHeight);

        // Animates the top padding from collapsedPaddingTop to expandedPaddingTop over 200 ms.
        ValueAnimator animator = ObjectAnimator.ofInt(drawerLayout.getPaddingTop(), expandedPaddingTop).setDuration(200);
        int shrinkHeight = expandedPaddingTop;

        // Each frame posts the padding change since the previous frame, read before the new
        // padding is applied, so listeners can add up the values to follow the drawer height.
        animator.addUpdateListener(animation -> {
            int paddingTop = (int) animation.getAnimatedValue();
            Logger.d("PirCallDialog", DialogEventUtils.formatLogValue("newPaddingTop=", paddingTop));
            // 发送事件通知其他地方抽屉高度发生变化
            RxBus.getDefault().post(paddingTop - drawerLayout.getPaddingTop(), "EVENT_DRAWER_HEIGHT_CHANGED");
            // 设置抽屉布局的顶部内边距为当前动画的顶部内边距
            drawerLayout.setPaddingRelative(
                    drawerLayout.getPaddingLeft(),
                    paddingTop,
                    drawerLayout.getPaddingRight(),
                    drawerLayout.getPaddingBottom()
            );
            // On the first frame (fraction 0), shrinkHeight equals expandedPaddingTop, so the
            // window grows to drawerMaxHeight before the padding increases; the first branch
            // restores drawerHeight when a finished frame lands on collapsedPaddingTop.
            if (paddingTop == collapsedPaddingTop && animation.getAnimatedFraction() == 1.0f) {
                // 如果抽屉布局的顶部内边距等于缩小状态下的顶部内边距，并且动画完成了，则将对话框整体高度设置为缩小状态下的高度
                setWindowHeight(drawerHeight);
            } else if (shrinkHeight == expandedPaddingTop && animation.getAnimatedFraction() == 0.0f) {
                // 如果展开状态下的顶部内边距未变，并且动画刚开始，则将对话框整体高度设置为展开状态下的高度
                setWindowHeight(drawerMaxHeight);
            }
        });

        animator.start();
    }

    @Override
    protected void onStop() {
        // Clears the global NotifyHandlerViewModel each time the dialog stops, before the base
        // class handles onStop.
        notifyViewModel.onCleared();
        super.onStop();
    }

    @Override
    protected void initWindow() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        // A transparent background and zero decor padding let the layout fill the window up to its
        // edges.
        decorView.setBackground(DrawableUtils.getRectGraientDrawble(Color.TRANSPARENT,
                Color.TRANSPARENT, Color.TRANSPARENT, DensityUtils.dp2px(8)));
        decorView.setPaddingRelative(0, 0, 0, 0);


        WindowManager.LayoutParams lp = window.getAttributes();
        lp.horizontalMargin = 0;
        lp.verticalMargin = 0;
        // Pinned to the top at full width; the height stays wrap-content until onGlobalLayout sets
        // it in pixels.
        lp.gravity = Gravity.TOP;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setStatusBarColor(Color.WHITE);
        window.setNavigationBarColor(Color.WHITE);
        window.setAttributes(lp);
        // Not focusable and not touch modal, so key input and touches outside the window reach the
        // activity below while the alert is up; outside touches are still reported to this window.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        // No dimming, so the screen behind stays fully visible.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(false);
    }

    /**
     * 设置窗口的高度。
     *
     * @param height 要设置的高度
     */
    private void setWindowHeight(int height) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Only the height changes; the gravity, width and flags set in initWindow stay, because
        // the same attributes object is written back.
        params.height = height;
        window.setAttributes(params);
    }

    /**
     * 设置不打扰模式并关闭对话框。
     */
    private void setNotDisturbAndDismiss() {
        // Posts 900 as the event payload, then requests this dialog's closing through the dismiss
        // event instead of calling dismiss directly.
        RxBus.getDefault().post(900, "EVENT_SET_NOT_DISTURB");
        DialogEventUtils.sendEvent(RxBus.getDefault(), "EVENT_DISMISS_ACTIVITY_DIALOG");
    }

    /**
     * 获取当前对话框的高度。
     *
     * @return 当前对话框的高度
     */
    public int getCurrentHeight() {
        // While showing, the height is drawerHeight plus how far the padding has opened; at full
        // expansion this equals drawerMaxHeight (1150 + 300 - 200 = 1250 in the onGlobalLayout
        // example). When not showing, a fixed 130.3 dp is returned.
        if (isShowing()) {
            return drawerLayout.getPaddingTop() - collapsedPaddingTop + drawerHeight;
        }
        return DensityUtils.dp2px(130.3f);
    }

    /**
     * 处理意图数据的方法。
     *
     * @param intent 要处理的意图
     */
    public void handlerIntent(Intent intent) {
        // A null intent or a missing EXTRA_BUNDLE leaves notifyBean and the views unchanged.
        if (intent != null) {
            // 获取Intent中的Bundle数据
            Bundle extras = intent.getBundleExtra("EXTRA_BUNDLE");
            if (extras != null) {
                // 从Bundle中获取PIR呼叫通知的NotifyBean对象
                notifyBean = extras.getParcelable("KEY_NOTIFY_BEAN");
                // 根据NotifyBean对象更新UI
                updateUi();
            }
        }
    }


    /**
     * 释放资源并在监听器中执行额外的清理操作。
     */
    @Override
    public void dismiss() {
        // The timer and all RxBus subscriptions are cancelled first, so a pending timer or event
        // cannot call dismiss again after the window is gone.
        rootLayout.removeCallbacks(dismissRunnable);
        RxBus.getDefault().unregister(this);
        DialogEventUtils.sendEvent(RxBus.getDefault(), "EVENT_WINDOW_DISMISS");
        drawerLayout.setOnTouchListener(null);
        // Exceptions from the base dismiss are logged instead of thrown, since dismiss can be
        // reached from the timer, the buttons and several events.
        try {
            super.dismiss();
        } catch (Exception e) {
            Logger.e("PirCallDialog", e);
        }
    }

    /**
     * 更新UI界面的方法。
     */
    public void updateUi() {
        // The delay is in milliseconds. Every call replaces the pending timer, and removeCallbacks
        // in dismiss() cancels it because the runnable instance is shared.
        int time = getContext().getResources().getInteger(R.integer.pir_call_auto_dismiss_time);
        rootLayout.removeCallbacks(dismissRunnable);
        rootLayout.postDelayed(dismissRunnable, time);

        // notifyBean must already be set, because updateUi reads it without a null check; empty
        // content keeps the layout's title and is reported to Bugsnag below.
        String title = notifyBean.getContent();
        if (!StringUtils.isEmpty(title)) {
            // 设置标题文本
            titleView.setText(title);
        }

        // 如果标题为空，则上报异常
        if (TextUtils.isEmpty(notifyBean.getContent())) {
            Bugsnag.notify(new Throwable(DialogEventUtils.formatMessage("pir dialog title is empty, notify bean=")
                    .append(notifyBean.toString()).toString()));
        }

        // 设置摄像头名称
        cameraNameView.setText(notifyBean.getTitle());
        Log.i("PirCallDialog", notifyBean.getLibrary().getImageUrl() + "!");
        // 加载缩略图
        loadThumbnail(notifyBean.getLibrary().getImageUrl());
    }

    /**
     * 加载缩略图的方法。
     *
     * @param imageUrl 缩略图的URL地址
     */
    private void loadThumbnail(String imageUrl) {
        // 显示缩略图视图
        thumbView.setVisibility(View.VISIBLE);
        // 使用Glide加载图片并应用自定义转换
        Glide.with(getContext())
                .load(imageUrl)
                .transform(new MagicPixTransform(notifyBean.isSupportMagicPix()))
                .placeholder(R.mipmap.pir_doorbell)
                .into(thumbView);
    }

}
