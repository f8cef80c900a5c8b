package com.ai.addxbase;

/** A started SDK call the caller may stop; stopping a call that has ended does nothing. */
public interface Cancelable {
    void cancel();
}
