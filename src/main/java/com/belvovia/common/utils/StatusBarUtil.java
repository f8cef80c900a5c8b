package com.belvovia.common.utils;

/** Another name for StatusBarUtils. */
public final class StatusBarUtil extends StatusBarUtils {
}
