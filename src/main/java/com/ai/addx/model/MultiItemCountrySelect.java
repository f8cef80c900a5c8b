/*
 * Wraps one list row for the BaseRecyclerViewAdapterHelper multi-type adapter: getItemType, LETTER
 * or REGION here, selects the row's layout, data carries its payload, and selected is a flag the
 * class only stores.
 */
package com.ai.addx.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public class MultiItemCountrySelect implements MultiItemEntity, Serializable {

    private int itemType;
    private Object data;
    private boolean selected;

    public static final int LETTER = 1;
    public static final int REGION = 2;

    public MultiItemCountrySelect(int itemType, Object data){
        this.itemType = itemType;
        this.data = data;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    /**
     * Unchecked cast: the type comes from the caller's assignment, and a mismatch throws
     * ClassCastException there, not here.
     */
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
