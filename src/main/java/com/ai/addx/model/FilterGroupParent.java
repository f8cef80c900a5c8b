/*
 * Two headers are equal when their names are, so same-named headers, or two with null names, count
 * as one in sets and maps.
 */
package com.ai.addx.model;

import java.io.Serializable;
import java.util.Objects;

/** Header row of a group in the library filter. */
public class FilterGroupParent implements Serializable {
    public String name;

    public FilterGroupParent(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FilterGroupParent && Objects.equals(name, ((FilterGroupParent) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }
}
