/*
 * Answer whose data is a list of CarReIdBean entries, a type from the request package.
 */
package com.ai.addx.model.response;

import com.ai.addx.model.request.CarReIdBean;
import java.util.ArrayList;

public class CarMarkLabelResponse extends BaseResponse {
    public ArrayList<CarReIdBean> data;
}
