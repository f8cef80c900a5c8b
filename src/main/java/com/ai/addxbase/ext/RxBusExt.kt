@file:JvmName("RxBusExt")

package com.ai.addxbase.ext

import com.blankj.rxbus.RxBus

/** Posts an event that carries nothing but its tag (for "refresh" style notices). */
fun RxBus.sendTag(tag: String) {
    post(Any(), tag)
}
