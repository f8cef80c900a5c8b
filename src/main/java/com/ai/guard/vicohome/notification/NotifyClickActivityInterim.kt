package com.ai.guard.vicohome.notification

import com.ai.addxbase.mvvm.BaseActivity

/**
 * Interim version (owned by the push area; the real screen is NotifyClickActivity.kt, left out
 * of the build until that area lands it): the players close it by class when a notification
 * opened them. Nothing in this build starts it.
 */
class NotifyClickActivity : BaseActivity()
