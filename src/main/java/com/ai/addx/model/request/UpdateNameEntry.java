/*
 * Nickname change built by the constructor; the setter allows replacing the name afterwards.
 */
package com.ai.addx.model.request;

/** The signed-in user's new nickname. */
public class UpdateNameEntry extends BaseEntry {
    private String name;

    public UpdateNameEntry(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
