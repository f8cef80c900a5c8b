/*
 * Routes incoming push messages, already parsed into NotifyBean, to an in-app dialog or a system
 * notification, based on message type and on whether the app is in the foreground. For motion
 * messages (types 1 and 2) in the background, the thumbnail is downloaded on an IO thread. A
 * Message then carries it to a private HandlerThread, which posts a big-picture notification and a
 * shared summary. In the foreground, the library record is fetched by library id or trace id, or
 * an existing video event is reused, and a PIR dialog fragment is shown or stacked on the main
 * thread. The singleton's shared state is the enablePir gate and msgCount, which numbers stacked
 * messages until resetMsgCount is called.
 */
package com.ai.guard.vicohome.notification;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.belvovia.common.rxjava.BaseSubscriber;
import com.belvovia.common.utils.BitmapUtils;
import com.belvovia.common.utils.LogUtils;
import com.belvovia.common.utils.StringUtils;
import com.ai.addx.model.RecordBean;
import com.ai.addx.model.request.LibraryIdEntry;
import com.ai.addx.model.request.ReportPushEntry;
import com.ai.addx.model.request.TraceIdEntry;
import com.ai.addx.model.response.SingleLibraryResponse;
import com.ai.addxbase.AccountManager;
import com.ai.addxbase.helper.SharePreManager;
import com.ai.addxbase.mvvm.RetryWithDelay;
import com.ai.addxbind.devicebind.ui.AddDevice1Activity;
import com.ai.addxbind.devicebind.ui.AddDeviceQRCodeActivity;
import com.ai.addxbind.devicebind.ui.BindCameraActivity;
import com.ai.addxbind.devicebind.ui.BindCameraNextActivity;
import com.ai.addxbind.devicebind.ui.BindDeviceCourseActivity;
import com.ai.addxbind.devicebind.ui.BindNetworkActivity;
import com.ai.addxbind.devicebind.ui.ChooseWifiActivity;
import com.ai.addxbind.devicebind.ui.ConnResultActivity;
import com.ai.addxbind.devicebind.ui.OtherErrorActivity;
import com.ai.addxbind.devicebind.ui.ScanQrCodeOtherActivity;
import com.ai.addxbind.devicebind.ui.SetDeviceNameActivity;
import com.ai.addxnet.ApiClient;
import com.ai.addxnet.HttpSubscriber;
import com.ai.addxsettings.utils.PushHandlerUtils;
import com.ai.addxvideo.track.other.TrackManager;
import com.ai.guard.vicohome.MyApp;
import com.ai.guard.vicohome.modules.mine.account.RegisterActivity;
import com.ai.guard.vicohome.utils.AppUtils;
import com.ai.guard.vicohome.utils.NotificationUtil;
import com.ai.guard.vicohome.utils.Utils;
import com.ai.guard.vicohome.weiget.dialog.LowBatterWarningDialog;
import com.ai.guard.vicohome.weiget.dialog.PirCounterDialog;
import com.ai.guard.vicohome.weiget.dialog.PirCounterDialogFragment;
import com.ai.guard.vicohome.weiget.dialog.PirDialog;
import com.ai.guard.vicohome.weiget.dialog.PirDialogFragment;
import com.ai.guard.vicohome.weiget.dialog.ShareRequestResultDialog;
import com.blankj.rxbus.RxBus;

import java.util.Random;

import rx.Observable;
import rx.schedulers.Schedulers;

public class MsgHandlerJava {
    public static String TAG = "MsgHandlerJava";
    private Handler mHandler;
    /**
     * Started in init; its looper backs mHandler, so notifications are built off the main thread.
     */
    HandlerThread handlerThread = new HandlerThread("MsgHandlerThread");
    /**
     * Pre-incremented for each counter-dialog intent, so after a reset the first counter shows 1.
     */
    private int msgCount;
    /**
     * Evaluated once when the class is first used, so MyApp.getInstance() must already return the
     * application by then.
     */
    public static String notifyChannelId= NotificationUtil.createNotificationChannel(MyApp.getInstance());
    private boolean isSwitch=true;
    /**
     * Checked on the main thread just before a foreground PIR dialog is shown; when false, the
     * dialog is dropped, but background notifications are unaffected.
     */
    private boolean enablePir=true;

