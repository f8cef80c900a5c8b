package com.belvovia.common.utils;

/** A unit that byte counts are expressed in. */
public enum SizeUnit {
    MB(1024L * 1024L);

    public final long bytes;

    SizeUnit(long bytes) {
        this.bytes = bytes;
    }
}
