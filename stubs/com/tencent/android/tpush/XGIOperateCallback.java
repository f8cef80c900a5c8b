// Stand-in for Tencent Push (TPNS, com.tencent.tpns, not served by any registry): the result
// callback of XGPushManager's register and bind calls.
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
