/*
 * Wraps one row of a multi-type filter list: the view type, one of the five constants, selects the
 * layout through getItemType, data holds the row's payload, and selected is a flag the class only
 * stores. Rows compare by view type and payload, so a list can find or remove a row rebuilt from
 * the same data.
 */
package com.ai.addx.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.Objects;

public class MultiItemFilterDevice implements MultiItemEntity, Serializable {

    private int itemViewType;
    private Object data;
    private boolean selected;

    public static final int PARENT = 1;
    public static final int CHILD = 2;
    public static final int PARENT_PACKAGE = 3;
    public static final int PARENT_CAR = 4;
    public static final int PARENT_DEVICE_AZ = 5;

    public MultiItemFilterDevice(int itemViewType, Object data){
        this.itemViewType = itemViewType;
        this.data = data;
    }

    @Override
    public int getItemType() {
        return itemViewType;
    }

    public <T>  T getData() {
        return (T)data;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * selected is left out, so toggling it changes neither equality nor hashCode; when the payload
     * is a DeviceBean, two rows of the same type match when their serial numbers match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MultiItemFilterDevice)) return false;
        MultiItemFilterDevice that = (MultiItemFilterDevice) o;
        return itemViewType == that.itemViewType &&
                Objects.equals(getData(), that.getData());
    }

    @Override
    public int hashCode() {
        return Objects.hash(itemViewType, getData());
    }
}
