package com.ai.addx.model.multitype;

/** A list item that tells the adapter which view type shows it. */
public interface ItemTypeProvider {
    int getItemType();
}
