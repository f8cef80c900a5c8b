/*
 * Abstract base for library screens that shows four action buttons, keeps one video player's state
 * across pause and resume, and can send an alarm for the device of the first record. The activity
 * itself is the click listener for all four buttons. bindListeners needs the views that initViews
 * finds. onPause stores what the player was doing, and onResume reads that value to choose how
 * playback restarts, so the two must change together. On back, full-screen playback is left first;
 * otherwise the current position goes back to the caller.
 */
package com.a4x.a4xlibrary.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.a4x.a4xlibrary.R;
import com.a4x.a4xlibrary.download.DownloadManager;
import com.a4x.a4xlibrary.download.DownloadHolderRegistry;
import com.a4x.a4xlibrary.model.response.RecordEventBean;
import com.a4x.a4xlibrary.videoview.VideoPlayer;
import com.belvovia.common.utils.Logger;
import com.belvovia.common.utils.NetworkUtil2;
import com.ai.addx.model.response.BaseResponse;
import com.ai.addxbase.mvvm.BaseToolBarActivity;
import com.ai.addxbase.PagePresenter;
import com.ai.addxbase.util.AppFuntionHelper;
import com.ai.addxbase.util.ToastUtils;
import com.ai.addxbase.view.dialog.CommonCornerDialog;
import com.ai.addxnet.ApiClient;
import com.ai.addxnet.NetworkObserver;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.util.List;

public abstract class BaseLibraryActivity extends BaseToolBarActivity implements View.OnClickListener {
    /**
     * Created in onCreate only if a subclass has not already set it.
     */
    PagePresenter presenter;
    String tag = "BaseLibraryActivity";
    DownloadManager downloadController;
    CommonCornerDialog loadingDialog;
    boolean isPendingUpdate;
    /**
     * Sent back to the caller under CURRENT_POSITION when the screen is left by back.
     */
    int currentPosition;
    /**
     * When true, handleBack puts no result intent.
     */
    boolean shouldSetResult;

    /**
     * The player that pause, resume and back handling act on; when it is null, nothing is paused
     * or restored.
     */
    VideoPlayer currentVideoPlayer;
    // 0: none, 1: preparing, 2: playing
    int pausedPlayState = 0;

    TextView shareView;
    TextView deleteView;
    TextView downloadView;
    TextView markView;
    /**
     * sendAlarm reads only the first entry, for its serial number.
     */
    List<RecordEventBean> recordEvents;

    /**
     * Carries a success flag and an untyped payload.
     */
    interface ResultCallback{
        void callback(boolean result, Object obj);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(presenter==null){
            presenter=new LibraryPresenter(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops downloads still running for this screen before the activity goes away.
        if(downloadController != null)
            downloadController.stopAndClear();
        DownloadHolderRegistry.getInstance().unbindHolder(this);
        // Releases every GSY player, not just currentVideoPlayer.
        GSYVideoManager.releaseAllVideos();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the loading dialog on pause so it does not stay open while the screen is in the
        // background.
        if(loadingDialog!=null){loadingDialog.dismiss();}
        if(currentVideoPlayer != null) {
            // Preparing is checked before playing, so a player in both states is stored as 1; any
            // other state is stored as 0.
            if(currentVideoPlayer.isPreparing()) {
                pausedPlayState = 1;
            }else if(GSYVideoManager.instance().isPlaying()) {
                pausedPlayState = 2;
            }else {
                pausedPlayState = 0;
            }
            currentVideoPlayer.videoPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback resumes only with a connection; without one, a toast is shown and the player
        // stays paused.
        if(NetworkUtil2.isConnected(this)) {
            if(currentVideoPlayer != null) {
                Logger.d(tag, "gallery===onResume=====Playing" );
                currentVideoPlayer.onVideoResume();
                // State 1 restarts loading through startPlayLogic; states 0 and 2 both go through
                // clickPlayBtn.
                if(pausedPlayState == 1)
                    currentVideoPlayer.startPlayLogic();
                else
                    currentVideoPlayer.clickPlayBtn();
            }
        }else{
            ToastUtils.showShort(R.string.failed_to_get_information_and_try);
        }
    }


    @Override
    protected void bindListeners() {
        downloadView.setOnClickListener(this);
        markView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        shareView.setOnClickListener(this);
    }

    @Override
    public String getToolBarTitle() {
        return null;
    }

    @Override
    protected boolean handleBack() {
        //退回时把播放位置回传进去
        Logger.d(tag, "gallery=========onBack====isFullState:"+ GSYVideoManager.isFullState(this)+"====isPlaying:"+GSYVideoManager.instance().isPlaying());
        // In full screen, back only leaves full screen and returns true, so the activity stays
        // open.
        if (GSYVideoManager.isFullState(this)) {
            if(currentVideoPlayer != null) {
                GSYVideoManager.backFromWindowFull(this);
            }else{
                Logger.d(tag, "gallery=========onBack===mCurrentVideoPlayer == null");
            }
            return true;
        }
        if(!shouldSetResult) {
            Intent intent = new Intent();
            intent.putExtra("CURRENT_POSITION", currentPosition);
            // -1 is Activity.RESULT_OK; returning false afterwards lets the base class carry out
            // the normal back.
            setResult(-1, intent);
        }

        return false;
    }

    @Override
    protected void initViews() {
        shareView = findViewById(R.id.tv_share);
        deleteView = findViewById(R.id.tv_delete);
        downloadView = findViewById(R.id.tv_download);
        markView = findViewById(R.id.tv_mark);

        // The home guard theme uses a white bar with dark button text.
        if(AppFuntionHelper.helper.isHomeGuard()){
            findViewById(R.id.cl_).setBackgroundColor(getResources().getColor(R.color.white));
            shareView.setTextColor(getResources().getColor(R.color.color_333333));
            deleteView.setTextColor(getResources().getColor(R.color.color_333333));
            downloadView.setTextColor(getResources().getColor(R.color.color_333333));
            markView.setTextColor(getResources().getColor(R.color.color_333333));
        }

    }

    /**
     * Null and empty lists are treated the same.
     */
    boolean isListEmpty(List list) {
        if(list == null || list.isEmpty())
            return true;
        return false;
    }

    /**
     * Button click handler; the clicked view is ignored.
     */
    public void onAlarmClick(final View view) {
        sendAlarm();
    }

    void sendAlarm() {
        // With no events there is no serial number, so no request is sent.
        if(isListEmpty(recordEvents))
            return;
        // Every outcome of the request closes loadingDialog: error, network exception, timeout and
        // response.
        ApiClient.getInstance().doAlarm(recordEvents.get(0).getSerialNumber(), new NetworkObserver<BaseResponse>(getContext(), false) {
            @Override
            public void doOnError(Throwable e) {
                super.doOnError(e);
                loadingDialog.dismiss();
                ToastUtils.showShort(R.string.sent_alarm_failed);
            }

            @Override
            public boolean onNetworkException() {
                super.onNetworkException();
                loadingDialog.dismiss();
                return true;
            }

            @Override
            public boolean onTimeOut() {
                super.onTimeOut();
                loadingDialog.dismiss();
                return true;
            }

            @Override
            public void doOnNext(BaseResponse alarmAllNescessaryDevicesResponse) {
                loadingDialog.dismiss();
                // A negative result code counts as failure; zero or more is shown as success.
                if (alarmAllNescessaryDevicesResponse.getResult() < 0) {
                    ToastUtils.showShort(R.string.sent_alarm_failed);
                    return;
                }
                ToastUtils.showShort(R.string.sent_alarm_successfully);
            }
        });

    }


}
