/*
 * Defines feedback question categories, each with a string value, and parse maps such a string
 * back to its category.
 */
package com.ai.feedbackcore

import java.io.Serializable

enum class Question(var valueString: String) : Serializable {
    WIFI("wifi_issue"),
    LIVE("live_issue"),
    MOTION("motion_issue"),
    BATTERY("battery_issue"),
    BINDING("wifi_issue_binding"),
    OTHERS("others_issue");

    companion object {
        @JvmStatic
        fun parse(str: String): Question {
            // Strings that match no category fall back to OTHERS.
            val q = values().find { it.valueString == str }
            return q ?: OTHERS
        }
    }
}
