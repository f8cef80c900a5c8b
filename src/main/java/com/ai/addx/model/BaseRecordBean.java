package com.ai.addx.model;

/** What library records of every kind have: the selection flag and the MagicPix state. */
public class BaseRecordBean extends BaseSelectBean {
    public boolean supportMagicPix;
    public boolean magicPixEnable;

    public boolean isSupportMagicPix() {
        return supportMagicPix;
    }

    public boolean isMagicPixEnable() {
        return magicPixEnable;
    }
}
