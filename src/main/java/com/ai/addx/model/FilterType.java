/*
 * Enumerates the filter categories: device, other and three video-tag variants.
 */
package com.ai.addx.model;

public enum FilterType {
    DEVICE, OTHER, VIDEO_TAG, VIDEO_TAG_PACKAGE,VIDEO_TAG_CAR

}
