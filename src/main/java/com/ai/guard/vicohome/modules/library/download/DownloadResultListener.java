package com.ai.guard.vicohome.modules.library.download;

/**
 * Told once when a download queue has a result for every task: success when all finished, with
 * the finished and failed counts and the collected error text.
 */
public interface DownloadResultListener {
    void onFinish(boolean success, int successCount, int failedCount, String msg);
}
