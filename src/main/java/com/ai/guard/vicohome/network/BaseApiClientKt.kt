/*
 * Shares the client's timeout, in seconds, and its log tag.
 */
@file:JvmName("BaseApiClientKt")

package com.ai.guard.vicohome.network

internal const val TIME_OUT = 30L // second

internal const val TAG = "BaseApiClient"
