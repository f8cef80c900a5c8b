/*
 * Holds one event: a time span from startTime to endTime, a count of library items, trace IDs kept
 * as a single string, and tags as a map from string to integer. getItemType uses the same rule as
 * the record bean, returning 1 when the cloud flag is set and otherwise 2 for a null or empty
 * image URL. Marked is stored as an int with a boolean view and a boolean setter. Missing has only
 * int accessors here. getTagsBean turns the tag map into a RecordTags object on demand.
 */
package com.a4x.a4xlibrary.model.response;

import com.a4x.a4xlibrary.utils.CloudConfig;
import com.ai.addx.model.BaseRecordBean;
import com.ai.addx.model.multitype.ItemTypeProvider;
import com.ai.addxbase.util.UiThread;

import java.util.LinkedHashMap;

public class RecordEventBean extends BaseRecordBean implements ItemTypeProvider {
    private int adminId;
    private String deviceName;
    private int endTime;
    private String imageUrl;

    /**
     * Public field that also has a getter and setter, so callers may use either route.
     */
    public int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLibraryCount() {
        return libraryCount;
    }

    public void setLibraryCount(int libraryCount) {
        this.libraryCount = libraryCount;
    }

    /**
     * Declared after its accessors; Java field order does not affect them.
     */
    private int libraryCount;

    private String traceIds;

    private int marked;
    private int missing;
    private double period;
    private String serialNumber;
    private int startTime;
    /**
     * A LinkedHashMap keeps tag entries in insertion order, so code that iterates getTags sees
     * them in the order they were put in.
     */
    private LinkedHashMap<String, Integer> tags;
    private String videoEventKey;
    private String videoUrl;
    private boolean hasPossibleSubcategory;

    public int getAdminId() {
        return adminId;
    }

    public void setAdminId(int adminId) {
        this.adminId = adminId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setHasPossibleSubcategory(boolean hasPossibleSubcategory) {
        this.hasPossibleSubcategory = hasPossibleSubcategory;
    }

    public boolean isHasPossibleSubcategory() {
        return hasPossibleSubcategory;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public int getItemType() {
        // A true cloud flag forces type 1 whatever the image URL is.
        if (CloudConfig.getIsLibraryCloud()) {
            return 1;
        }
        // Null or "" gives 2, and any non-empty URL gives 1.
        return getImageUrl() == null || getImageUrl().isEmpty() ? 2 : 1;
    }

    public int getMarked() {
        return marked;
    }

    public boolean isMarked() {
        // Only 1 counts as marked, so a value such as 2 stored through setMarked(int) reads as not
        // marked.
        return marked == 1;
    }

    public int getMissing() {
        return missing;
    }

    public void setMissing(int missing) {
        this.missing = missing;
    }

    public void setMarked(int marked) {
        this.marked = marked;
    }

    /**
     * Keeps marked at 0 or 1, unlike the int overload above, which stores any value.
     */
    public void setMarked(boolean marked) {
        if (marked) {
            this.marked = 1;
        } else {
            this.marked = 0;
        }
    }

    public double getPeriod() {
        return period;
    }

    public void setPeriod(double period) {
        this.period = period;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public LinkedHashMap<String, Integer> getTags() {
        return tags;
    }

    public void setTags(LinkedHashMap<String, Integer> tags) {
        this.tags = tags;
    }

    public String getTraceIds() {
        return traceIds;
    }

    public void setTraceIds(String traceIds) {
        this.traceIds = traceIds;
    }

    public RecordTags getTagsBean() {
        // Runs the conversion again on every call, with nothing cached, so later changes to tags
        // show up in the next result.
        try {
            return (RecordTags) UiThread.mapToBeanByField(tags, RecordTags.class);
        } catch (Exception e) {
            return new RecordTags();
        }
    }

    public String getVideoEventKey() {
        return videoEventKey;
    }

    public void setVideoEventKey(String videoEventKey) {
        this.videoEventKey = videoEventKey;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
