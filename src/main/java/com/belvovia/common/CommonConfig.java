package com.belvovia.common;

public final class CommonConfig {
    /** Turns on diagnostics that only developers should see. */
    public static boolean debug = false;
}
