/*
 * Shows and edits a camera's sound settings: speaker volume, device language, the alarm switch,
 * the alarm duration and the alarm ring volume. Each control carries a string tag that is also its
 * config key. A user change builds a UserConfigBean holding only the serial number and that one
 * field, then sends it through setDeviceConfig with the tag. The view model's set-config LiveData
 * reports loading, error or success per key. The observer then reloads the cached config, redraws
 * that control from it and reports a tracking event. The alarm controls are enabled only while
 * motion detection is on in the cached config.
 */
package com.ai.addxsettings.ui;

import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.Observer;

import com.belvovia.common.utils.LogUtils;
import com.belvovia.common.utils.TimeUtils;
import com.ai.addx.model.UserConfigBean;
import com.ai.addxbase.DeviceConfigHelp;
import com.ai.addxbase.LanguageUtils;
import com.ai.addxbase.mvvm.RxViewModel;
import com.ai.addxbase.util.ToastUtils;
import com.ai.addxbase.view.AddxSeekbar;
import com.ai.addxbase.view.CommonSettingItemView;
import com.ai.addxbase.view.dialog.CommonCornerDialog;
import com.ai.addxsettings.R;
import com.ai.addxsettings.dialog.CommonBottomDialog;
import com.ai.addxvideo.track.AddxTrack;
import com.ai.addxvideo.track.setting.SettingTrackManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Locale;

