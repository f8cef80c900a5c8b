/*
 * Holds one record's data as plain fields with getter and setter pairs, on top of what
 * BaseSelectBean provides, plus a nested TAG class of per-key int counts. Nothing here computes or
 * checks anything: each setter stores its argument as given and each getter returns the field, so
 * ints start at 0, objects at null and booleans at false until set. Four fields are public and can
 * be changed directly as well as through accessors where they exist. No code here links the string
 * tags to the TAG class.
 */
package com.ai.addx.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Setters can be called in any order and more than once, and the last call wins; no field depends
 * on another, so a partly filled record is a valid state.
 */
public class RecordBean extends BaseSelectBean{

    /**
     * Ids, names, URLs and counters are stored as received; the ids are plain ints with no
     * uniqueness check, and any String field may stay null, so code reading the getters must
     * handle null.
     */
    private int adminId;
    private String activityZoneName;
    private String adminName;
    private String date;
    private String deviceName;
    private int endTime;
    private int fileSize;
    private int id;
    private int imageOnly;
    private String imageUrl;
    private int locationId;
    private String locationName;
    private int marked;
    private int missing;
    private String packageEventInfo;
    private String packageImageUrl;
    /**
     * period is the only floating-point field; nothing ties it to startTime and endTime, so it is
     * not recomputed when either of them changes.
     */
    private double period;
    private String pushInfo;
    private String role;
    private String serialNumber;
    private int startTime;
    private String tags;
    private int timestamp;
    private int userId;
    private String userName;
    private String videoEvent;
    private String videoUrl;
    /**
     * libraryIds is a single String and libraryCount a separate int; no code here splits the
     * string or counts its entries, so the two agree only if callers set both.
     */
    private String libraryIds;
    private int libraryCount;
    /**
     * adminIsVip and isLoaded are public with no accessors, so other code reads and writes them
     * directly; both start false.
     */
    public boolean adminIsVip;
    public boolean isLoaded;
    /**
     * eventInfoList and type are public but also have a getter and a setter; both routes touch the
     * same field.
     */
    public List<String> eventInfoList;
    public int type;




    public String getActivityZoneName() {
        return activityZoneName;
    }

    public void setActivityZoneName(String activityZoneName) {
        this.activityZoneName = activityZoneName;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that adds or removes items changes
     * this bean's list; the result is null until a list is set.
     */
    public List<String> getEventInfoList() {
        return eventInfoList;
    }

    /**
     * Keeps the caller's list reference, so later edits the caller makes to that list show through
     * here.
     */
    public void setEventInfoList(List<String> eventInfoList) {
        this.eventInfoList = eventInfoList;
    }

    public String getLibraryIds() {
        return libraryIds;
    }

    public void setLibraryIds(String libraryIds) {
        this.libraryIds = libraryIds;
    }

    public int getLibraryCount() {
        return libraryCount;
    }

    public void setLibraryCount(int libraryCount) {
        this.libraryCount = libraryCount;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getVideoEvent() {
        return videoEvent;
    }

    public void setVideoEvent(String videoEvent) {
        this.videoEvent = videoEvent;
    }

    public int getStartTime() {
        return startTime;
    }

    /**
     * No check that startTime is at most endTime, and either one may be set first.
     */
    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    /**
     * From here the setters for the remaining private fields come first and their getters follow
     * further down; each pair still maps to exactly one field.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public void setMarked(int marked) {
        this.marked = marked;
    }

    public void setImageOnly(int imageOnly) {
        this.imageOnly = imageOnly;
    }

    public void setPeriod(double period) {
        this.period = period;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setPackageEventInfo(String packageEventInfo) {
        this.packageEventInfo = packageEventInfo;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMissing(int missing) {
        this.missing = missing;
    }

    public void setAdminId(int adminId) {
        this.adminId = adminId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPushInfo(String pushInfo) {
        this.pushInfo = pushInfo;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setPackageImageUrl(String packageImageUrl) {
        this.packageImageUrl = packageImageUrl;
    }

    public String getDate() {
        return date;
    }

    public int getMarked() {
        return marked;
    }

    public int getImageOnly() {
        return imageOnly;
    }

    public double getPeriod() {
        return period;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getRole() {
        return role;
    }

    public String getUserName() {
        return userName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getUserId() {
        return userId;
    }

    public String getAdminName() {
        return adminName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getPackageEventInfo() {
        return packageEventInfo;
    }

    public int getFileSize() {
        return fileSize;
    }

    public int getLocationId() {
        return locationId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getMissing() {
        return missing;
    }

    public int getAdminId() {
        return adminId;
    }

    public int getId() {
        return id;
    }

    public String getPushInfo() {
        return pushInfo;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public String getPackageImageUrl() {
        return packageImageUrl;
    }

    public int getType() {
        return type;
    }

    /**
     * Writes the same public type field that other code can also assign directly.
     */
    public void setType(int type) {
        this.type = type;
    }

    /*
     "person": 0,
             "pet": 0,
             "package": 0,
             "cry": 0,
             "package_drop_off": 0,
             "package_pick_up": 0,
             "package_exist": 0,
             "vehicle_held_up": 0,
             "vehicle_out": 0,
             "vehicle_enter": 0,
             "vehicle": 0*/
    public static class TAG {
        /**
         * Each TAG field holds an int under the key listed in the comment above; apart from
         * packageX, the field names equal those keys with the underscores included, which is why
         * the accessors carry names such as getPackage_drop_off.
         */
        private int person;
        private int pet;
        private int cry;
        private int package_drop_off;
        private int package_pick_up;
        private int package_exist;
        private int vehicle_out;
        private int vehicle_enter;
        private int vehicle_held_up;
        private int vehicle;
        @SerializedName("package")
        private int packageX;

        public int getPerson() {
            return person;
        }

        public void setPerson(int person) {
            this.person = person;
        }

        public int getPet() {
            return pet;
        }

        public void setPet(int pet) {
            this.pet = pet;
        }

        /**
         * The accessors use the Java field name, not the JSON key.
         */
        public int getPackageX() {
            return packageX;
        }

        public void setPackageX(int packageX) {
            this.packageX = packageX;
        }

        public int getCry() {
            return cry;
        }

        public void setCry(int cry) {
            this.cry = cry;
        }

        public int getPackage_drop_off() {
            return package_drop_off;
        }

        public void setPackage_drop_off(int package_drop_off) {
            this.package_drop_off = package_drop_off;
        }

        public int getPackage_pick_up() {
            return package_pick_up;
        }

        public void setPackage_pick_up(int package_pick_up) {
            this.package_pick_up = package_pick_up;
        }

        public int getPackage_exist() {
            return package_exist;
        }

        public void setPackage_exist(int package_exist) {
            this.package_exist = package_exist;
        }

        public int getVehicle_held_up() {
            return vehicle_held_up;
        }

        public void setVehicle_held_up(int vehicle_held_up) {
            this.vehicle_held_up = vehicle_held_up;
        }

        public int getVehicle_out() {
            return vehicle_out;
        }

        public void setVehicle_out(int vehicle_out) {
            this.vehicle_out = vehicle_out;
        }

        public int getVehicle_enter() {
            return vehicle_enter;
        }

        public void setVehicle_enter(int vehicle_enter) {
            this.vehicle_enter = vehicle_enter;
        }

        public int getVehicle() {
            return vehicle;
        }

        public void setVehicle(int vehicle) {
            this.vehicle = vehicle;
        }
    }
}
