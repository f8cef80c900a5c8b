/*
 * Drives one camera's settings hub from a DeviceBean that is replaced as fresher copies arrive.
 * Loading runs device first, then attributes: a successful device fetch redraws the header and
 * theme items, then asks for the attribute set, which goes into the shared DeviceAttributes holder
 * and drives the extra rows below the theme items. Those rows and several item clicks read that
 * holder, and the rows appear only while it holds this device's attributes. Activities opened
 * through start, startByName and openAiSetting receive the current bean as DEVICE_BEAN, and a
 * hosted fragment gets the back press before the activity.
 */
package com.ai.addxsettings.ui;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ai.a4xstandarddesign.SettingItemView;
import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.request.AiEventEntry;
import com.ai.addx.model.response.AiEventResponse;
import com.ai.addxbase.mvvm.BaseActivity;
import com.ai.addxbase.mvvm.BaseFragment;
import com.ai.addxbase.mvvm.RxViewModel;
import com.ai.addxbase.theme.ThemeClickType;
import com.ai.addxbase.theme.ThemeSettingsViewBase;
import com.ai.addxbase.CallBack;
import com.ai.addxnet.ApiClient;
import com.ai.addxnet.ProgressSubscriber;
import com.ai.addxsettings.R;
import com.ai.addxsettings.manager.AttributeTextHelper;
import com.ai.addxsettings.manager.DeviceSettingHelper;
import com.ai.addxsettings.ui.fragment.AlarmSettingFragment;
import com.ai.addxsettings.ui.fragment.AutoOnSettingV1Fragment;
import com.ai.addxsettings.ui.fragment.CryDetectionFragment;
import com.ai.addxsettings.ui.fragment.DeviceCallV1Fragment;
import com.ai.addxsettings.ui.fragment.DoorbellDismantleFragment;
import com.ai.addxsettings.ui.fragment.RingtoneSettingFragment;
import com.ai.addxsettings.ui.fragment.RotateCalibrationFragment;
import com.ai.addxsettings.utils.DeviceAttributes;
import com.ai.addxsettings.viewmodel.DeviceConfigViewModel;
import com.ai.addxbase.util.AppUtils;
import com.ai.settingcore.DeviceSettingCore;
import com.ai.settingcore.model.response.DeviceAttributesBean;
import com.ai.settingcore.model.response.DeviceAttributesResponse;
import com.belvovia.common.utils.ViewModelHelper;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The settings of one camera (started with its DeviceBean as "DEVICE_BEAN"). Shows the theme's
 * settings page (ThemeSettingsViewBase) with the items DeviceHelper.buildSettingItemVisibleOrNot
 * allows, and below them the pages only some devices have (siren, power, call, chime ...), by the
 * device's attributes. Each item opens its screen or, for the pages hosted here, its fragment;
 * pulling down (or refreshing()) reloads the device and its attributes.
 */
public class DeviceSettingActivity extends BaseActivity implements ThemeSettingsViewBase.OnItemClickListener {
    /** Pages other settings areas bring (started by name). */
    static final String ZONE_ACTIVITY = "com.ai.addxsettings.ui.ZoneActivity";
    static final String SDCARD_MANAGE_ACTIVITY = "com.ai.addxsettings.ui.SdcardManageActivity";
    static final String AI_SETTING_ACTIVITY = "com.ai.addxsettings.ui.AISettingActivity";
    /**
     * Unlike the names around it this is a fragment: it is created with Fragment.instantiate and
     * shown through jumpToPage instead of being started as an activity.
     */
    static final String SLEEP_SETTING_FRAGMENT = "com.ai.addxsettings.ui.fragment.SleepSettingMainFragment";
    static final String SHARED_ADMIN_ACTIVITY = "com.ai.addxsettings.ui.share.DeviceSharedAdminActivity";
    static final String SHARED_GUEST_ACTIVITY = "com.ai.addxsettings.ui.share.DeviceSharedGuestActivity";

