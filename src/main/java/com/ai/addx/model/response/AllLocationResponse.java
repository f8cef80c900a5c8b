/*
 * Answer whose data is the list of locations as LocationBean entries, with no wrapper object
 * around it.
 */
package com.ai.addx.model.response;

import com.ai.addx.model.LocationBean;
import java.util.List;

public class AllLocationResponse extends BaseResponse {
    public List<LocationBean> data;

    public List<LocationBean> getData() {
        return data;
    }
}
