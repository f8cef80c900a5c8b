@file:JvmName("CallBacks")

package com.ai.addxbase

/** A CallBack that hands every result, success or error, to block as its code and data (null for an error). */
fun <T> CallBack(block: (Int, T?) -> Unit): CallBack<T> = object : CallBack<T> {
    override fun onSuccess(code: Int, msg: String?, data: T?) = block(code, data)

    override fun onError(code: Int, msg: String?) = block(code, null)
}
