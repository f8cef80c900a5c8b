package com.ai.addx.model;

import java.io.Serializable;

/** A list item the user can select. */
public class BaseSelectBean implements Serializable {
    private boolean select;

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
