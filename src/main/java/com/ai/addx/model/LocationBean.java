package com.ai.addx.model;

import java.util.Objects;

/** A place devices are grouped by. Two locations are the same when their names are. */
public class LocationBean implements JsonBean {
    public int id;
    public String locationName;
    /** Offered by the app, not yet saved on the server. */
    public boolean isLocalData;
    private boolean selected;

    public LocationBean() {
    }

    public LocationBean(String locationName) {
        this.locationName = locationName;
        this.isLocalData = true;
    }

    public int getId() {
        return id;
    }

    public String getLocationName() {
        return locationName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelect() {
        return selected;
    }

    public void setSelect(boolean select) {
        this.selected = select;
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
