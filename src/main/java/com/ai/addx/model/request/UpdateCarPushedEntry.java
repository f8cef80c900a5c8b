/*
 * Request body listing vehicle label ids for push notifications.
 */
package com.ai.addx.model.request;

import java.util.List;

public class UpdateCarPushedEntry extends BaseEntry {
    public List<String> labelIds;
}
