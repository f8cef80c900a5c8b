/*
 * Turns Wi-Fi system broadcasts and location-permission results into (State, payload) pairs posted
 * on a single LiveData. A scan-results broadcast yields WIFI_SCAN_FINISH with a list of networks,
 * one per SSID, only when location is on, both location permissions are granted and isListenScan
 * is true. checkLocationPermission asks for the permission and, on success, starts a scan. Its
 * results come back only through the receiver that registerWiFiBroadcast installs, so that
 * receiver must already be registered. The scan receiver is kept in a field for
 * unRegisterWifiBroadcast, while the connection receiver is returned for the caller to unregister.
 */
package com.ai.addxbind.devicebind.viewmodel;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.util.Pair;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.MutableLiveData;

import com.belvovia.common.permission.PermissionHelper;
import com.belvovia.common.steps.PageStep;
import com.belvovia.common.utils.NetworkUtil;
import com.ai.addx.model.WiFiBean;
import com.ai.addxbase.mvvm.RxViewModel;
import com.ai.addxbase.permission.PermissionPageStep;
import com.ai.addxbind.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class WiFiViewModel extends RxViewModel {

    /**
     * The second element of the pair is the List<WiFiBean> for WIFI_SCAN_FINISH and null for every
     * other state posted here. setValue must run on the main thread, which is where receivers
     * registered without a Handler are called.
     */
    public MutableLiveData<Pair<WiFiViewModel.State, Object>> liveData = new MutableLiveData<>();
    /**
     * Volatile because setIsListenScan writes it and the scan receiver reads it. While false, scan
     * broadcasts are dropped.
     */
    private volatile boolean isListenScan = false;
    /**
     * Only the most recently registered scan receiver is kept for unRegisterWifiBroadcast.
     */
    private BroadcastReceiver receiver;


    public WiFiViewModel(Application application) {
        super(application);
    }

    public void setIsListenScan(boolean isListenScan) {
        this.isListenScan = isListenScan;
    }

    public void registerWiFiBroadcast(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Location service and both permissions are checked again on each broadcast,
                // because they can change while the receiver stays registered.
                if (!PermissionHelper.isLocationEnabled(context) || !PermissionHelper.isPermissionsAllGranted(context,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}) || !isListenScan) {
                    return;
                }
                liveData.setValue(new Pair<>(State.WIFI_SCAN_FINISH, getWifiList()));
            }
        };
        context.registerReceiver(receiver, intentFilter);
    }

    public void unRegisterWifiBroadcast(Context context) {
        // Expects registerWiFiBroadcast to have been called with a matching context. Android
        // throws IllegalArgumentException for a receiver that is not registered.
        context.unregisterReceiver(receiver);
    }

    public BroadcastReceiver registerWiFiConnectionBroadcast(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                    // Transitional or unknown Wi-Fi states, including a missing extra, match
                    // neither case and post nothing.
                    switch (wifiState) {
                        case WifiManager.WIFI_STATE_DISABLED:
                            liveData.setValue(new Pair<>(State.WIFI_DISABLED, null));
                            break;
                        case WifiManager.WIFI_STATE_ENABLED:
                            liveData.setValue(new Pair<>(State.WIFI_ENABLE, null));
                            break;
                    }
                }

                if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (null != parcelableExtra) {
                        NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                        NetworkInfo.State state = networkInfo.getState();
                        // Only CONNECTED counts as connected. CONNECTING and every other state are
                        // reported as WIFI_DISCONNECTED.
                        boolean isConnected = state == NetworkInfo.State.CONNECTED;
                        liveData.setValue(new Pair<>(isConnected ? State.WIFI_CONNECTED : State.WIFI_DISCONNECTED, null));

                    }
                }

            }
        };

        context.registerReceiver(receiver, filter);
        // This receiver is not stored in the field, so the caller must keep it and unregister it.
        return receiver;

    }

    /**
     * Merges scan results by SSID using two parallel lists, where index i of ssidArr names the
     * bean at index i of wiFiBeanList. The first result for an SSID creates its bean. Later 2.4
     * GHz results for that SSID overwrite the bean, and later 5 GHz results are skipped. Example:
     * [Home 5 GHz, Home 2.4 GHz, Cafe 5 GHz] gives Home with is5G false and Cafe with is5G true.
     */
    private List<WiFiBean> getWifiList() {
        WifiManager wm = (WifiManager) getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scanResults = wm.getScanResults();
        List<String> ssidArr = new LinkedList<>();
        List<WiFiBean> wiFiBeanList = new ArrayList<>();
        boolean has24GHZ = false;
        if (scanResults != null && scanResults.size() > 0) {
            for (int i = 0; i < scanResults.size(); i++) {
                ScanResult scanResult = scanResults.get(i);
                // Results with an empty SSID, such as hidden networks, are left out of the list.
                if (scanResult.SSID.isEmpty()) {
                    continue;
                }
                // Any frequency that NetworkUtil.is24GHz rejects counts as 5 GHz.
                boolean has5GHz = !NetworkUtil.is24GHz(scanResult.frequency);
                WiFiBean WiFiBean;
                if (!ssidArr.contains(scanResult.SSID)) {
                    WiFiBean = new WiFiBean();
                    ssidArr.add(scanResult.SSID);
                    wiFiBeanList.add(WiFiBean);

                } else {
                    // an SSID already listed is only updated by its 2.4GHz entry
                    if (has5GHz) {
                        continue;
                    }
                    WiFiBean = wiFiBeanList.get(ssidArr.indexOf(scanResult.SSID));
                }
                // For a repeated 2.4 GHz result, every field is overwritten, so the last 2.4 GHz
                // result for an SSID sets the RSSI, frequency and encryption.
                WiFiBean.is5G = has5GHz;
                if (!has5GHz) {
                    has24GHZ = true;
                }
                String encryptionType = getEncryptionType(scanResult.capabilities);
                WiFiBean.setRssi(scanResult.level);
                WiFiBean.setSsid(scanResult.SSID);
                WiFiBean.setFrequency(scanResult.frequency);
                WiFiBean.setSetEncryptionType(encryptionType);
            }
        }
        // NO_WIFI means the scan found no 2.4 GHz network, which includes an empty scan. It is
        // posted before the receiver posts WIFI_SCAN_FINISH, so observers see NO_WIFI first.
        if (!has24GHZ) {
            liveData.setValue(new Pair<>(State.NO_WIFI, null));
        }
        return wiFiBeanList;
    }


    public void checkLocationPermission(final Activity activity,final boolean isSetting) {
         final String[] displayPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        final boolean grant = PermissionHelper.isPermissionsAllGranted(activity, displayPermissions);
        // When not coming from settings, permission not granted and already refused once (a
        // rationale is due), this reports denied without prompting; a first check asks.
        if(!isSetting &&!grant && ActivityCompat.shouldShowRequestPermissionRationale(activity, displayPermissions[0])){
            liveData.setValue(new Pair<>(State.LOCATION_PERMISSION_DENIED, null));
            return;
        }
        // Runs the permission request page with location rationale, settings and guide texts. The
        // result arrives in the callback below.
        new PermissionPageStep(activity)
                .setRequestedPermissions(displayPermissions)
                .setRationaleMessage(R.string.location_permission_tips)
                .setSettingsMessage(R.string.location_permission_tips)
                .setTitleMessage(R.string.location_permission)
                .setGuideDesc(R.string.location)
                .setGuideIcon(R.mipmap.permission_location)
                .execute((pageStep, pageStepResult) -> {
                    boolean result = false;
                    // Any step result other than Failed counts as granted.
                    if (pageStepResult != PageStep.PageStepResult.Failed) {
                        result = true;
                    }
                    liveData.setValue(new Pair<>(result ? State.LOCATION_PERMISSION_GRANT : State.LOCATION_PERMISSION_DENIED, null));
                    if (result) {
                        WifiManager wm = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        // startScan returns at once. The list arrives later through the
                        // SCAN_RESULTS_AVAILABLE broadcast handled by registerWiFiBroadcast's
                        // receiver, after LOCATION_PERMISSION_GRANT has already been posted.
                        wm.startScan();
                    }
                });
    }

    private String getPskType(String capabilities) {
        boolean wpa = capabilities.contains("WPA-PSK");
        boolean wpa2 = capabilities.contains("WPA2-PSK");
        // WPA2 is preferred when both tokens appear. For example, "[WPA-PSK-CCMP][WPA2-PSK-CCMP]"
        // gives "WPA2".
        if (wpa2 && wpa) {
            return "WPA2";
        }
        if (wpa2) {
            return "WPA2";
        }
        if (wpa) {
            return "WPA";
        }
        // Reached when "PSK" appears but neither "WPA-PSK" nor "WPA2-PSK" does.
        return "NONE";
    }

    public String getEncryptionType(String capabilities) {
        // The order of checks decides the result: PSK is tested first, then EAP, then WEP. EAP, as
        // in "[WPA2-EAP-CCMP]", maps to "NONE", the same as an open network like "[ESS]".
        if (capabilities.contains("PSK")) {
            return getPskType(capabilities);
        }
        if (capabilities.contains("EAP")) {
            return "NONE";
        }
        if (capabilities.contains("WEP")) {
            return "WEP";
        }
        return "NONE";
    }


    /**
     * Event kinds carried as the first element of liveData's pair.
     */
    public enum State {
        WIFI_ENABLE,
        WIFI_DISABLED,
        WIFI_CONNECTED,
        WIFI_DISCONNECTED,
        WIFI_SCAN_FINISH,
        NO_WIFI,
        NO_WIFI_CONNECTED,
        LOCATION_SERVICE_DISABLE,
        LOCATION_PERMISSION_GRANT,
        LOCATION_PERMISSION_DENIED
    }
}
