/*
 * Holds one camera's record: identity, owner, status codes, firmware bits, storage and capability
 * data, plus the phone's own hotspot bind data at the end. Query methods turn raw int codes and
 * the nested DeviceModel, DeviceSupport and SDCardData objects into booleans, and the boolean
 * queries that read a nested object return false when that object is null. Identity is the serial
 * number alone, so a bean can be refreshed in place without changing what sets and maps see. copy
 * takes the main fields from another bean and copyApData takes the hotspot fields, and neither
 * assigns any field of the other's group.
 */
package com.ai.addx.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.Pair;

public class DeviceBean implements Serializable {
    private String serialNumber;
    /**
     * Public and nullable, so direct readers must null-check it, while getDeviceModel and the
     * capability queries below do that themselves.
     */
    public DeviceModel deviceModel;
    private String mcuNumber;
    private int locationId;
    private String deviceName;
    private int activatedTime;
    private String modelNo;
    private String macAddress;
    private int activated;
    private int userId;
    private int adminId;
    private String locationName;
    private int statusCode;
    private int online; // 0 offline 1 online
    private int awake; // 0 sleep 1 awake
    /**
     * Bit field: needOta reads bit 0, isFirmwareUpdateing bit 2 and needForceOta bit 3; bit 1 is
     * not read anywhere in this class.
     */
    private int firmwareStatus;
    private int batteryLevel;
    private int signalStrength;
    private String networkName;
    private int isCharging; // 0 discharging 1 charging
    private String adminName;
    private String adminEmail;
    /**
     * Public with no getter or setter; getAdminAccount prefers it over adminEmail, and copy does
     * not carry it over.
     */
    public String adminPhone;
    private int role;
    private String roleName;
    private String firmwareId;
    private Object manufacturerId;
    private String userSn;
    private int personDetect;
    private String timeZone;
    private String ip;
    private String wifiChannel;
    /**
     * Null means no card data; supportSdCard, hasSdCardAndSupport and isSdCardNormal all return
     * false in that case.
     */
    public SDCardData sdCard;
    public boolean pushIgnored;
    private String displayModelNo;
    public DeviceSupport deviceSupport;
    public String displayGitSha;
    public String thumbImgUrl;
    /**
     * Boxed, so it stays null until set; unboxing an unset value into a long throws
     * NullPointerException.
     */
    public Long thumbImgTime;
    private boolean antiflickerSupport;
    private String icon;
    private String smallIcon;
    public boolean quantityCharge;
    public String newestFirmwareId;
    /**
     * Read together with online: isShutDownLowPower and isShutDownPressKey match 11 and 12 when
     * online is 0, and isDeviceSleep matches 3 when dormancy is supported.
     */
    public int deviceStatus;
    public String deviceDormancyMessage;
    public Long deviceDormancyWakeTime;
    private String codec;
    /**
     * Starts true, so a bean whose data never sets this field reads as OTA-capable; copy
     * overwrites it with the source's value.
     */
    public boolean firmwareSupported = true; //是否支持ota
    private String defaultCodec;
    /**
     * Boxed Boolean that stays null when never set, so getShowCodecChange can return null and
     * unboxing that result into a boolean throws NullPointerException.
     */
    private Boolean showCodecChange;
    public String recResolution;
    private String linkedPlatforms;
    public int packagePush;
    /**
     * Public, so it can become null through direct assignment or setAi; getAi puts an empty list
     * back in that case.
     */
    public List<Pair> ai = new ArrayList<>();
    public String offlineTime;
    /**
     * deviceVip
     * 0-非会员
     */
    public int deviceVipLevel;
    /** 1 when the doorbell is wired to the house's power (it can then ring a mechanical chime) */
    public int chargingMode;

