package com.ai.addx.model;

import java.io.Serializable;
import java.util.Objects;

/** A place cameras are in (living room, front door...): its id on the cloud and its name. Two locations are the same when their names are. */
public class LocationBean implements Serializable {
    private int id;
    private String locationName;
    private boolean select;
    private boolean localData;

    public LocationBean() {
    }

    /** A location the app offers before the cloud knows it. */
    public LocationBean(String locationName) {
        this.locationName = locationName;
        this.localData = true;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isSelected() {
        return select;
    }

    public void setSelected(boolean selected) {
        this.select = selected;
    }

    public boolean isLocalData() {
        return localData;
    }

    public void setLocalData(boolean localData) {
        this.localData = localData;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LocationBean && Objects.equals(locationName, ((LocationBean) o).locationName);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(locationName);
    }
}
