/*
 * Maps a cloud error code to a string resource and returns its text. Several codes share one
 * message, and any code not listed falls to a general error text.
 */
package com.ai.guard.vicohome.utils

import com.ai.guard.vicohome.MyApp
import com.ai.guard.vicohome.R
import com.belvovia.common.Const

/** The message to show for a cloud error code (Const.ResponseCode). */
object ErrorCodeParserUtil {
    fun parse(errorCode: Int): String {
        val resId = when (errorCode) {
            Const.ResponseCode.INVALID_EMAIL -> R.string.email_invalid_tips
            Const.ResponseCode.ACCOUNT_NOT_REGISTERED -> R.string.email_unregister_tips
            Const.ResponseCode.ACCOUNT_IN_USE -> R.string.already_register
            Const.ResponseCode.WRONG_PASSWORD -> R.string.pwd_error
            // Wrong, missing or never-requested confirmation codes all show the same invalid-code
            // message.
            Const.ResponseCode.WRONG_CONFIRM_CODE,
            Const.ResponseCode.CONFIRM_CODE_REQUIRED,
            Const.ResponseCode.CONFIRM_NOT_REQUESTED -> R.string.error_vaild_code
            Const.ResponseCode.CONFIRM_EXPIRED -> R.string.verification_code_expired
            // Too many requests and too many wrong attempts show one rate-limit message.
            Const.ResponseCode.FREQUENT_CONFIRM,
            Const.ResponseCode.CODE_TOO_MAY_ERROR,
            Const.ResponseCode.CONFIRM_BEYOND_LIMIT -> R.string.request_frequent
            else -> R.string.other_error_with_code
        }
        // The text is resolved through the application instance, so parse needs no screen to run.
        return MyApp.getInstance().getString(resId)
    }
}
