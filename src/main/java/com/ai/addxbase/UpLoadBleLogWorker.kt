/*
 * Uploads a stored bind-failure log in the background: bindErrorInfo is merged with base and
 * bind-failure report fields and sent synchronously through reportLocalEvent. The stored value is
 * cleared only when the server returns result 0. Any other outcome keeps it and asks WorkManager
 * to retry.
 */
package com.ai.addxbase

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.belvovia.common.utils.Logger
import com.ai.addxbase.contentprovider.MyApp
import com.ai.addxbase.storage.SettingsStore
import com.ai.addxbase.report.CacheHolder
import com.ai.addxbase.report.CacheHolder.FilterCacheProvider.BindReportKeys
import com.ai.addxbase.report.RecordCache
import com.ai.addxnet.Request
import com.alibaba.fastjson.JSON

class UpLoadBleLogWorker(val context: Context, params: WorkerParameters) :
    Worker(context, params) {

    override fun doWork(): Result {
        val bindErrorInfo = SettingsStore.getInstance(MyApp.getInstance()).bindErrorInfo
        // When nothing is stored there is nothing to report, so the job ends as success instead of
        // retrying.
        if(bindErrorInfo == null){
            return Result.success();
        }
        val segmentMap = RecordCache.baseSegmentation

        val filterCache = CacheHolder.FilterCacheProvider.get()
        // Order matters: filter fields may overwrite base keys, and bindErrorInfoList is set last
        // so neither can replace it.
        segmentMap.putAll(filterCache.getSegmentation(BindReportKeys.BINDREPORT_BIND_FAILED_ERROR_LOG))
        segmentMap["bindErrorInfoList"] = bindErrorInfo

        try {
            Logger.e(
                "GlobalWorkManager",
                "report bind error info ${JSON.toJSONString(segmentMap)}"
            )
            val response = Request.get().reportLocalEvent(segmentMap).execute()
            if (response.isSuccessful) {
                response.body()?.let {
                    // Result 0 is the only accepted answer; HTTP success with another result or a
                    // null body falls through to retry.
                    if (it.getResult() == 0) {
                        SettingsStore.getInstance(MyApp.getInstance())
                            .bindErrorInfo = null;
                        Logger.e(
                            "GlobalWorkManager",
                            "report bind error info success"
                        )
                        return Result.success()
                    }
                }
            }
        } catch (e: Exception) {
            // Debug builds rethrow any exception; otherwise it is swallowed and the job is
            // retried.
            if (DebugFlags.isDebug) {
                throw RuntimeException("upload data failed ", e)
            }
        }
        //需要重试
        return Result.retry()
    }
}