    /**
     * Supplies the layout and rows for the current theme; getLayoutId reads it, which is why
     * onCreate builds it before super.onCreate.
     */
    private ThemeSettingsViewBase mHolder;
    /**
     * Replaced whole by refreshDeviceInfo; readers take the field at the moment they run, so a
     * click passes on the latest copy.
     */
    private DeviceBean device;
    private DeviceConfigViewModel mViewModel;
    /**
     * Built around one DeviceBean, so it is rebuilt whenever device is replaced.
     */
    private DeviceSettingHelper mHelper;

    public DeviceBean getDevice() {
        return device;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Serializable extra = getIntent().getSerializableExtra("DEVICE_BEAN");
        // A missing or wrongly typed extra leaves an empty DeviceBean; loadDevice then skips the
        // fetch if its serial number is null.
        device = extra instanceof DeviceBean ? (DeviceBean) extra : new DeviceBean();
        // getLayoutId dereferences mHolder, so the holder has to exist before the base class can
        // ask for the layout.
        mHolder = ThemeSettingsViewBase.Companion.create();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return mHolder.getLayoutId();
    }

    @Override
    protected void initView() {
        // This view model delivers the device and wake-up results that addListeners observes; the
        // helper is given the same instance.
        mViewModel = ViewModelHelper.get(DeviceConfigViewModel.class, this);
        mHelper = new DeviceSettingHelper(device, this, mViewModel);
        // The first child of the content frame is the root of the layout from getLayoutId, and the
        // theme holder binds its views from it.
        View content = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        mHolder.onCreate(this, content);
        mHolder.setOnItemClickListener(this);
        // A pull-to-refresh runs loadDevice, which leads to an attribute reload once the device
        // arrives.
        mHolder.setRefreshListener(this::loadDevice);
        // Draws the bean from the intent at once, before any network answer.
        showDevice();
    }

    @Override
    protected void addListeners() {
        // On a successful fetch the screen is redrawn first, so device holds the new bean before
        // loadAttributes reads its serial number; the attribute callback then clears the refresh
        // indicator. A failed or empty fetch only stops the indicator.
        mViewModel.getMSingleDeviceData().observe(this, pair -> {
            if (pair.getFirst() && pair.getSecond() != null) {
                refreshDeviceInfo(pair.getSecond());
                loadAttributes();
                // the device's settings, cached for the pages opened from here
                mViewModel.fetchDeviceConfig("DeviceSettingActivity", pair.getSecond().getSerialNumber());
            } else {
                mHolder.setRefreshing(false);
            }
        });
        // A wake-up answer nests the device in a pair inside the pair; it redraws the screen but
        // does not reload attributes.
        mViewModel.getWakeUpGetDeviceLiveData().observe(this, pair -> {
            if (pair.getFirst() == RxViewModel.State.SUCCESS && pair.getSecond() != null && pair.getSecond().getSecond() != null) {
                refreshDeviceInfo(pair.getSecond().getSecond());
            }
        });
    }

    @Override
    protected void loadBgData() {
        // Background loading is the same single-device fetch that a pull-to-refresh starts.
        loadDevice();
    }

    /** Pulls the list down, which reloads the device and its attributes. */
    public void refreshing() {
        mHolder.setRefreshing(true);
    }

    /** Shows the device as given (a page that changed it hands it back). */
    public void refreshDeviceInfo(DeviceBean bean) {
        device = bean;
        // The helper keeps the bean it was built with, so a new helper is made for the
        // replacement.
        mHelper = new DeviceSettingHelper(device, this, mViewModel);
        showDevice();
    }

    private void loadDevice() {
        // Without a serial number there is nothing to ask for, so the indicator is stopped here;
        // otherwise the answer arrives through getMSingleDeviceData.
        if (device.getSerialNumber() != null) {
            mViewModel.getSingleDevice(device.getSerialNumber());
        } else {
            mHolder.setRefreshing(false);
        }
    }

