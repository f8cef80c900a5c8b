package com.ai.addx.model.multitype;

/** A list item that tells the adapter which view type shows it. */
public interface ItemTypeProvider extends com.chad.library.adapter.base.entity.MultiItemEntity {
    int getItemType();
}
