package com.ai.guard.vicohome.modules.library.download;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the results of a batch of transfers and its overall percentage. Each transfer (keyed by
 * its file path) weighs 1/count of the whole; a finished transfer counts as 100%. For example,
 * with 4 transfers, one finished and one at half, the batch is at (100 + 50) / 4 = 37%.
 * tsRetCount counts transfers that returned (finished, failed or paused), tsFinishedCount only
 * the finished ones.
 */
public class DownloadPercentCal {
    private final Map<String, Integer> percents = new HashMap<>();
    private int totalCount;
    private int processPercent;
    private int tsRetCount;
    private int tsFinishedCount;

    public synchronized void reset() {
        percents.clear();
        totalCount = 0;
        processPercent = 0;
        tsRetCount = 0;
        tsFinishedCount = 0;
    }

    /** Records soFar of total for the transfer at path, in a batch of count transfers. */
    public synchronized void calPercentAllTotal(int count, String path, long soFar, long total) {
        totalCount = count;
        if (total <= 0 || path == null) {
            return;
        }
        int percent = (int) Math.min(100, soFar * 100 / total);
        Integer old = percents.get(path);
        if (old == null || old < percent) {
            percents.put(path, percent);
        }
        update();
    }

    /** The transfer at path is complete. */
    public synchronized void singleTaskCompleted(String path) {
        if (path != null) {
            percents.put(path, 100);
        }
        update();
    }

    private void update() {
        if (totalCount <= 0) {
            return;
        }
        int sum = 0;
        for (int p : percents.values()) {
            sum += p;
        }
        processPercent = Math.min(100, sum / totalCount);
    }

    public synchronized int getProcessPercent() {
        return processPercent;
    }

    public synchronized int getTsRetCount() {
        return tsRetCount;
    }

    public synchronized int getTsFinishedCount() {
        return tsFinishedCount;
    }

    public synchronized void incrementTsRetCount() {
        tsRetCount++;
    }

    public synchronized void incrementTsFinishedCount() {
        tsFinishedCount++;
    }
}
