package com.ai.addxbase;

/**
 * Result of a firmware update started through DeviceOTACore: the CallBack results, the progress in
 * percent, and whether the core follows the update (polling its status) or hands on the raw
 * answers.
 */
public interface OTACallback<T> extends CallBack<T> {
    void onProcess(int progress);

    /** True: status answers are turned into progress and end the polling when final. */
    boolean isNeedOtastatusProcess();

    /** True: a started update is polled every 5 s until it ends. */
    boolean isNeedOtaStartProcess();
}
