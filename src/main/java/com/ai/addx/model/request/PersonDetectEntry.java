/*
 * Two request bodies: the outer one names a device, a user id and an AI-analysis filter flag; the
 * nested PersonEventEntry extends BaseEntry on its own and sends, per device, lists of event names
 * for person, pet, vehicle, package and other objects.
 */
package com.ai.addx.model.request;

import com.ai.addx.model.JsonBean;
import java.util.List;

public class PersonDetectEntry extends BaseEntry {
    public String serialNumber;
    public int userId;
    public boolean filterByAiAnalyze;

    /** Which event objects a device notifies about. */
    public static class PersonEventEntry extends BaseEntry {
        public String serialNumber;
        public DetailString eventObjectType;

        public static class DetailString implements JsonBean {
            public List<String> person;
            public List<String> pet;
            public List<String> vehicle;
            public List<String> packageContent;
            public List<String> other;
        }
    }
}
