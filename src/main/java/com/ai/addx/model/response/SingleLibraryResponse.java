/*
 * Carries one library record as the cloud answer's data, next to BaseResponse's result and msg.
 */
package com.ai.addx.model.response;

import com.ai.addx.model.RecordBean;

public class SingleLibraryResponse extends BaseResponse {
    public RecordBean data;

    public RecordBean getData() {
        return data;
    }
}
