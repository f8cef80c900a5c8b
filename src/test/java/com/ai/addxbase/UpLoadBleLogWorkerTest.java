/*
 * Checks that UpLoadBleLogWorker sends the BLE bind log saved in SettingsStore to the cloud as a
 * reportLocalEvent call and clears it only after the cloud accepts it. runWorker builds the worker
 * through WorkManager's default factory with its own single-thread executor and blocks on
 * startWork for up to 30 seconds, and logReports then reads what the cloud recorded. A second run
 * with nothing saved, and a run with the cloud stopped, cover the empty and failing cases.
 */
package com.ai.addxbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Pair;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.ai.addxbase.report.CacheHolder;
import com.ai.addxbase.storage.SettingsStore;
import com.ai.guard.vicohome.CloudTestApp;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Job 7 (bind): the saved BLE bind log is uploaded by UpLoadBleLogWorker, run as WorkManager runs
 * a worker (made by its factory, its work on a background executor). Nothing in the app saves the
 * log or enqueues the worker, so the test saves the log itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class UpLoadBleLogWorkerTest {
    /**
     * A one-entry JSON array; the tests only check that it arrives and is kept byte for byte.
     */
    private static final String LOG = "[{\"step\":\"wifi\",\"code\":-3}]";

    private static ListenableWorker.Result runWorker() throws Exception {
        // A fresh executor per run is shut down in finally, so no thread outlives the call even
        // when get times out.
        ExecutorService background = Executors.newSingleThreadExecutor();
        try {
            WorkerFactory factory = WorkerFactory.getDefaultWorkerFactory();
            // The same executor is both the background executor and the task executor's base;
            // input data is empty, the run attempt count is 0, and the last two updaters are null.
            WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                    new WorkerParameters.RuntimeExtras(), 0, background, new WorkManagerTaskExecutor(background),
                    factory, null, null);
            // The worker is made by class name, and get throws TimeoutException if startWork has
            // no result within 30 seconds.
            return factory.createWorkerWithDefaultFallback(RuntimeEnvironment.getApplication(),
                    UpLoadBleLogWorker.class.getName(), params).startWork().get(30, TimeUnit.SECONDS);
        } finally {
            background.shutdown();
        }
    }

    private static List<JSONObject> logReports() {
        // Reading under the list's own lock keeps a report added meanwhile from disturbing the
        // stream.
        synchronized (CloudTestApp.cloud().state().reports) {
            return CloudTestApp.cloud().state().reports.stream()
                    .filter(r -> "reportLocalEvent".equals(r.getString("call")) && r.containsKey("bindErrorInfoList"))
                    .collect(Collectors.toList());
        }
    }

    @Test
    public void theSavedLogIsSentWithItsEventAndClearedOnceTheCloudTakesIt() throws Exception {
        SettingsStore store = SettingsStore.getInstance(RuntimeEnvironment.getApplication());
        store.setBindErrorInfo(LOG);

        assertEquals(ListenableWorker.Result.success(), runWorker());
        // The expected key and event code are read from the same pair the app reports with, rather
        // than written out here.
        Pair<String, String> event = CacheHolder.FilterCacheProvider.BindReportKeys.INSTANCE.getBINDREPORT_BIND_FAILED_ERROR_LOG();
        assertEquals(1, logReports().size());
        JSONObject report = logReports().get(0);
        assertEquals(LOG, report.getString("bindErrorInfoList"));
        assertEquals(event.first, report.getString("key"));
        assertEquals(event.second, report.getString("eventCode"));
        assertEquals(1, report.getIntValue("device_type"));
        // A null log after success shows the worker cleared it once the cloud took the report.
        assertNull(store.getBindErrorInfo());

        // with nothing saved there is nothing to send
        assertEquals(ListenableWorker.Result.success(), runWorker());
        // The count stays 1, so the second run sent nothing.
        assertEquals(1, logReports().size());
    }

    @Test
    public void aRefusedUploadKeepsTheLogAndAsksForARetry() throws Exception {
        SettingsStore store = SettingsStore.getInstance(RuntimeEnvironment.getApplication());
        store.setBindErrorInfo(LOG);
        // With the cloud stopped the upload fails, and the worker must return retry and leave the
        // log saved for a later run.
        CloudTestApp.cloud().stop();

        assertEquals(ListenableWorker.Result.retry(), runWorker());
        assertEquals(LOG, store.getBindErrorInfo());
    }
}
