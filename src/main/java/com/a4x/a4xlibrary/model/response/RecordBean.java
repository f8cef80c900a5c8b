/*
 * Holds one recording's data as plain fields filled through setters, and tells a list which of two
 * item types to use for it. getItemType gives 1 or 2 from a global cloud flag and whether an image
 * URL is present. The marked and missing flags are stored as ints, and boolean methods read and
 * write them. isMarked is true only when marked is 1, and isViewed is true only when missing is 0.
 * adminIsVip and eventInfoList are public, so callers can also use them directly without the
 * accessors.
 */
package com.a4x.a4xlibrary.model.response;

import com.a4x.a4xlibrary.utils.CloudConfig;
import com.ai.addx.model.BaseRecordBean;
import com.ai.addx.model.multitype.ItemTypeProvider;

import java.util.List;

public class RecordBean extends BaseRecordBean implements ItemTypeProvider {

    private String activityZoneName;
    private int adminId;
    public boolean adminIsVip;
    /**
     * Public field with no getter or setter, so it is read and written directly on the instance.
     */
    private String adminName;
    private String date;
    private String deviceName;
    private int fileSize;
    private int imageOnly;
    private String imageUrl;
    /**
     * getItemType below computes its result each time and never reads this field.
     */
    private int itemType = 1;
    private int locationId;
    private String locationName;
    /**
     * isMarked reads only the value 1 as marked; 0 or any other stored value, such as 2 passed to
     * setMarked(int), reads as not marked.
     */
    private int marked;
    /**
     * Works in reverse to "viewed": isViewed is true only for 0, so 1 or any other nonzero value
     * counts as not viewed.
     */
    private int missing;
    private double period;
    private String role;
    private String serialNumber;
    private String tags;
    private int timestamp;
    private int type;
    private int userId;
    private String userName;
    private String videoEvent;
    private String videoUrl;
    /**
     * Public and also exposed through getEventInfoList and setEventInfoList, which hand the same
     * list reference in and out, so changes made through either route show up in this record.
     */
    public List<String> eventInfoList;
    private String traceId;
    private boolean hasPossibleSubcategory;
    public String getActivityZoneName() {
        return activityZoneName;
    }

    public int getAdminId() {
        return adminId;
    }

    public String getAdminName() {
        return adminName;
    }

    public String getDate() {
        return date;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public List<String> getEventInfoList() {
        return eventInfoList;
    }

    public int getFileSize() {
        return fileSize;
    }

    public int getImageOnly() {
        return imageOnly;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public int getItemType() {
        // When CloudConfig.getIsLibraryCloud() is true, the image URL is ignored and the type is
        // always 1.
        if (CloudConfig.getIsLibraryCloud()) {
            return 1;
        }
        // Goes through getImageUrl rather than the field, so null and "" both give 2, while any
        // non-empty URL such as "a.jpg" gives 1.
        return getImageUrl() == null || getImageUrl().isEmpty() ? 2 : 1;
    }

    public int getLocationId() {
        return locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public int getMarked() {
        return marked;
    }

    public int getMissing() {
        return missing;
    }

    public double getPeriod() {
        return period;
    }

    public String getRole() {
        return role;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getTags() {
        return tags;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public String getTraceId() {
        return traceId;
    }

    public int getType() {
        return type;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getVideoEvent() {
        return videoEvent;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isHasPossibleSubcategory() {
        return hasPossibleSubcategory;
    }

    public boolean isMarked() {
        // Strict equality with 1, so the value set through setMarked(int) decides the result
        // directly.
        return marked == 1;

    }

    public boolean isViewed() {
        // Inverts missing: missing 0 gives true, and missing 1 gives false.
        return missing == 0;
    }

    public void setActivityZoneName(String activityZoneName) {
        this.activityZoneName = activityZoneName;
    }

    public void setAdminId(int adminId) {
        this.adminId = adminId;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setEventInfoList(List<String> eventInfoList) {
        this.eventInfoList = eventInfoList;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setHasPossibleSubcategory(boolean hasPossibleSubcategory) {
        this.hasPossibleSubcategory = hasPossibleSubcategory;
    }

    public void setImageOnly(int imageOnly) {
        this.imageOnly = imageOnly;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    /**
     * Stores the raw int without a range check; use setMarked(boolean) to keep the value at 0 or
     * 1.
     */
    public void setMarked(int marked) {
        this.marked = marked;
    }

    public void setMissing(int missing) {
        this.missing = missing;
    }

    public void setPeriod(double period) {
        this.period = period;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVideoEvent(String videoEvent) {
        this.videoEvent = videoEvent;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Writes only 0 or 1, so isViewed(setViewed(x)) returns x again.
     */
    public void setViewed(boolean viewed) {
        if (viewed) {
            this.missing = 0;
        } else {
            this.missing = 1;
        }
    }

    /**
     * Boolean overload that keeps marked at 0 or 1, so isMarked afterwards returns exactly the
     * value passed in.
     */
    public void setMarked(boolean marked) {

        if (marked) {
            this.marked = 1;
        } else {
            this.marked = 0;
        }
    }
}
