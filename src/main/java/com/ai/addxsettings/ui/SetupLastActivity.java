/*
 * Second setup-guide screen: it shows a live preview of the device and checks the device's own
 * Wi-Fi strength. The device bean comes in through the "DEVICE_BEAN" extra; the player starts 400
 * ms after init, and polling starts 2 s after init. Polling asks the server for the device every 5
 * seconds and turns each signal value into an icon, a hint and a two-colour tip line. The button
 * goes back to SetupActivity. The last network name and signal strength are sent to tracking when
 * the screen is destroyed.
 */
package com.ai.addxsettings.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvovia.common.rxjava.BaseSubscriber;
import com.belvovia.common.utils.LogUtils;
import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.request.SerialNoEntry;
import com.ai.addx.model.response.GetSingleDeviceResponse;
import com.ai.addxbase.mvvm.BaseToolBarActivity;
import com.ai.addxbase.util.ToastUtils;
import com.ai.addxnet.ApiClient;
import com.ai.addxsettings.R;
import com.ai.addxvideo.addxvideoplay.NoControlAddxVideoView;
import com.ai.addxvideo.addxvideoplay.SimpleAddxViewCallBack;
import com.ai.addxvideo.track.AddxTrack;
import com.ai.addxvideo.track.videoReverse.VideoReverseTrackManager;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SetupLastActivity extends BaseToolBarActivity {

    /**
     * Tip line built by setWifiTipText: a fixed title followed by the signal verdict.
     */
    private TextView mWifiTip;
    private TextView mWifiRet;
    private ImageView mWifiRetIcon;
    private DeviceBean mDeviceBean;
    private NoControlAddxVideoView mNoControlAddxVideoView;
    private Button setupLastBtn;
    /**
     * Only the newest polling chain is kept here; an error starts a new chain and overwrites this
     * field.
     */
    private Subscription mGetWifiSubscription;


    /**
     * Last strength the device reported; stays -1 and "" if no successful response ever arrives,
     * and those are what onDestroy tracks.
     */
    private int signalStrength = -1;
    private String networkName = "";
    /**
     * True after any successful poll; lets the no-network toast show only when the state goes from
     * reachable to failing, not on every failed retry.
     */
    private Boolean networkAble = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setup_desc_step_last;
    }

    @Override
    public String getToolBarTitle() {
        return getString(R.string.installation_guide);
    }

    @Override
    protected void initView() {
        super.initView();
        mWifiTip = findViewById(R.id.wifi_tip);
        // Until the first poll answers, the tip shows the "no signal" text.
        setWifiTipText(getString(R.string.check_wifi_2),getString(R.string.check_wifi_2)+getString(R.string.no_wifi_signal),Color.parseColor("#ffffff"));
        mWifiRet = findViewById(R.id.wifi_ret);
        mWifiRetIcon = findViewById(R.id.wifi_ret_icon);
        mNoControlAddxVideoView = findViewById(R.id.setup_desc_live);

        setupLastBtn = findViewById(R.id.setup_last_btn);
        setupLastBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SetupActivity.class);
                intent.putExtra("DEVICE_BEAN", mDeviceBean);
                // If SetupActivity is already in the task, this brings it to the front and closes
                // the guide screens above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(
                        intent);
            }
        });
        setWifiRetIcon();
        // Must be read before initPlayer and the delayed poll, which both use the serial number;
        // the click listener reads it only when clicked.
        mDeviceBean = (DeviceBean) getIntent().getSerializableExtra("DEVICE_BEAN");
        initPlayer();
        mBaseMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toRequestWifiSignal(0);
            }
        }, 2000);
    }

    // Polls the device every 5 seconds for its Wi-Fi signal; restarts polling after an error
    private void toRequestWifiSignal(long startTimes) {
        // Built once; every interval tick flat-maps to this same request observable.
        Observable<GetSingleDeviceResponse> wifiObservable = ApiClient.getInstance().getSingleDevice(new SerialNoEntry(mDeviceBean.getSerialNumber()));
        // The first tick waits startTimes seconds, then one comes every 5 s.
        mGetWifiSubscription = Observable.interval(startTimes, 5, TimeUnit.SECONDS)
                .take(Integer.MAX_VALUE)
                .flatMap(aLong -> wifiObservable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<GetSingleDeviceResponse>() {
                    @Override
                    public void doOnError(Throwable e) {
                        LogUtils.d(TAG, "toRequestWifiSignal====onError");
                        if(networkAble){
                            ToastUtils.showShort(R.string.phone_no_net);
                        }
                        networkAble = false;
                        mBaseMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                setWifiRetIcon();
                                setWifiTipText(getString(R.string.check_wifi_2),getString(R.string.check_wifi_2)+getString(R.string.no_wifi_signal),Color.parseColor("#ffffff"));
                            }
                        });
                        // In Rx an error ends the interval chain, so polling goes on only because
                        // it is restarted here, with a 5 s initial wait to avoid an instant retry.
                        toRequestWifiSignal(5);
                    }

                    @Override
                    public void doOnNext(GetSingleDeviceResponse getSingleDeviceResponse) {
                        LogUtils.d(TAG, "toRequestWifiSignal====doOnNext");
                        networkAble = true;
                        mBaseMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A negative result is treated as "no signal" and leaves the
                                // stored strength and name unchanged.
                                if (getSingleDeviceResponse.getResult() < 0) {
                                    setWifiRetIcon();
                                    setWifiTipText(getString(R.string.check_wifi_2),getString(R.string.check_wifi_2)+getString(R.string.no_wifi_signal),Color.parseColor("#ffffff"));
                                } else {
                                    signalStrength = getSingleDeviceResponse.getData().getSignalStrength();
                                    networkName = getSingleDeviceResponse.getData().getNetworkName();
                                    updateWifiSignal(signalStrength);
                                }
                            }
                        });
                    }
                });
    }

    private void updateWifiSignal(int wifiSignal) {
        // Maps the RSSI into levels 0–3; with the platform's range, -55 dBm or more gives 3 and
        // -100 or less gives 0.
        int level = WifiManager.calculateSignalLevel(wifiSignal, 4);
        String showText = getString(R.string.check_wifi_2);
        // Levels 0 and 1 keep this colour; levels 2 and 3 switch to the second one.
        int color = Color.parseColor("#F64843");
        switch (level) {
            case 0:
                mWifiRetIcon.setImageResource(R.mipmap.wifi_no);
                showText += getString(R.string.no_wifi_signal);
                mWifiRet.setText(R.string.check_wifi_no);
                break;
            case 1:
                mWifiRetIcon.setImageResource(R.mipmap.wifi_weak);
                showText += getString(R.string.weak);
                mWifiRet.setText(R.string.check_wifi_4);
                break;
            case 2:
                mWifiRetIcon.setImageResource(R.mipmap.wifi_kind);
                showText += getString(R.string.good);
                mWifiRet.setText(R.string.check_wifi_4);
                color = Color.parseColor("#41CBA5");
                break;
            // Only level 3 can reach here, since calculateSignalLevel with 4 levels never returns
            // more.
            default:
                mWifiRetIcon.setImageResource(R.mipmap.wifi_strong);
                showText += getString(R.string.strong);
                mWifiRet.setText(R.string.check_wifi_3);
                color = Color.parseColor("#41CBA5");
                break;
        }
        setWifiTipText(getString(R.string.check_wifi_2),showText,color);
    }

    private void setWifiRetIcon(){

    }

    /**
     * text must start with title. The title part gets a fixed dark colour and the rest gets color.
     * For example, with a 10-character title the first span covers indices 0–8, index 9 gets no
     * span, and the second span covers index 10 to the end.
     */
    private void setWifiTipText(String title,String text,int color){
        int length = title.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.parseColor("#ff333333"));
        builder.setSpan(blackSpan, 0,length-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        builder.setSpan(colorSpan, length, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mWifiTip.setText(builder);
    }

    private void initPlayer() {
        Log.d("ddd", "initPlayer--------" + mDeviceBean.getSerialNumber());
        if (mNoControlAddxVideoView != null) {
            mNoControlAddxVideoView.init(this, mDeviceBean, new SimpleAddxViewCallBack() {
                @Override
                public void onStartPlay() {
                }
            });
            // Playback is started 400 ms after init instead of at once.
            mBaseMainHandler.postDelayed(autoPlayRunnable,400);
        }
    }

    /**
     * Posted from initPlayer only when the video view exists, so the view is not null here.
     */
    private Runnable autoPlayRunnable =new Runnable() {
        @Override
        public void run() {
            Log.d("ddd", "initPlayer--------" + "startPlay");
            mNoControlAddxVideoView.startPlay();
        }
    };


    @Override
    protected void onPause() {
        super.onPause();
        // play state 1: still preparing
        if (mNoControlAddxVideoView != null && (mNoControlAddxVideoView.isPlaying() || mNoControlAddxVideoView.getPlayState() == 1)) {
            mNoControlAddxVideoView.stopPlay();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGetWifiSubscription != null) {
            // Stops the 5-second polling and any pending request so the callbacks don't touch
            // views after destroy.
            mGetWifiSubscription.unsubscribe();
        }
        AddxTrack.getInstance().getTrackInstance(VideoReverseTrackManager.class)
                .trace("recordSetUpSuggestionShow", networkName,String.valueOf(signalStrength));
    }
}
