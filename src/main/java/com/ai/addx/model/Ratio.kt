/*
 * Enumerates video resolutions, each pairing a width-by-height string with a weight, and
 * parseRatio maps the accepted spellings of a resolution back to its constant, returning the
 * caller's default for anything it does not recognise.
 */
package com.ai.addx.model

enum class Ratio(
    val value: String,
// 权重
    val wight: Int
) {
    AUTO("auto", 0),

    P360("640x360", 1),

    P720("1280x720", 2),

    P1080("1920x1080", 3),

    P_2K("2048x1440", 4),

    P_2K_2560("2560x1440", 5),

    // 3840×2160
    P_4K_3840("3840x2160", 6),

    // 4:3
    P480("640x480", 7),
    P720_960("960x720",8);

    companion object {
        val R_AUTO = "AUTO"
        val R_SD = "SD"
        val R_HD = "HD"
        val R_2K = "2K"
        val R_4K = "4K"
    }
}

private const val TAG = "Ratio"

/**
 * Matching is exact and case-sensitive, so "720p" falls through to defaultValue, and "P1440" maps
 * to P_2K, whose value is 2048x1440.
 */
fun parseRatio(value: String, defaultValue: Ratio): Ratio {
    return when (value) {
        "AUTO", "auto" -> Ratio.AUTO
        Ratio.P360.value, "360P", "P360" -> Ratio.P360
        Ratio.P720.value, "720P", "P720" -> Ratio.P720
        Ratio.P720_960.value  -> Ratio.P720_960
        Ratio.P1080.value, "P1080", "1080P" -> Ratio.P1080
        Ratio.P_2K.value, "2K", "P1440" -> Ratio.P_2K
        Ratio.P_2K_2560.value -> Ratio.P_2K_2560
        Ratio.P_4K_3840.value, "3840×2160" -> Ratio.P_4K_3840
        Ratio.P480.value -> Ratio.P480
        else -> defaultValue
    }


}
