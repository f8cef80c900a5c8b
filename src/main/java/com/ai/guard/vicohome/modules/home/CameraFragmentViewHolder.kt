package com.ai.guard.vicohome.modules.home

import com.ai.addxbase.theme.ThemeCameraViewBase

/** The camera tab's themed parts (com.ai.theme.ThemeCameraHolder). */
internal fun CameraFragment.viewHolderFactory(): ThemeCameraViewBase = ThemeCameraViewBase.create()
