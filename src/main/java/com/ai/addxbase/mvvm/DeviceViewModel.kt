package com.ai.addxbase.mvvm

import android.app.Application

/** A device's data for a screen: the shared device calls of RxViewModel (getSingleDevice ...). */
open class DeviceViewModel(application: Application) : RxViewModel(application)
