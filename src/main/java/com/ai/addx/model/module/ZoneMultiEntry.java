package com.ai.addx.model.module;

import android.graphics.Bitmap;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/** A row of the activity zone list: a zone, or a control row when data is null. */
public class ZoneMultiEntry implements MultiItemEntity {
    private final int itemType;
    private final Object data;
    /** The latest live picture, shown under a zone row. */
    private Bitmap bitmap;

    public ZoneMultiEntry(int itemType, Object data) {
        this.itemType = itemType;
        this.data = data;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public Object getData() {
        return data;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
