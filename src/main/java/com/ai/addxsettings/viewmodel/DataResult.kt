package com.ai.addxsettings.viewmodel

import com.ai.addxbase.mvvm.RxViewModel

/** The state of a request and, once done, its data. */
class DataResult<T>(val state: RxViewModel.State, val data: T?)
