package com.ai.addx.model;

import java.io.Serializable;

/** Marks a class that is read from or written to the server's JSON. */
public interface JsonBean extends Serializable {
}
