/*
 * Exposes VibrateHelper through one shared object's vibrator property.
 */
package com.belvovia.common.utils

object CommonUtils {
    val vibrator = VibrateHelper
}
