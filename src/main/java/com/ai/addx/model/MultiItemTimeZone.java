/*
 * Wraps one row of a two-level grouped list for the multi-type adapter: GROUP_PARENT or
 * GROUP_CHILD selects the layout via getItemType, data holds the payload through an unchecked
 * generic getter, and selected is a stored flag.
 */
package com.ai.addx.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public class MultiItemTimeZone implements MultiItemEntity, Serializable {

    private int itemType;
    private Object data;
    private boolean selected;

    public static final int GROUP_PARENT = 1;
    public static final int GROUP_CHILD = 2;

    public MultiItemTimeZone(int itemType, Object data){
        this.itemType = itemType;
        this.data = data;
    }

    @Override
    public int getItemType() {
        return itemType;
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
}
