package com.ai.addxbind.devicebind

/** How the bind engine hands a camera its network. */
enum class BindType {
    /** The camera reads the Wi-Fi from a QR code the phone shows (or a cabled camera its code). */
    GEN_QR_CODE_BIND,
    /** The Wi-Fi goes to the camera over Bluetooth. */
    WIRELESS_BIND,
    /** A cabled camera gets its bind text on the local network. */
    WIRE_BIND,
    /** The phone joins the camera's own hotspot; the camera stays a hotspot camera. */
    AP_DIRECT_BIND
}