    /** The device's attributes, which the attribute-driven pages read (DeviceAttributes). */
    private void loadAttributes() {
        // The serial number is captured now so the callback can tell whether device was replaced
        // while the request was out.
        String sn = device.getSerialNumber();
        DeviceSettingCore.Companion.getInstance().getDeviceAttributes(sn, new CallBack<DeviceAttributesBean>() {
            @Override
            public void onSuccess(int code, String msg, DeviceAttributesBean data) {
                // An error code, missing data, or an answer for a device no longer shown leaves
                // DeviceAttributes as it was; for example, if refreshDeviceInfo swapped in another
                // camera meanwhile, the late answer is dropped.
                if (code >= 0 && data != null && sn.equals(device.getSerialNumber())) {
                    DeviceAttributes.getINSTANCE().setAttributes(data);
                }
                // Rows are rebuilt even when the answer was dropped; showMoreSettings then checks
                // that the held attributes match this device before adding any.
                mHolder.setRefreshing(false);
                showMoreSettings();
            }

            @Override
            public void onError(int code, String msg) {
                // On error the rows stay as last drawn and only the indicator stops.
                mHolder.setRefreshing(false);
            }
        });
    }

    /**
     * Pushes the header facts and the set of visible items to the theme holder, then rebuilds the
     * extra rows, which depend on the admin and offline state as well as on the attributes.
     */
    private void showDevice() {
        ThemeSettingsViewBase.BaseInfo info = new ThemeSettingsViewBase.BaseInfo();
        info.setDeviceName(device.getDeviceName());
        info.setLocationName(device.getLocationName());
        info.setSupportBattery(device.isSupportBattery());
        info.setSupportRocker(device.isSupportRocker());
        info.setBatteryLevel(AppUtils.calculateBatteryLevel(device));
        info.setCharging(device.getIsCharging());
        // Maps the device's signal strength onto four bars, levels 0 to 3.
        info.setCalculateSignalLevel(WifiManager.calculateSignalLevel(device.getSignalStrength(), 4));
        info.setStateString(DeviceHelper.getStateString(this, device));
        info.setDeviceIcon(device.getSmallIcon());
        info.setAdmin(device.isAdmin());
        mHolder.setDeviceBaseInfo(info);
        // The set of theme items DeviceHelper allows for this device, handed whole to the holder.
        HashSet<Integer> items = DeviceHelper.buildSettingItemVisibleOrNot(device);
        mHolder.setItemVisibleOrNot(items);
        mHolder.setFirewearRedPointVisiblity(device.needOta() ? View.VISIBLE : View.GONE);
        showMoreSettings();
    }

