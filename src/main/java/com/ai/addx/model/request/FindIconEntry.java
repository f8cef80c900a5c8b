/*
 * Request body carrying the userSns list, typed as ArrayList rather than List.
 */
package com.ai.addx.model.request;

import java.util.ArrayList;

public class FindIconEntry extends BaseEntry {
    public ArrayList<String> userSns;
}
