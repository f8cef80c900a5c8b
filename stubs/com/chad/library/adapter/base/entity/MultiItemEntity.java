/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.9.x (com.chad.library), not served by any registry:
 * an item that tells BaseMultiItemQuickAdapter which layout it takes.
 */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    /** The view type; BaseMultiItemQuickAdapter maps it to the layout given by addItemType. */
    int getItemType();
}
