/*
 * Request body with one location id; the no-argument constructor leaves it 0.
 */
package com.ai.addx.model.request;

public class DeleteLocationEntry extends BaseEntry {
    public int id;

    public DeleteLocationEntry() {
    }

    public DeleteLocationEntry(int id) {
        this.id = id;
    }
}
