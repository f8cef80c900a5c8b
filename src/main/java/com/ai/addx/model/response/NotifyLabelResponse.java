/*
 * Answer whose data is a list of NotifyLabelEntry items, a type from the request package.
 */
package com.ai.addx.model.response;

import com.ai.addx.model.request.NotifyLabelEntry;
import java.util.ArrayList;

public class NotifyLabelResponse extends BaseResponse {
    public ArrayList<NotifyLabelEntry> data;
}
