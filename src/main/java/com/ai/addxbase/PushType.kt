package com.ai.addxbase

/**
 * The push service a token belongs to: Firebase Cloud Messaging or TPNS.
 */
enum class PushType {
    PUSH_FCM,
    PUSH_TPNS
}