    /**
     * Overwrites this bean's fields from in while keeping this object, so anyone holding the
     * reference sees the new values; a null in leaves everything unchanged. sdCard, deviceModel
     * and deviceSupport are assigned by reference, so both beans then share those nested objects.
     * icon, smallIcon, adminPhone, antiflickerSupport, ai and all hotspot fields are not assigned
     * here and keep this bean's values.
     */
    public void copy(DeviceBean in) {
        if (in == null) return;
        this.serialNumber = in.serialNumber;
        this.mcuNumber = in.mcuNumber;
        this.locationId = in.locationId;
        this.deviceName = in.deviceName;
        this.activatedTime = in.activatedTime;
        this.modelNo = in.modelNo;
        this.macAddress = in.macAddress;
        this.activated = in.activated;
        this.userId = in.userId;
        this.adminId = in.adminId;
        this.locationName = in.locationName;
        this.statusCode = in.statusCode;
        this.online = in.online;
        this.awake = in.awake;
        this.firmwareStatus = in.firmwareStatus;
        this.batteryLevel = in.batteryLevel;
        this.signalStrength = in.signalStrength;
        this.networkName = in.networkName;
        this.isCharging = in.isCharging;
        this.adminName = in.adminName;
        this.adminEmail = in.adminEmail;
        this.role = in.role;
        this.roleName = in.roleName;
        this.firmwareId = in.firmwareId;
        this.manufacturerId = in.manufacturerId;
        this.userSn = in.userSn;
        this.personDetect = in.personDetect;
        this.packagePush = in.packagePush;
        this.timeZone = in.timeZone;
        this.ip = in.ip;
        this.wifiChannel = in.wifiChannel;
        this.recResolution = in.recResolution;
        this.sdCard = in.sdCard;
        this.deviceModel = in.deviceModel;
        this.pushIgnored = in.pushIgnored;
        this.displayModelNo = in.displayModelNo;
        this.deviceSupport = in.deviceSupport;
        this.displayGitSha = in.displayGitSha;
        this.thumbImgTime = in.thumbImgTime;
        this.thumbImgUrl = in.thumbImgUrl;
        this.quantityCharge = in.quantityCharge;
        this.newestFirmwareId = in.newestFirmwareId;
        this.deviceStatus = in.deviceStatus;
        this.deviceDormancyMessage = in.deviceDormancyMessage;
        this.deviceDormancyWakeTime = in.deviceDormancyWakeTime;
        this.codec = in.codec;
        this.firmwareSupported = in.firmwareSupported;
        this.defaultCodec = in.defaultCodec;
        this.showCodecChange = in.showCodecChange;
        this.linkedPlatforms = in.linkedPlatforms;
        this.offlineTime = in.offlineTime;
        this.deviceVipLevel = in.deviceVipLevel;
        this.chargingMode = in.chargingMode;
    }

    /**
     * Any level other than 0 counts, e.g. 1 or 2 gives true and only 0 gives false.
     */
    public boolean isDeviceVip(){
        return deviceVipLevel != 0;
    }

    /**
     * Equality uses serialNumber alone, so two beans for the same camera with different status are
     * equal, and two beans with null serials are equal too; hashCode uses the same key, and the
     * two must change together.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DeviceBean)) return false;
        DeviceBean that = (DeviceBean) o;
        return Objects.equals(getSerialNumber(), that.getSerialNumber());
    }

    @Override
    public int hashCode() {
        // Objects.hash wraps the serial in a one-element array, so a null serial hashes to 31
        // instead of throwing.
        return Objects.hash(getSerialNumber());
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public DeviceModel getDeviceModel() {
        // Hands back a fresh empty DeviceModel when unset without storing it, so callers never get
        // null but edits to that instance are lost and its modelName is null.
        return deviceModel == null ? new DeviceModel() : deviceModel;
    }

    public void setDeviceModel(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getMcuNumber() {
        return mcuNumber;
    }

    public void setMcuNumber(String mcuNumber) {
        this.mcuNumber = mcuNumber;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getActivatedTime() {
        return activatedTime;
    }

    public void setActivatedTime(int activatedTime) {
        this.activatedTime = activatedTime;
    }

    public String getModelNo() {
        return modelNo;
    }

    public void setModelNo(String modelNo) {
        this.modelNo = modelNo;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public int getActivated() {
        return activated;
    }

    public void setActivated(int activated) {
        this.activated = activated;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getAdminId() {
        return adminId;
    }

    public void setAdminId(int adminId) {
        this.adminId = adminId;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getOnline() {
        return online;
    }

    /**
     * Only the value 1 counts as online; 0 and any other value give false.
     */
    public boolean isDeviceOnLine() {
        return online == 1;
    }

