package com.ai.guard.vicohome.modules

import com.ai.addxbase.theme.ThemeMainViewBase

/** The home screen's themed frame (com.ai.theme.ThemeMainHolder). */
internal fun HomeActivity.createViewHolder(): ThemeMainViewBase = ThemeMainViewBase.create()
