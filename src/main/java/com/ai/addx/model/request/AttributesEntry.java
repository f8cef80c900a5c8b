/*
 * Request body listing, for one device, the attributes to change as name and value pairs.
 */
package com.ai.addx.model.request;

import com.ai.addx.model.JsonBean;
import java.util.List;

public class AttributesEntry extends BaseEntry {
    public String serialNumber;
    public List<Modifiable> modifiableAttributes;

    public static class Modifiable implements JsonBean {
        public String name;
        public Object value;
    }
}
