package com.ai.addxavlinkage.viewmodel

import android.app.Application
import com.ai.addxbase.mvvm.RxViewModel

/** Holds the linking calls ADDXAvlinkage makes for a screen: they end with the screen. */
class AccountViewModel(application: Application) : RxViewModel(application) {
    enum class State {
        SUCCESS, ERROR
    }
}
