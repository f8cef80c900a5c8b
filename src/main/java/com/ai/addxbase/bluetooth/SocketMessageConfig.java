package com.ai.addxbase.bluetooth;

import com.ai.addx.model.DeviceBean;

/**
 * Where and how a request reaches a hotspot camera: the camera (userSN, serialNumber), its
 * hotspot (ssid, password) the phone joins first when it is not on it, whether the app logs in
 * to the camera first, and how long the answer may take (ms).
 */
public class SocketMessageConfig {
    public String userSN;
    public String serialNumber;
    public String ssid;
    public String password;
    public boolean dependLogin = true;
    public boolean connectWifiWithBSSID = true;
    public long timeOut = 20_000;
    /** Reports the timeout; set by APSocketManager when the request is sent. */
    public Runnable timeOutRunnable;

    public static SocketMessageConfig defaultConfig(String userSN, String serialNumber, String ssid, String password) {
        SocketMessageConfig config = new SocketMessageConfig();
        config.userSN = userSN == null ? "" : userSN;
        config.serialNumber = serialNumber == null ? "" : serialNumber;
        config.ssid = ssid == null ? "" : ssid;
        config.password = password;
        return config;
    }

    /** For a hotspot camera the phone keeps (APDeviceManager): its hotspot as kept. */
    public static SocketMessageConfig defaultConfig(String userSN) {
        DeviceBean device = APDeviceManager.getINSTANCE().getLocalApDeviceInfo(userSN);
        return device == null ? defaultConfig(userSN, null, null, null)
                : defaultConfig(userSN, device.getSerialNumber(), device.apDeviceSSID, device.apDeviceSSIDPassword);
    }
}