    /** Rows for the pages hosted here, each shown when the device has its settings. */
    private void showMoreSettings() {
        ViewGroup group = findViewById(R.id.ll_more_settings);
        // If the theme's layout has no container with this id, no rows are drawn.
        if (group == null) {
            return;
        }
        // Cleared first because this runs on each redraw and on each attribute answer; without it
        // rows would pile up.
        group.removeAllViews();
        // DeviceAttributes is shared, so it may still hold another camera's attributes; rows are
        // added only for an online device the user administers whose attributes are the ones held.
        boolean usable = device.isAdmin() && !device.isDeviceOffline()
                && device.getSerialNumber() != null
                && device.getSerialNumber().equals(DeviceAttributes.getINSTANCE().getSerialNumber());
        if (usable) {
            // hasAttribute is true when any one of the names is present, so a device with only
            // alarmDuration still gets the alarm row.
            if (hasAttribute("motionAlertSwitch", "alarmDuration", "alarmFlashLightSwitch")) {
                addRow(group, R.string.alarm_setting, v -> jumpToPage(new AlarmSettingFragment()));
            }
            if (hasAttribute("antiDisassemblyAlarmSwitch")) {
                addRow(group, R.string.setting_db_remove, v -> {
                    DoorbellDismantleFragment fragment = new DoorbellDismantleFragment();
                    Bundle args = new Bundle();
                    // The switch state is read when the row is tapped, from the attributes held at
                    // that moment, and handed to the fragment as doorbellswitch.
                    args.putBoolean("doorbellswitch", AttributeTextHelper.isOn(attributeValue("antiDisassemblyAlarmSwitch")));
                    fragment.setArguments(args);
                    jumpToPage(fragment);
                });
            }
            if (hasAttribute("powerSource", "chargeAutoPowerOnSwitch")) {
                addRow(group, R.string.set_power_settings, v -> jumpToPage(new AutoOnSettingV1Fragment()));
            }
            if (device.isSupportCryDetection()) {
                addRow(group, R.string.crying_detection, v -> jumpToPage(new CryDetectionFragment()));
            }
            if (hasAttribute("deviceCallNotifySwitch")) {
                addRow(group, R.string.setting_call_switch, v -> jumpToPage(new DeviceCallV1Fragment()));
            }
            // The chime row also appears when the support-indoor flag is TRUE; a null flag counts
            // as absent.
            if (hasAttribute("mechanicalDingDongSwitch", "mechanicalDingDongDuration")
                    || Boolean.TRUE.equals(DeviceAttributes.getINSTANCE().getSupportIndoor())) {
                addRow(group, R.string.chime_setting_title, v -> jumpToPage(new RingtoneSettingFragment()));
            }
            if (device.isSupportRocker()) {
                addRow(group, R.string.set_pan_tilt_settings, v -> jumpToPage(new RotateCalibrationFragment()));
            }
            if (hasAttribute("sdCardVideoModes", "pirCooldownSwitch", "sdCardCooldownSwitch")) {
                // Unlike the other rows this opens an activity, carrying the current bean as
                // DEVICE_BEAN.
                addRow(group, R.string.recording_setting, v -> start(DeviceShootActivity.class));
            }
        }
        // With no rows added, for example for a device the user does not administer, the container
        // is hidden instead of left as an empty block.
        group.setVisibility(group.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    private void addRow(ViewGroup group, int title, View.OnClickListener listener) {
        // Inflated with the group as parent only for its layout parameters; addView then attaches
        // the row once.
        SettingItemView row = (SettingItemView) getLayoutInflater().inflate(R.layout.item_setting_value, group, false);
        row.setContentText(getString(title));
        row.setOnClickListener(listener);
        group.addView(row);
    }

    /**
     * Returns true on the first name found; with no names given, or no attributes held, it returns
     * false.
     */
    private static boolean hasAttribute(String... names) {
        for (String name : names) {
            if (findAttribute(name) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null both for a missing attribute and for one whose value is null.
     */
    private static Object attributeValue(String name) {
        DeviceAttributesResponse.Modifiable m = findAttribute(name);
        return m == null ? null : m.value;
    }

    /**
     * Reads the shared DeviceAttributes holder, not this device; only showMoreSettings checks that
     * the held set belongs to this device. The first entry with the name wins and null entries are
     * skipped.
     */
    private static DeviceAttributesResponse.Modifiable findAttribute(String name) {
        if (DeviceAttributes.getINSTANCE().getModifiableAttributes() == null) {
            return null;
        }
        for (DeviceAttributesResponse.Modifiable m : DeviceAttributes.getINSTANCE().getModifiableAttributes()) {
            if (m != null && name.equals(m.name)) {
                return m;
            }
        }
        return null;
    }

    @Override
    public void onClickListener(View view, int type) {
        // Click types not listed fall to default and do nothing; several cases choose between two
        // generations of a page by whether an attribute is present.
        switch (type) {
            case ThemeClickType.JUMP_TO_DEVICE_BASEINFO:
                mHelper.toDeviceBaseInfo(this, device);
                break;
            case ThemeClickType.JUMP_TO_MOTION_DETECTION:
                // With pirSwitch among the held attributes the V1 page opens, otherwise the older
                // one.
                start(hasAttribute("pirSwitch") ? MotionDetectionV1Activity.class : MotionDetectionActivity.class);
                break;
            case ThemeClickType.JUMP_TO_NOTIFICATION:
                startByName("com.ai.addxsettings.ui.NotificationSettingActivity");
                break;
            case ThemeClickType.JUMP_TO_ACTIVITY_ZONE:
                startByName(ZONE_ACTIVITY);
                break;
            case ThemeClickType.JUMP_TO_SDCARD_VIDEO:
                DeviceHelper.toPlaybackIfCan(this, device, mHelper);
                break;
            case ThemeClickType.JUMP_TO_SLEEP_SETTINGS:
                // The sleep page is a fragment created from its class name and shown over the hub.
                jumpToPage(Fragment.instantiate(this, SLEEP_SETTING_FRAGMENT));
                break;
            case ThemeClickType.JUMP_TO_FIREBASE_INFO:
                mHelper.toDeviceVersionInfo(this, device);
                break;
            case ThemeClickType.JUMP_TO_SDCARD_INFO:
                startByName(SDCARD_MANAGE_ACTIVITY);
                break;
            case ThemeClickType.JUMP_TO_LIGHT_SETTINGS:
                start(hasAttribute("recLampSwitch") ? LightManageV1Activity.class : LightManageActivity.class);
                break;
            case ThemeClickType.JUMP_TO_VOICE_SETTINGS:
                // Any one of these four attributes is enough for the V1 voice page.
                start(hasAttribute("alarmVolume", "voiceVolume", "doorBellRing", "liveSpeakerVolume")
                        ? DeviceVoiceSettingV1Activity.class : DeviceVoiceSettingActivity.class);
                break;
            case ThemeClickType.JUMP_TO_HIGH_SETTINGS:
                start(DeviceVideoSettingActivity.class);
                break;
            case ThemeClickType.JUMP_TO_SHARE_TO:
                startByName(SHARED_ADMIN_ACTIVITY);
                break;
            case ThemeClickType.JUMP_TO_SHARE_ITEM:
                startByName(SHARED_GUEST_ACTIVITY);
                break;
            case ThemeClickType.JUMP_TO_DELETE_DEVICE:
                DeviceHelper.showUnbindDialogAndExcDeleteIfNeed(device, mViewModel, this);
                break;
            case ThemeClickType.JUMP_TO_AI_ANALYSIS:
                openAiSetting();
                break;
            default:
                break;
        }
    }

    private void start(Class<?> page) {
        // The opened page reads the current bean from DEVICE_BEAN.
        Intent intent = new Intent(this, page);
        intent.putExtra("DEVICE_BEAN", device);
        startActivity(intent);
    }

    /**
     * The AI tags page shows the camera's AI state from its extras, as AiAnalysisActivity passes
     * them: asked of the cloud first.
     */
    private void openAiSetting() {
        // The AI page opens only after this query for the single camera answers.
        ApiClient.getInstance().queryAiEventInfo(new AiEventEntry(false, Collections.singletonList(device.getSerialNumber())))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber<AiEventResponse>(this, true) {
                    @Override
                    public void doOnNext(AiEventResponse response) {
                        // A failed or empty answer opens nothing and the user stays on the hub.
                        if (response.getResult() < 0 || response.data == null) {
                            return;
                        }
                        Intent intent = new Intent().setClassName(DeviceSettingActivity.this, AI_SETTING_ACTIVITY).putExtra("DEVICE_BEAN", device);
                        for (AiEventResponse.DataBean camera : response.data) {
                            for (AiEventResponse.AnalysisModelBean ai : camera.list) {
                                // The extra name comes from the event object: "package" maps to
                                // EXTRA_PACKGET_, anything else to EXTRA_ plus its upper-case
                                // form, so "person" becomes EXTRA_PERSON holding that tag's
                                // checked flag. Locale.ROOT keeps the upper-casing the same
                                // whatever the phone's language.
                                intent.putExtra("package".equals(ai.eventObject) ? "EXTRA_PACKGET_" : "EXTRA_" + ai.eventObject.toUpperCase(Locale.ROOT), ai.checked);
                            }
                        }
                        startActivity(intent);
                    }
                });
    }

    private void startByName(String className) {
        Intent intent = new Intent();
        // The target is resolved from the class name at run time, so whether it exists is known
        // only when the intent starts.
        intent.setClassName(this, className);
        intent.putExtra("DEVICE_BEAN", device);
        startActivity(intent);
    }

    /** A page opened over the hub gets the back press first (it refreshes the hub as it closes). */
    @Override
    protected boolean handleBack() {
        // Walks the manager's fragment list from its end; the first added BaseFragment decides and
        // its answer is returned even when false. Fragments of other types are passed over, and
        // with none found the activity handles the back press itself.
        java.util.List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof BaseFragment && fragment.isAdded()) {
                return ((BaseFragment) fragment).onBackPressed();
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // The theme holder is released before the activity's own teardown.
        mHolder.onDestroy();
        super.onDestroy();
    }
}