public class DeviceVoiceSettingActivity extends BaseDeviceConfigActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private CommonSettingItemView mDeviceLangage;
    private AddxSeekbar voiceSizeSeekBar;
    private AppCompatImageView voiceSizeSeekBarIcon;
    private AddxSeekbar ringSeekBar;
    private AppCompatImageView ringSeekBarIcon;
    private CommonSettingItemView startSport;
    private CommonSettingItemView mSwitchCameraAlarm;
    private CommonSettingItemView mAlarmDurationItem;
    private TextView tvCameraAlarmTips;

    private CommonCornerDialog mTitleMessageDialog;
    /**
     * Top of the volume range, used only to split the icons into low and high halves at 50.
     */
    private int PROCESS_MAX_VALUE = 100;

    /**
     * Request code for the motion detection screen; onActivityResult checks it to reload the
     * cached config.
     */
    private static final int CODE_REQUEST_MOTION = 100;

    @Override
    public String getToolBarTitle() {
        return getString(R.string.audio_setting);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_voice_setting;
    }

    /**
     * Cached device config that every redraw reads from; it is reloaded after each successful set
     * and after returning from the language or motion screens.
     */
    private UserConfigBean config;

    @Override
    protected void initView() {
        // The config is loaded and each view is bound and tagged before super.initView() runs. The
        // tags double as the keys sent to setDeviceConfig and matched in the set-config observer.
        config = getCacheConfig();
        mDeviceLangage = findViewById(R.id.device_language);
        mDeviceLangage.setTag("KEY_SETUP_DEVICE_LANGUAGE");

        voiceSizeSeekBar = findViewById(R.id.voice_seekbar);
        voiceSizeSeekBar.setTag("KEY_SETUP_DEVICE_VOICE_SIZE");
        voiceSizeSeekBarIcon = findViewById(R.id.voice_seekbar_icon);

        ringSeekBar = findViewById(R.id.ring_seekbar);
        ringSeekBar.setTag("KEY_SETUP_DEVICE_RING_SIZE");
        ringSeekBarIcon = findViewById(R.id.ring_seekbar_icon);

        startSport = findViewById(R.id.cc_to_start_sport);

        mSwitchCameraAlarm = findViewById(R.id.switch_camera_alarm);
        mSwitchCameraAlarm.setTag("KEY_NEED_ALARM");

        mAlarmDurationItem = findViewById(R.id.rl_camera_alarm_duration);
        mAlarmDurationItem.setTag("KEY_ALARM_SECONDS");

        tvCameraAlarmTips = findViewById(R.id.tv_camera_alarm_tips);

        super.initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the alarm section on every resume, so a motion detection change made on another
        // screen shows up here.
        updateAlarmLayout();
    }

    private void showLoadingWithKey(String key, boolean show) {
        // Finds the setting item by its config-key tag inside alarm_group, so only tags on items
        // in that group resolve here; the observer calls it only for KEY_NEED_ALARM.
        CommonSettingItemView commonSettingItemView = findViewById(R.id.alarm_group).findViewWithTag(key);
        commonSettingItemView.setLoadingState(show ? 1 : 0);
    }

    /**
     * Sends only the new speaker volume, keyed by the seek bar's tag; the loading dialog shown in
     * onStopTrackingTouch is dismissed later in update().
     */
    private void setDeviceVoiceSize(int progress) {
        UserConfigBean userConfigBean = new UserConfigBean();
        userConfigBean.setSerialNumber(device.getSerialNumber());
        userConfigBean.setVoiceVolume(progress);
        getDeviceConfigViewModel().setDeviceConfig((String) voiceSizeSeekBar.getTag(), userConfigBean);
    }

    private void setDeviceRingSize(int progress) {
        UserConfigBean userConfigBean = new UserConfigBean();
        userConfigBean.setSerialNumber(device.getSerialNumber());
        userConfigBean.setAlarmVolume(progress);
        getDeviceConfigViewModel().setDeviceConfig((String) ringSeekBar.getTag(), userConfigBean);
    }

    /**
     * Called after the user confirms turning the alarm on, or turns it off. It redraws the
     * dependent rows first, then pushes the switch state to the device.
     */
    private void setAlermSwitchState() {
        onAlarmSwitcherChanged(mSwitchCameraAlarm.isSwitchCheck());
        setAlarmEnable();
    }

    private void updateAlarmLightTips() {
        boolean supportAlarm = device.isSupportAlarm();
        device.isSupportLight();
        // The alarm tip text is shown only for devices that report alarm support.
        tvCameraAlarmTips.setVisibility(supportAlarm ? View.VISIBLE : View.GONE);
    }

    private void showChooseAlarmDurationDialog() {
        new CommonBottomDialog.Builder(this)
                .displayedValues(new String[]{"5s", "10s", "15s"})
                .itemClick((position, value) -> {

                    // Choosing the label already shown does nothing, so no request or tracking
                    // event is sent. This matches because updateUi writes the duration in the same
                    // "%ds" form, e.g. 10 becomes "10s".
                    if (value.equals(mAlarmDurationItem.getDescText())) {
                        return;
                    }

                    mAlarmDurationItem.setDescText(value);
                    setAlarmDuration();

                    //add statistic event track
                    String duringString = value;
                    statisticValue("device_alarm_params", duringString);

                })
                .show();
    }

    /**
     * The user's tap has already checked the switch by the time this dialog opens. Confirming
     * sends the new state; Cancel or dismissing the dialog calls toggle() to flip the switch back
     * off without sending anything.
     */
    private void showOpenRingWarningDialog() {
        CommonCornerDialog dialog = new CommonCornerDialog(DeviceVoiceSettingActivity.this);
        dialog.setLayout(R.layout.dialog_open_ring_warning)
                .setRightText(R.string.confirm_open)
                .setRightClickListener(v -> {
                    setAlermSwitchState();
                })
                .setLeftClickListener(v -> {
                    mSwitchCameraAlarm.toggle();
                })
                .setCancelListener(dialog1 -> {
                    mSwitchCameraAlarm.toggle();
                })
                .setLeftText(R.string.cancel)
                .show();

        SimpleDraweeView ivGuideImage = (SimpleDraweeView) dialog.findViewById(R.id.iv_guide_image);

        // Loads the guide image from the app's resources through a res: URI built from the
        // resource id, with animations autoplaying.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(new Uri.Builder()
                        .scheme("res")
                        .path(String.valueOf(R.mipmap.motion_warning_camera))
                        .build())
                .setAutoPlayAnimations(true)
                .build();
        ivGuideImage.setController(controller);
    }


    private void setAlarmDuration() {
        UserConfigBean userConfigBean = new UserConfigBean();
        userConfigBean.setSerialNumber(device.getSerialNumber());
        // The alarm seconds come from the row's displayed label, e.g. "15s", passed through
        // TimeUtils.getTimeByStr.
        userConfigBean.setAlarmSeconds(TimeUtils.getTimeByStr(mAlarmDurationItem.getDescText()));
        getDeviceConfigViewModel().setDeviceConfig((String) mAlarmDurationItem.getTag(), userConfigBean);
    }

    private void setAlarmEnable() {
        UserConfigBean userConfigBean = new UserConfigBean();
        userConfigBean.setSerialNumber(device.getSerialNumber());
        userConfigBean.setNeedAlarm(mSwitchCameraAlarm.isSwitchCheck() ? 1 : 0);
        // Devices that support the rocker always send 10 seconds, since their duration row is
        // hidden. Other devices resend the cached alarm seconds along with the switch state.
        userConfigBean.setAlarmSeconds(
                device.isSupportRocker() ?
                        10
                        : config.getAlarmSeconds().intValue()
        );
        getDeviceConfigViewModel().setDeviceConfig((String) mSwitchCameraAlarm.getTag(), userConfigBean);
    }

    /**
     * Changes only visibility and the switch itself, with no request. The duration row appears
     * only when the alarm is on and the device lacks rocker support; the ring volume row follows
     * the switch.
     */
    private void onAlarmSwitcherChanged(boolean toChecked) {
        mSwitchCameraAlarm.setSwitchCheck(toChecked);
        updateAlarmLightTips();
        if (toChecked) {
            mAlarmDurationItem.setVisibility(device.isSupportRocker() ? View.GONE : View.VISIBLE);
            findViewById(R.id.ring_seekbar_layout).setVisibility(View.VISIBLE);
        } else {
            mAlarmDurationItem.setVisibility(View.GONE);
            findViewById(R.id.ring_seekbar_layout).setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_camera_alarm_duration) {
            showChooseAlarmDurationDialog();
        } else if (v.getId() == R.id.cc_to_start_sport) {
            // Opens motion detection for this device; the result is handled under
            // CODE_REQUEST_MOTION.
            Intent intent = new Intent(this, MotionDetectionActivity.class);
            intent.putExtra("DEVICE_BEAN", device);
            startActivityForResult(intent, CODE_REQUEST_MOTION);

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isPressed() is false when code changes the switch, e.g. through setSwitchCheck, so only
        // real user taps get past this point.
        if (!buttonView.isPressed()) {
            return;
        }


        // The CompoundButton sits two levels inside the setting item, so its grandparent's id
        // identifies which item was tapped.
        final View parent2Parent = (View) buttonView.getParent().getParent();
        if (parent2Parent.getId() == R.id.switch_camera_alarm) {
            if (isChecked) {
                // Turning the alarm on needs the item to be enabled, which updateAlarmLayout
                // allows only while motion detection is on. Otherwise a toast explains why and the
                // switch is put back to off.
                if (mSwitchCameraAlarm.getItemEnable()) {
                    showOpenRingWarningDialog();
                } else {
                    ToastUtils.showShort(R.string.please_turn_on_motion_detection);
                    mSwitchCameraAlarm.setSwitchCheck(false);
                }
            } else {
                setAlermSwitchState();
            }
        }
    }


    @Override
    protected void addListeners() {
        super.addListeners();

        startSport.setOnClickListener(this);
        mSwitchCameraAlarm.setOnCheckedChangeListener(this);
        mAlarmDurationItem.setOnClickListener(this);
        mDeviceLangage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceVoiceSettingActivity.this, DeviceLanguageSettingActivity.class);
                intent.putExtra("DEVICE_BEAN", device);
                // Request code 1006 is passed here; onActivityResult reacts when the language
                // screen returns result code 1006.
                startActivityForResult(intent, 1006);
            }
        });
        voiceSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only the icon follows the drag; nothing is sent until the finger lifts.
                setVoiceIcon(progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // One request per drag, sent on release with the final progress, behind a blocking
                // loading dialog.
                showLoadingDialog();
                setDeviceVoiceSize(seekBar.getProgress());
            }
        });

        ringSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                LogUtils.d(TAG, "ringSeekBar===progress=================" + progress);

                // The ring volume cannot go below 10. A drag to 5 shows the alarm_no toast and
                // snaps the bar to 10, so the lowest value sent on release is 10.
                if (seekBar.getProgress() <= 10) {
                    ToastUtils.showShort(R.string.alarm_no);
                    ringSeekBar.setProgress(10);
                }
                setRingIcon(progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                showLoadingDialog();
                setDeviceRingSize(seekBar.getProgress());
            }
        });

        getDeviceConfigViewModel().getSetConfigLiveData().observe(this, new Observer<Pair<String, RxViewModel.State>>() {
            @Override
            public void onChanged(Pair<String, RxViewModel.State> stringStatePair) {
                // Only KEY_NEED_ALARM shows an inline loading state on its item; the volume keys
                // rely on the dialog from onStopTrackingTouch, which update() dismisses.
                switch (stringStatePair.second) {
                    case ERROR:
                        ToastUtils.showShort(R.string.network_error);
                        if (stringStatePair.first.equals("KEY_NEED_ALARM")) {
                            showLoadingWithKey(stringStatePair.first, false);
                        }
                        // The config is not reloaded on failure, so update() puts the control back
                        // to the last cached value.
                        onResultSetConfig(stringStatePair.first, false, "ERROR");
                        break;
                    case LOADING:
                        if (stringStatePair.first.equals("KEY_NEED_ALARM")) {
                            showLoadingWithKey(stringStatePair.first, true);
                        }
                        break;
                    case NET_ERROR:
                        ToastUtils.showShort(R.string.network_error);
                        if (stringStatePair.first.equals("KEY_NEED_ALARM")) {
                            showLoadingWithKey(stringStatePair.first, false);
                        }
                        onResultSetConfig(stringStatePair.first, false, "NET_ERROR");
                        break;
                    case SUCCESS:
                        // The cache is reloaded before onResultSetConfig so that update() redraws
                        // from the value just saved.
                        config = getCacheConfig();
                        if (stringStatePair.first.equals("KEY_NEED_ALARM")) {
                            showLoadingWithKey(stringStatePair.first, false);
                        }
                        onResultSetConfig(stringStatePair.first, true, "");
                        break;
                }

            }
        });
    }

    /**
     * Takes the seek bar value before update() resets it from config and again after, then reports
     * both. For example, if a drag to 60 fails while the cache still holds 40, the old value is
     * "60" and the new value is "40". Other keys report empty values.
     */
    private void onResultSetConfig(String key, boolean success, String errorMessage) {
        String old = "";
        if (key.equals("KEY_SETUP_DEVICE_VOICE_SIZE")) {
            old = String.valueOf(voiceSizeSeekBar.getProgress());
        } else if (key.equals("KEY_SETUP_DEVICE_RING_SIZE")) {
            old = String.valueOf(ringSeekBar.getProgress());
        }
        update(key);
        String params = "";
        if (key.equals("KEY_SETUP_DEVICE_VOICE_SIZE")) {
            params = String.valueOf(voiceSizeSeekBar.getProgress());
        } else if (key.equals("KEY_SETUP_DEVICE_RING_SIZE")) {
            params = String.valueOf(ringSeekBar.getProgress());
        }
        reportTrack(key, params, old, "", success, errorMessage);
    }

    /**
     * Maps each config key to its tracking event. The alarm switch event gets only extParams,
     * which onResultSetConfig passes as an empty string. Unknown keys report nothing.
     */
    private void reportTrack(String key, String newValue, String oldValue, String extParams, boolean success, String errorMsg) {
        switch (key) {
            case "KEY_SETUP_DEVICE_LANGUAGE":
                // 语言切换
                if (config != null) {
                    AddxTrack.getInstance().getTrackInstance(SettingTrackManager.class)
                            .trace("recordDeviceVoice"
                                    , newValue
                                    , oldValue
                                    , success
                                    , errorMsg);
                }

                break;
            case "KEY_SETUP_DEVICE_VOICE_SIZE":
                // 设置音量
                AddxTrack.getInstance().getTrackInstance(SettingTrackManager.class)
                        .trace("recordSpeakerVolumeChange"
                                , newValue
                                , oldValue
                                , success
                                , errorMsg);
                break;
            case "KEY_SETUP_DEVICE_RING_SIZE":
                //闹钟铃声
                AddxTrack.getInstance().getTrackInstance(SettingTrackManager.class)
                        .trace("recordAlarmBellVolumeChange"
                                , newValue
                                , oldValue
                                , success
                                , errorMsg);
                break;
            case "KEY_NEED_ALARM":
                // 需要告警
                AddxTrack.getInstance().getTrackInstance(SettingTrackManager.class)
                        .trace("recordSpeakerClick"
                                , extParams
                                , success
                                , errorMsg);
                break;
        }
    }

    /**
     * Redraws one control from the cached config after a set attempt, or after the language screen
     * returns. The volume keys also close the loading dialog they opened.
     */
    private void update(String key) {
        switch (key) {
            case "KEY_SETUP_DEVICE_LANGUAGE":
                // The language label is looked up in the device_language string array at the index
                // LanguageUtils.getPosition gives for the configured language code.
                mDeviceLangage.setDescText(getResources().getStringArray(R.array.device_language)[LanguageUtils.getPosition(config.getDeviceLanguage())]);
                break;
            case "KEY_SETUP_DEVICE_VOICE_SIZE":
                dismissLoadingDialog();
                voiceSizeSeekBar.setProgress(config.getVoiceVolume());
                setVoiceIcon(config.getVoiceVolume());
                break;
            case "KEY_SETUP_DEVICE_RING_SIZE":
                dismissLoadingDialog();
                ringSeekBar.setProgress(config.getAlarmVolume());
                setRingIcon(config.getAlarmVolume());
                break;
            case "KEY_NEED_ALARM":
                updateAlarmLayout();
                break;
        }
    }

    @Override
    protected void updateUi() {

        // Nothing is drawn until a cached config exists; both volume bars are skipped while their
        // values are null.
        if (config == null) return;

        if (config.getVoiceVolume() != null) {
            updateVoiceVolumnUi(config.getVoiceVolume());
        }

        // Locale.ROOT keeps the digits in plain ASCII, so the label matches the "5s"/"10s"/"15s"
        // choices compared in the duration dialog.
        mAlarmDurationItem.setDescText(String.format(Locale.ROOT, "%ds", config.getAlarmSeconds()));

        updateAlarmLayout();
        updateVoiceLayout();

        LogUtils.d(TAG, "isSupportAlarmVolume=================" + device.isSupportAlarmVolume());

        if (config.getAlarmVolume() != null) {
            updateRingVolumnUi(config.getAlarmVolume());
        }

        mDeviceLangage.setDescText(getResources().getStringArray(R.array.device_language)[LanguageUtils.getPosition(config.getDeviceLanguage())]);


    }

    private void updateVoiceLayout() {

        // If the device voice is off, the language row, voice tips and volume layout are hidden,
        // and a no-voice tip is shown instead.
        boolean isOpenDeviceVoice = DeviceConfigHelp.isDeviceVoiceOpen(config);
        LogUtils.d(TAG, "updateVoiceLayout=================" + isOpenDeviceVoice);

        if (isOpenDeviceVoice) {
            showVoiceSizeSet();
        } else {
            hideVoiceSizeSet();
        }
    }

    /**
     * Draws the alarm section from the cache in two steps. First the switch and dependent rows
     * follow the saved alarm state. Then motion detection decides whether the controls are usable.
     */
    private void updateAlarmLayout() {

        boolean isOnAlarmSwitcher = DeviceConfigHelp.isAlarmOpen(config);
        LogUtils.d(TAG, "updateVoiceLayout=================" + isOnAlarmSwitcher);
        // update alarm switch state.
        onAlarmSwitcherChanged(isOnAlarmSwitcher);
        if (DeviceConfigHelp.isMotionDetectionOpen(config)) {
            mSwitchCameraAlarm.setSwitchEnable(true);
            mSwitchCameraAlarm.setItemEnable(true);
            startSport.setVisibility(View.GONE);
            setRingEnable(isOnAlarmSwitcher);
        } else {
            // With motion detection off, the switch is forced off and disabled. The item gets a
            // do-nothing click handler, a link to enable motion detection is shown, and ring
            // controls are disabled.
            mSwitchCameraAlarm.setSwitchCheck(false);
            mSwitchCameraAlarm.setSwitchEnable(false);
            mSwitchCameraAlarm.setItemEnable(false, v -> {
            });
            startSport.setVisibility(View.VISIBLE);
            setRingEnable(false);
        }
    }

    /**
     * Enables or disables the duration row and ring seek bar together. The tip text and ring icon
     * are dimmed to 30% opacity when disabled.
     */
    private void setRingEnable(boolean alarmEnable) {

        LogUtils.d(TAG, "setRingEnable=================" + alarmEnable);

        mAlarmDurationItem.setItemEnable(alarmEnable);
        findViewById(R.id.ring_seekbar).setEnabled(alarmEnable);
        // Redraws the ring icon from the bar's current progress so it stays in step after enabling
        // or disabling.
        setRingIcon(ringSeekBar.getProgress());
        if (alarmEnable) {
            findViewById(R.id.tv_ring_tips).setAlpha(1);
            findViewById(R.id.ring_seekbar_icon).setAlpha(1);
        } else {
            findViewById(R.id.tv_ring_tips).setAlpha(0.3f);
            findViewById(R.id.ring_seekbar_icon).setAlpha(0.3f);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1006 from the language screen means the language may have changed. The cache
        // is reloaded and the label redrawn. The change is reported as successful only if the
        // label text differs, e.g. "English" to "Deutsch".
        if (resultCode == 1006) {
            LogUtils.d(TAG, "REQUEST_CODE_DEVICE_LANGUAGE====" + requestCode + "===" + resultCode + "===" + (data == null));
            config = getCacheConfig();

            String before = mDeviceLangage.getDescText();

            update("KEY_SETUP_DEVICE_LANGUAGE");

            String after = mDeviceLangage.getDescText();

            ToastUtils.showShort(R.string.toast_change_language);
            // 语言切换
            reportTrack("KEY_SETUP_DEVICE_LANGUAGE"
                    , after
                    , before
                    , ""
                    , !before.equals(after)
                    , "");
        } else if (requestCode == CODE_REQUEST_MOTION) {

            // Returning from motion detection reloads the cache; onResume, which runs after this,
            // then redraws the alarm section from it.
            config = getCacheConfig();

        }
    }


    private void showVoiceSizeSet() {
        findViewById(R.id.device_voice_no_tips).setVisibility(View.GONE);
        findViewById(R.id.device_language).setVisibility(View.VISIBLE);
        findViewById(R.id.voice_tips).setVisibility(View.VISIBLE);
        findViewById(R.id.voice_size_layout).setVisibility(View.VISIBLE);
    }

    private void hideVoiceSizeSet() {
        findViewById(R.id.device_voice_no_tips).setVisibility(View.VISIBLE);
        findViewById(R.id.device_language).setVisibility(View.GONE);
        findViewById(R.id.voice_tips).setVisibility(View.GONE);
        findViewById(R.id.voice_size_layout).setVisibility(View.GONE);
    }


    /**
     * Sets the icon, the bar position and the position of the bar's value text from a single
     * value, so all three agree on first display.
     */
    private void updateVoiceVolumnUi(int progress) {
        setVoiceIcon(progress);
        voiceSizeSeekBar.setProgress(progress);
        voiceSizeSeekBar.setMarginLeftForTextView(progress);
    }

    private void updateRingVolumnUi(int progress) {

        setRingIcon(progress);
        ringSeekBar.setProgress(progress);
        ringSeekBar.setMarginLeftForTextView(progress);
    }

    /**
     * 0 shows the mute icon, 1 to 50 the low icon, and 51 to 100 the high icon; for example, 50 is
     * low and 51 is high.
     */
    private void setVoiceIcon(int progress) {
        if (progress == 0) {
            voiceSizeSeekBarIcon.setImageResource(R.mipmap.voice_no);
        } else {
            if (progress <= (PROCESS_MAX_VALUE / 2)) {
                voiceSizeSeekBarIcon.setImageResource(R.mipmap.voice_min);
            } else {
                voiceSizeSeekBarIcon.setImageResource(R.mipmap.voice_max);
            }
        }
    }

    /**
     * Unlike the voice icon there is no separate mute image: 0 and 1 to 50 both show the low ring
     * icon, and above 50 shows the high one.
     */
    private void setRingIcon(int progress) {
        if (progress == 0) {
            ringSeekBarIcon.setImageResource(R.mipmap.ring_min);
        } else {
            if (progress <= (PROCESS_MAX_VALUE / 2)) {
                ringSeekBarIcon.setImageResource(R.mipmap.ring_min);
            } else {
                ringSeekBarIcon.setImageResource(R.mipmap.ring_max);
            }
        }
    }


}
