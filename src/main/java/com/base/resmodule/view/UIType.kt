package com.base.resmodule.view

/** What CommonEmptyErrorView shows: nothing set (NORMAL), no network, no data, or a failed load. */
enum class UIType {
    NORMAL, ERROR_NO_NETWORK, EMPTY, ERROR_LOAD_DATA
}