    public boolean isDeviceOffline() {
        // 1.离线状态 online=0 deviceStatus=12不显示睡眠显示离线
        // 2.离线状态 online=0，deviceStatus=11 低电量关机不显示睡眠，显示离线
        if (online == 0) {
            // Example: online 0 with deviceStatus 11 gives false here while isShutDownLowPower is
            // true; online 0 with deviceStatus 3 gives true. Any online value other than 0 returns
            // false.
            return deviceStatus != 11 && deviceStatus != 12;
        }
        return false;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public int getAwake() {
        return awake;
    }

    public void setAwake(int awake) {
        this.awake = awake;
    }

    /**
     * True only for a camera that is online and not awake (online 1, awake 0); an offline camera
     * never counts as low power here.
     */
    public boolean isLowPower() {
        return online == 1 && awake == 0;
    }

    public int getFirmwareStatus() {
        return firmwareStatus;
    }

    /**
     * Example: firmwareStatus 13 (binary 1101) has bits 0, 2 and 3 set, so needOta,
     * isFirmwareUpdateing and needForceOta all return true; with 4 (binary 100) only
     * isFirmwareUpdateing does.
     */
    public boolean needOta() {
        // bit0: 是否需要OTA，0-不需要ota，1-需要ota
        return ((firmwareStatus >> 0) & 1) == 1;
    }

    /**
     * 判断设备升级状态
     *
     * @return true-正在升级 false-未处于升级状态
     */
    public boolean isFirmwareUpdateing() {
        // bit2: 更新状态 0-未处于升级状态1-正在升级
        return ((firmwareStatus >> 2) & 1) == 1;
    }


    /**
     * 设备需要强制升级
     *
     * @return true：强制升级 false：不需要强制升级
     */
    public boolean needForceOta() {
        // bit3: 强制升级
        return ((firmwareStatus >> 3) & 1) == 1;
    }

    public void setFirmwareStatus(int firmwareStatus) {
        this.firmwareStatus = firmwareStatus;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }

    public String getNetworkName() {
        return networkName;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public int getIsCharging() {
        return isCharging;
    }

    /**
     * Only the value 1 counts as charging; the int form stays readable through getIsCharging.
     */
    public boolean isCharging() {
        return isCharging == 1;
    }

    public void setIsCharging(int isCharging) {
        this.isCharging = isCharging;
    }

    public String getAdminName() {
        return adminName;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    /**
     * Returns adminPhone when it is neither null nor empty, since TextUtils.isEmpty covers both,
     * otherwise adminEmail, which may itself be null.
     */
    public String getAdminAccount(){
        if(!TextUtils.isEmpty(adminPhone)) return adminPhone;

        return adminEmail;
    }
    public String getAdminEmail() {
        return adminEmail;
    }

    public void setAdminEmail(String adminEmail) {
        this.adminEmail = adminEmail;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getFirmwareId() {
        return firmwareId;
    }

    public void setFirmwareId(String firmwareId) {
        this.firmwareId = firmwareId;
    }

    public Object getManufacturerId() {
        return manufacturerId;
    }

    public void setManufacturerId(Object manufacturerId) {
        this.manufacturerId = manufacturerId;
    }

    public String getUserSn() {
        return userSn;
    }

    public void setUserSn(String userSn) {
        this.userSn = userSn;
    }

    public int getPersonDetect() {
        return personDetect;
    }

    public void setPersonDetect(int personDetect) {
        this.personDetect = personDetect;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getWifiChannel() {
        return wifiChannel;
    }

    public void setWifiChannel(String wifiChannel) {
        this.wifiChannel = wifiChannel;
    }

    /**
     * Accepts any formatStatus except 23, so it is broader than hasSdCardAndSupport (0 or 13) and
     * isSdCardNormal (0 only); e.g. 13 passes the first two checks but not the third.
     */
    public boolean supportSdCard() {
        return (sdCard != null) && (sdCard.formatStatus != 23);
    }

    public boolean hasSdCardAndSupport() {
        return sdCard != null && (sdCard.formatStatus == 0 || sdCard.formatStatus == 13);
    }
    public boolean isSdCardNormal() {
        return sdCard != null && sdCard.formatStatus == 0;
    }
    /**
     * Card state reported for the device; formatStatus holds the code that the SD queries on
     * DeviceBean compare against.
     */
    public static class SDCardData implements Serializable {
        public int formatStatus;
        public int used;
        public int total;
        public boolean isSdCardUnUseful(){
            return  formatStatus == 0;
        }

        public boolean needFormat(){
            return formatStatus == 13;
        }
    }

    /**
     * Per-device capability flags; DeviceBean's queries over this object read one member each and
     * return false when the whole object is null. deviceDormancySupport is an int that
     * isSupportSleep compares with 1.
     */
    public static class DeviceSupport implements Serializable {
        public boolean deviceSupportAlarm;
        public boolean deviceSupportMirrorFlip;
        public boolean p2pConnMgtStrategy;
        public boolean supportRecLamp;
        public boolean supportVoiceVolume;
        public boolean supportAlarmVolume;
        public boolean supportCryDetect;
        public List<String> deviceSupportResolution;
        public List<DeviceRatio> deviceSupportResolutionV1;
        public boolean killKeepAlive;
        public int deviceDormancySupport; //是否支持休眠功能:0-不支持 1-支持
        public boolean supportWebrtc;
        public boolean supportMechanicalDingDong;
    }

    /**
     * One entry of deviceSupportResolutionV1, made of three plain strings.
     */
    public static class DeviceRatio implements Serializable{
        public String resolution;
        //分辨率级别
        public String resolutionLevel;
        public String resolutionDesc;
    }

    /**
     * Model-level traits: isSupportBattery, isSupportRocker, isSupportLight, isSupportSportAuto
     * and isWebRTC on DeviceBean read canStandby, canRotate, whiteLight, supportMotionTrack and
     * streamProtocol from it.
     */
    public static class DeviceModel implements Serializable {
        public boolean canRotate;
        public boolean canStandby;
        public boolean whiteLight;
        public String modelName;
        public String streamProtocol;
        public String audioCodecType;
        public String liveApp;
        public String recApp;
        public boolean devicePersonDetect;
        public boolean supportMotionTrack;
        public int sdCardFeatures;

        public boolean isCanRotate(){
            return canRotate;
        }

        /**
         * Case-sensitive prefix match on "CB", so a modelName such as "CB1" passes; a null name
         * gives false.
         */
        public boolean isB0(){
            return modelName != null && modelName.startsWith("CB");
        }

        /**
         * Exact, case-sensitive match with the constant first, so a null modelName gives false
         * instead of throwing; isG1 works the same way.
         */
        public boolean isG0(){
            return "G0".equals(modelName);
        }

        public boolean isG1(){
            return "G1".equals(modelName);
        }
    }

    public static final String P_1080 = "1920x1080";
    public static final String P_720 = "1280x720";

    /**
     * Exact string equality with P_720, so "1280X720" or a null recResolution gives false.
     */
    public boolean is720P() {
        return P_720.equals(recResolution);
    }
    public boolean isAntiflickerSupport() {
        return antiflickerSupport;
    }

    public void setAntiflickerSupport(boolean antiflickerSupport) {
        this.antiflickerSupport = antiflickerSupport;
    }
    public String getDisplayModelNo() {
        return displayModelNo;
    }

    public void setDisplayModelNo(String displayModelNo) {
        this.displayModelNo = displayModelNo;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSmallIcon() {
        return smallIcon;
    }

    public void setSmallIcon(String smallIcon) {
        this.smallIcon = smallIcon;
    }

    public String getCodec() {
        return codec;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public String getDefaultCodec() {
        return defaultCodec;
    }

    public void setDefaultCodec(String defaultCodec) {
        this.defaultCodec = defaultCodec;
    }

    public Boolean getShowCodecChange() {
        return showCodecChange;
    }

    public void setShowCodecChange(Boolean showCodecChange) {
        this.showCodecChange = showCodecChange;
    }

    public String getLinkedPlatforms() {
        return linkedPlatforms;
    }

    public void setLinkedPlatforms(String linkedPlatforms) {
        this.linkedPlatforms = linkedPlatforms;
    }

    /**
     * Replaces a null list with a new empty one and stores it, so later calls return that same
     * list and additions to it persist.
     */
    public List<Pair> getAi() {
        if (ai == null) ai = new ArrayList<>();
        return ai;
    }

    public void setAi(List<Pair> ai) {
        this.ai = ai;
    }

    /**
     * Case-sensitive substring check on the model's stream protocol, e.g. "p2p-webrtc" gives true
     * and "WebRTC" false. It reads deviceModel, while isSupportWebrtc reads the deviceSupport
     * flag, so the two can disagree.
     */
    public boolean isWebRTC() {
        return deviceModel != null && deviceModel.streamProtocol != null
                && deviceModel.streamProtocol.contains("webrtc");
    }

    //是否支持电池供电
    public boolean isSupportBattery() {
        return deviceModel != null && deviceModel.canStandby;
    }
    //是否支持摇头-全景
    public boolean isSupportRocker() {
        return deviceModel != null && deviceModel.canRotate;
    }
    //是否支持休眠功能
    public boolean isSupportSleep(){
        // Only the value 1 counts; 0 and any other value mean no dormancy support.
        return deviceSupport != null && deviceSupport.deviceDormancySupport == 1;
    }

    public String getSleepMsg(){
        // Never returns null, so callers can use the result without a check.
        return deviceDormancyMessage != null ? deviceDormancyMessage : "";
    }

    public boolean isDeviceSleep(){
        // Needs both status code 3 and dormancy support; a camera reporting 3 without support does
        // not count as asleep.
        return deviceStatus == 3 && isSupportSleep();
    }

    //按键强制关机
    public boolean isShutDownPressKey(){
        // With isShutDownLowPower this covers the two cases isDeviceOffline excludes, so whenever
        // online is 0 exactly one of the three methods is true.
        return online == 0 && deviceStatus == 12;
    }

    //低电量关机
    public boolean isShutDownLowPower(){
        return online == 0 && deviceStatus == 11;
    }

    public String getOfflineTime(){
        return offlineTime;
    }

    //是否支持补光灯
    public boolean isSupportLight(){
        return deviceModel != null && deviceModel.whiteLight;
    }
    //是否支持运动追踪
    public boolean isSupportSportAuto(){
        return deviceModel != null && deviceModel.supportMotionTrack;
    }
    //是否是管理员
    public boolean isAdmin(){
        // Compares ids only, and both default to 0, so a bean whose ids were never filled in reads
        // as admin.
        return userId == adminId;
    }

    //是否支持告警
    public boolean isSupportAlarm(){
        return deviceSupport != null && deviceSupport.deviceSupportAlarm;
    }

    //是否支持声音检测
    public boolean isSupportCryDetection(){
        return deviceSupport != null && deviceSupport.supportCryDetect;
    }

    //支持人形检测
    public boolean isSupportPersonDetect(){
        return false;
    }

    //返回设备model名称
    public String getDeviceModelName(){
        // Prefers displayModelNo when it is non-empty, otherwise the model's modelName, which is
        // null when getDeviceModel hands back an empty DeviceModel.
        return TextUtils.isEmpty(displayModelNo) ? getDeviceModel().modelName : displayModelNo;
    }

    //是否支持镜像翻转
    public boolean isDeviceSupportMirrorFlip(){
        return deviceSupport != null && deviceSupport.deviceSupportMirrorFlip;
    }

    //是否支持录制灯
    public boolean isSupportRecLamp() {
        return deviceSupport != null && deviceSupport.supportRecLamp;
    }

    //是否支持语音音量
    public boolean isSupportVoiceVolume() {
        return deviceSupport != null && deviceSupport.supportVoiceVolume;
    }

    //是否支持告警音量
    public boolean isSupportAlarmVolume() {
        return deviceSupport != null && deviceSupport.supportAlarmVolume;
    }

    //是否支持机械铃
    public boolean isSupportMechanicalDingDong() {
        return deviceSupport != null && deviceSupport.supportMechanicalDingDong;
    }

    //是否支持webrtc
    public boolean isSupportWebrtc() {
        return deviceSupport != null && deviceSupport.supportWebrtc;
    }
    public Long getThumbImgTime() {
        return thumbImgTime;
    }

    public void setThumbImgTime(Long thumbImgTime) {
        this.thumbImgTime = thumbImgTime;
    }

    public String getThumbImgUrl() {
        return thumbImgUrl;
    }

    public void setThumbImgUrl(String thumbImgUrl) {
        this.thumbImgUrl = thumbImgUrl;
    }

    public boolean isKillKeepAlive(){
        return deviceSupport != null && deviceSupport.killKeepAlive;
    }

    public String getNewestFirmwareId() {
        return newestFirmwareId;
    }

    public void setNewestFirmwareId(String newestFirmwareId) {
        this.newestFirmwareId = newestFirmwareId;
    }

    public String getFirmwareVersionString() {
        // Returns "" instead of null, so the result can be shown or compared without a check.
        return TextUtils.isEmpty(newestFirmwareId) ? "" : newestFirmwareId;
    }

    public boolean isfirmwareSupported() {
        return firmwareSupported;
    }

    public void setfirmwareSupported(boolean firmwareSupported) {
        this.firmwareSupported = firmwareSupported;
    }

    // ---- bind: a camera that is its own Wi-Fi hotspot (AP), as the phone keeps it ----

    /** The camera's hotspot name, password and the password the app set on it. */
    public String apDeviceSSID;
    public String apDeviceSSIDPassword;
    public String apDeviceSSIDSafePassword;
    /** The cloud's hotspot text of the camera (JSON: ssid, password, ...). */
    public String apInfo;
    /** The language the camera speaks in hotspot mode. */
    public String apLanguage;
    /** Whether the phone reaches this camera only through its hotspot. */
    public boolean mApType;
    /** The camera's address and port on its own hotspot. */
    public String mIp;
    /**
     * Defaults to 0 until set, like the other int fields in this group.
     */
    public int mPort;
    /** When the phone last changed its copy (s since 1970), and whether the cloud has that copy. */
    public int saveToLocalTime;
    public boolean isApSyncServer;
    /** Removed by the user, until the cloud hears of it. */
    public boolean isDelete;
    /** When the cloud's copy last changed (s since 1970). */
    public int lastAct;

    /** Takes over the hotspot details (name, passwords, text, language) of other. */
    public void copyApData(DeviceBean other) {
        // Precondition: other is non-null, since its fields are read directly with no check.
        apDeviceSSID = other.apDeviceSSID;
        apDeviceSSIDPassword = other.apDeviceSSIDPassword;
        apDeviceSSIDSafePassword = other.apDeviceSSIDSafePassword;
        apInfo = other.apInfo;
        apLanguage = other.apLanguage;
        // Besides the details in the comment above, the reach mode, address and port are taken
        // too; saveToLocalTime, isApSyncServer, isDelete and lastAct keep their current values.
        mApType = other.mApType;
        mIp = other.mIp;
        mPort = other.mPort;
    }
}
