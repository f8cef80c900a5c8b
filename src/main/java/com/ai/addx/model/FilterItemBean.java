package com.ai.addx.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * One choice of the library filter: its type and payload (a device, a zone or a name), the icon
 * and text resources it shows, and for event tags the tag sent to the server.
 */
public class FilterItemBean<T> implements Serializable {
    private final FilterType filterType;
    private final T data;
    private final int iconResId;
    private final int stringResId;
    public String detectionType;
    public String name;
    public String iconUrl;
    public boolean selected;

    public FilterItemBean(FilterType filterType, T data, int iconResId, int stringResId) {
        this.filterType = filterType;
        this.data = data;
        this.iconResId = iconResId;
        this.stringResId = stringResId;
    }

    public FilterItemBean(FilterType filterType, T data, String detectionType, int stringResId) {
        this(filterType, data, 0, stringResId);
        this.detectionType = detectionType;
    }

    public FilterItemBean(T data, String name, boolean selected, FilterType filterType, String iconUrl, int stringResId) {
        this(filterType, data, 0, stringResId);
        this.name = name;
        this.selected = selected;
        this.iconUrl = iconUrl;
    }

    public FilterType getFilterType() {
        return filterType;
    }

    public T getData() {
        return data;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getStringResId() {
        return stringResId;
    }

    /** Equal choices filter the same thing; the selection flag does not count. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FilterItemBean)) {
            return false;
        }
        FilterItemBean<?> that = (FilterItemBean<?>) o;
        return filterType == that.filterType && iconResId == that.iconResId && stringResId == that.stringResId
                && Objects.equals(data, that.data) && Objects.equals(detectionType, that.detectionType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(filterType, data, iconResId, stringResId, detectionType);
    }
}
