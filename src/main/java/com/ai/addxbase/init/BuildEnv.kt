/*
 * Maps each build environment to its string key, which toString returns and parseEnv matches
 * exactly, throwing IllegalArgumentException for null or unknown input.
 */
package com.ai.addxbase.init

enum class BuildEnv(private val mEnv: String) {
    TEST("test"),
    STAGING("staging"),
    PRE("pre"),
    PROD("prod-k8s");

    override fun toString(): String {
        return mEnv
    }

    companion object {
        @JvmStatic
        fun parseEnv(arg: String?): BuildEnv {
            return values().firstOrNull { it.mEnv == arg } ?: throw IllegalArgumentException("BuildEnv argument exception")
        }
    }
}
