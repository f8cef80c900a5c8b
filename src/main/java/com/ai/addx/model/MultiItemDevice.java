package com.ai.addx.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/** A device in the camera list; the item type picks the list or the split-screen layout. */
public class MultiItemDevice implements MultiItemEntity {
    private int itemType;
    private final Object data;

    public MultiItemDevice(int itemType, Object data) {
        this.itemType = itemType;
        this.data = data;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public Object getData() {
        return data;
    }
}
