/*
 * Wraps any payload with an integer view type, which getItemType returns so multi-type list
 * adapters can choose a layout per item.
 */
package com.ai.addxbase.theme

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

open class ItemEntry : MultiItemEntity, Serializable {

    open var type: Int
    open var data: Any? = null

    constructor(type: Int, data: Any? = null) {
        this.type = type
        this.data = data
    }

    override fun getItemType() : Int {
        return type
    }


}