    /**
     * Activities on which PIR dialogs are suppressed, matched by exact class name, so a subclass
     * of one of these pages is not blocked.
     */
    static final String[] PIR_DISABLE_PAGE = {RegisterActivity.class.getName(),AddDevice1Activity.class.getName(),
            AddDeviceQRCodeActivity.class.getName(), ChooseWifiActivity.class.getName(),
            ConnResultActivity.class.getName(), SetDeviceNameActivity.class.getName(),
            OtherErrorActivity.class.getName(),ScanQrCodeOtherActivity.class.getName(),
            BindDeviceCourseActivity.class.getName(),BindCameraActivity.class.getName(),
            BindCameraNextActivity.class.getName(),BindNetworkActivity.class.getName()};

    public void setEnablePir(boolean enablePir) {
        this.enablePir = enablePir;
    }

    /**
     * Values for Message.what that tell the mHandler callback which stage finished.
     */
    interface State {
         int THUMBNAIL_GET =0;
         int LIBRARY_GET =1;
    }
    private MsgHandlerJava() {
        init();
    }

    private static MsgHandlerJava INSTANCE;

    /**
     * Lazily creates the single instance; the first call also starts the handler thread and reads
     * the notify switch from preferences.
     */
    public static MsgHandlerJava getInstance() {
        if (INSTANCE == null) {
            synchronized (MsgHandlerJava.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MsgHandlerJava();
                }
            }
        }
        return INSTANCE;
    }

    private void init() {
        handlerThread.start();
        // Runs on the HandlerThread; both branches read the NotifyBean from the same bundle key
        // that showPirNotification and showPirDialog use.
        mHandler = new Handler(handlerThread.getLooper(), message -> {
            Bundle data = message.getData();
            NotifyBean notifyBean = data.getParcelable("KEY_NOTIFY_BEAN");
            switch (message.what) {
                case State.LIBRARY_GET:
                    if(notifyBean==null){
                        break;
                    }
                    // Present only when the server lookup returned a result of 0 or more; when
                    // present, its image URL overwrites the bean's library URL before the dialog
                    // is built.
                    RecordBean serializable = (RecordBean) data.getSerializable("RECORD_BEAN");
                    if (serializable!=null) {
                        notifyBean.getLibrary().setImageUrl(serializable.getImageUrl());
                    }
                    // The video event is taken from the bean itself, not from the VIDEO_EVENT
                    // extra that showPirDialog may have added.
                    onGetLibrary(notifyBean, serializable,notifyBean.getVideoEvent());
                    break;
                case State.THUMBNAIL_GET:
                    if (notifyBean!=null) {
                        // EXTRA_BITMAP is absent when the bean had no image URL or the download
                        // failed, so the notification is then built with a null bitmap.
                        onThumbnailGetComplete(notifyBean, data.getParcelable("EXTRA_BITMAP"));
                    }
                    break;
            }
            return false;
        });
        isSwitch= SharePreManager.getInstance(MyApp.getInstance().getApplicationContext()).getNotifySwitch();
    }

    /**
     * The event is reported before the login check, so messages are reported even when logged out,
     * and unknown types are reported before they throw.
     */
    public void handlerMsg(NotifyBean bean) throws Throwable {
        reportEvent(bean);
        if (!AccountManager.getInstance().isLogin()) {//未登录
            return;
        }
        switch (bean.getMsgType()){
            case 1:
            case 2: {
                handlerPirMsg(bean);
                break;
            }
            case 401:
            case 402: {
                handlerVipMsg(bean);
                break;
            }
            case 301:{
                handlerLowBatterMsg(bean);
                break;
            }
            case 102:{
                handlerShareRequestResultMsg(bean);
                break;
            }
            case 101:{
                handlerShareRequestMsg(bean);
                break;
            }
            default: {
                // Callers must catch this; the text carries both pushType and msgType so the
                // unknown message can be identified in logs.
                throw new Throwable(String.format("unknow msg type ,pushType=%s,msgType=%d", bean.getPushType(), bean.getMsgType()));
            }
        }
    }

    private void handlerLowBatterMsg(NotifyBean bean) {
        if (AppUtils.isAppForeground()) {
            LowBatterWarningDialog.showWarningDialog(bean.getTitle(),bean.getContent());
        } else {
            showSimpleNotification(bean.getTitle(),bean.getContent(),bean.getChannelId(), MyApp.getInstance());
        }
    }

    private void handlerShareRequestResultMsg(NotifyBean bean) {
        if (AppUtils.isAppForeground()) {
            // Assumes type 102 messages always carry shareInfo and device; the dialog shows the
            // admin's name, the admin's email and the device name.
            ShareRequestResultDialog.show(bean.getShareInfo().getAdminName(),
                    bean.getShareInfo().getAdminEmail(),
                    bean.getDevice().getDeviceName());
        } else {
            showSimpleNotification(bean.getTitle(),bean.getContent(),bean.getChannelId(), MyApp.getInstance());
        }
    }

    private void handlerShareRequestMsg(NotifyBean bean) {
        if (AppUtils.isAppForeground()) {
            // In the foreground, all pending share requests are fetched for the top activity
            // instead of showing this single message.
            PushHandlerUtils.getAllShareRequest(Utils.getTopActivity());
        } else {
            showSimpleNotification(bean.getTitle(),bean.getContent(),bean.getChannelId(), MyApp.getInstance());
        }
    }

    private void handlerVipMsg(NotifyBean bean) {
        if (AppUtils.isAppForeground()) {
            // In the foreground, the message content is not shown; subscribers to
            // REFRESH_DEVICE_LIST reload the device list.
            RxBus.getDefault().post(new Object(), "REFRESH_DEVICE_LIST");
        } else {
            showSimpleNotification(bean.getTitle(),bean.getContent(),bean.getChannelId(), MyApp.getInstance());
        }
    }
    private void handlerAlexaMsg(NotifyBean bean) {
        AppUtils.isAppForeground();
    }

    private void showSimpleNotification(String title,String content,String channelId, Context context){
        // A random id gives each simple notification its own entry rather than replacing the
        // previous one.
        int tag=new Random().nextInt();
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // Every simple-notification message type is built with the low-battery builder, using the
        // title, content and channel from the bean.
        Notification notification=NotificationUtil
                .generateLowBatteryNotification(context,title,content,channelId);
        notificationManagerCompat.notify(tag,notification);
    }
    private void handlerPirMsg(NotifyBean bean) {
        if (AppUtils.isAppForeground()) {
            showPirDialog(bean);
        } else {
            showPirNotification(bean);
        }
    }

    /**
     * Without an image URL, the message goes straight to the handler thread. Otherwise the
     * download is retried once after 1000 ms, and both success and final error post the message,
     * so a notification appears either way.
     */
    private void showPirNotification(NotifyBean bean) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_NOTIFY_BEAN", bean);
        Message message = new Message();
        message.what = State.THUMBNAIL_GET;
        message.setData(bundle);
        if (bean.getLibrary().getImageUrl()==null) {
            mHandler.sendMessage(message);
            return;
        }
        BitmapUtils.getBitmapByUrl(bean.getLibrary().getImageUrl()).subscribeOn(Schedulers.io())
                .retryWhen(new RetryWithDelay(1, 1000))
                .subscribe(new BaseSubscriber<Bitmap>() {
                    @Override
                    public void doOnError(Throwable e) {
                        e.printStackTrace();
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void doOnNext(Bitmap bitmap) {
                        // The bitmap is added to the bundle that is already attached to the
                        // message, before the message is sent.
                        bundle.putParcelable("EXTRA_BITMAP", bitmap);
                        mHandler.sendMessage(message);
                    }
                });
    }

    /**
     * With type 1, the record is looked up by library id. With type 2 and a non-empty video event,
     * the network is skipped and the message is sent at once. With type 2 otherwise, the lookup
     * uses the trace id. Any other type leaves the observable null, and nothing happens.
     */
    private void showPirDialog(NotifyBean bean) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_NOTIFY_BEAN", bean);
        Message message = new Message();
        message.what = State.LIBRARY_GET;
        message.setData(bundle);
        Observable<SingleLibraryResponse> observable=null;
        if (bean.getMsgType()==1) {
            LibraryIdEntry entry = new LibraryIdEntry(bean.getLibrary().getLibraryId());
            observable = ApiClient.getInstance().getLibraryByLibraryId(entry);
        } else if (bean.getMsgType()==2){
            if (!StringUtils.isEmpty(bean.getVideoEvent())) {
                bundle.putSerializable("VIDEO_EVENT",bean.getVideoEvent());
                mHandler.sendMessage(message);
                return;
            }
            TraceIdEntry entry = new TraceIdEntry(bean.getTraceId());
            observable = ApiClient.getInstance().getLibraryByTraceId(entry);
        }
        if (observable==null){
            return;
        }
        observable.subscribeOn(Schedulers.io())
                .subscribe(new HttpSubscriber<SingleLibraryResponse>() {
                    @Override
                    public void doOnNext(SingleLibraryResponse singleLibraryResponse) {
                        // A negative result still sends the message, so the dialog is shown with
                        // the bean's own data and no RECORD_BEAN.
                        if (singleLibraryResponse.getResult() >= 0) {
                            bundle.putSerializable("RECORD_BEAN", singleLibraryResponse.getData());
                        }
                        mHandler.sendMessage(message);
                    }

                    // On a network error no message is sent, so no dialog appears for this push.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Builds a receipt report from the message ids, the type, the timestamp and the device model,
     * and hands it to the backend tracker.
     */
    private void reportEvent(NotifyBean bean) {
        ReportPushEntry entry=new ReportPushEntry();
        entry.setMsgId(bean.getMsgId());
        entry.setMsgType(bean.getMsgType());
        entry.setPushType(bean.getPushType());
        entry.setPhoneModel(Build.MODEL);
        entry.setTimestamp(bean.getTimestamp());
        entry.setTraceId(bean.getTraceId());
        entry.setVideoEvent(bean.getVideoEvent());
        TrackManager.getBackEndTrackManager().reportReceiver(entry);
    }

    private void onThumbnailGetComplete(NotifyBean bean, Bitmap bitmap) {
        LogUtils.d(TAG, "bitmap == null :"+(bitmap == null));
        Application application = MyApp.getInstance();
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(application);
        Notification notification = NotificationUtil
                .generateBigPictureStyleNotification(application, bean, bitmap);
        // The bean's notification id is used, so a later push with the same id replaces this
        // entry.
        notificationManagerCompat.notify(bean.getNotificationId(), notification);
        // A fixed id keeps a single summary notification that every PIR notification refreshes.
        notificationManagerCompat.notify(10241024, NotificationUtil.createSummaryNotification(application,bean.getChannelId()));
    }
    public void resetMsgCount(){
        msgCount=0;
    }

    /**
     * Fragment and activity work is posted to the main looper. It bails out if PIR is disabled,
     * the top activity is landscape, a bind or register page is showing, the activity is not a
     * FragmentActivity, or it is finishing or destroyed. Otherwise it updates an existing counter
     * dialog, or adds one over a shown PIR dialog, or adds a new PIR dialog.
     */
    private void onGetLibrary(NotifyBean notifyBean, RecordBean recordBean, String videoEvent) {
            new Handler(MyApp.getInstance().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!enablePir) {
                        LogUtils.d(TAG, "enablePir=false,ignore msg");
                        return;
                    }

                    Activity topActivity = Utils.getTopActivityExceptActivityDialog();
                    if (topActivity !=null) {
                        boolean horizontal = topActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                        if (horizontal) {
                            LogUtils.d(TAG, "topActivity is Horizontal ,ignore msg");
                            return;
                        }

                        if (shouldBlockBindNotify(topActivity)) {
                            LogUtils.d(TAG, "shouldBlockBindNotify=true,ignore msg");
                            return;
                        }
                    }
                    // A null top activity also fails this instanceof test, so the null case ends
                    // here.
                    if (!(topActivity instanceof FragmentActivity)) {
                        LogUtils.d(TAG, "top Activity is not fragmentActivity");
                        return;
                    }

                    if (!checkCanShowDialog(topActivity)) {
                        LogUtils.d(TAG, "can not show dialog in topActivity");
                        return;
                    }

                    FragmentActivity topFuncActivity = (FragmentActivity) topActivity;
                    PirDialogFragment pirDialogFragment = (PirDialogFragment) topFuncActivity
                            .getSupportFragmentManager().findFragmentByTag("PirDialogFragment");
                    PirCounterDialogFragment pirCounterDialogFragment = (PirCounterDialogFragment) topFuncActivity
                            .getSupportFragmentManager().findFragmentByTag("PirCounterDialogFragment");
                    boolean pirDialogShow = false;
                    boolean pirCounterDialogShow = false;
                    if (pirDialogFragment != null && pirDialogFragment.isAdded()) {
                        pirDialogShow = true;
                    }

                    if (pirCounterDialogFragment != null && pirCounterDialogFragment.isAdded()) {
                        pirCounterDialogShow = true;
                    }
                    LogUtils.d(TAG, "pirDialog is show=" + pirDialogShow + ", pirCounterDialog show=" + pirCounterDialogShow);
                    // Example: the first message adds a PirDialogFragment. The second, with the
                    // dialog showing, adds a counter dialog carrying count 1 if msgCount was 0. A
                    // third, with the counter showing, updates that counter to count 2.
                    if (pirCounterDialogShow) {
                        pirCounterDialogFragment.handlerIntent(buildPirCounterIntent(topActivity, pirDialogShow, pirDialogFragment));
                    } else if (pirDialogShow) {
                        FragmentManager fragmentManager = topFuncActivity.getSupportFragmentManager();
                        PirCounterDialogFragment counterDialogFragment = new PirCounterDialogFragment();
                        counterDialogFragment.handlerIntent(buildPirCounterIntent(topActivity, pirDialogShow, pirDialogFragment));
                        // commitAllowingStateLoss lets the fragment be added even after the
                        // activity saved its state, instead of throwing IllegalStateException.
                        fragmentManager.beginTransaction().add(counterDialogFragment, "PirCounterDialogFragment").commitAllowingStateLoss();
                    } else {
                        FragmentManager fragmentManager = topFuncActivity.getSupportFragmentManager();
                        PirDialogFragment pirDialogTmpFragment = new PirDialogFragment();
                        // The intent bundles the bean, the record and the video event under the
                        // same keys the handler callback used, for PirDialogFragment to read.
                        Intent dialogIntent = new Intent(topActivity, PirDialog.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("KEY_NOTIFY_BEAN", notifyBean);
                        bundle.putSerializable("RECORD_BEAN", recordBean);
                        bundle.putSerializable("VIDEO_EVENT", videoEvent);
                        dialogIntent.putExtra("EXTRA_BUNDLE", bundle);
                        pirDialogTmpFragment.handlerIntent(dialogIntent);
                        fragmentManager.beginTransaction().add(pirDialogTmpFragment, "PirDialogFragment").commitAllowingStateLoss();
                    }
                }
            });
    }

    /**
     * The PIR dialog's current height is passed only when that dialog is showing, and every call
     * increments msgCount.
     */
    private Intent buildPirCounterIntent(Activity topActivity, boolean pirDialogShow, PirDialogFragment pirDialogFragment) {
        Intent pirCounterTmpIntent = new Intent(topActivity, PirCounterDialog.class);
        if (pirDialogShow) {
            pirCounterTmpIntent.putExtra("extra_pir_dialog_height", pirDialogFragment.getCurrentDialogHeight());
        }
        pirCounterTmpIntent.putExtra("extra_msg_count", ++msgCount);
        return pirCounterTmpIntent;
    }

    public static boolean shouldBlockBindNotify(Activity topActivity){
        for (String pageName:PIR_DISABLE_PAGE){
            if (pageName.equals(topActivity.getClass().getName())) {
                return true;
            }
        }
        return  false;
    }

    /**
     * A null, finishing or destroyed activity cannot host the dialog fragment.
     */
    public boolean checkCanShowDialog(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

}
