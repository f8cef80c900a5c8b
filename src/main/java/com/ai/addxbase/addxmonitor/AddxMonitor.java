/*
 * Lazily creates one shared monitor whose log uploader sends files from the logger's directory to
 * the API base URL plus an upload path. Its two public methods only forward to that uploader.
 */
package com.ai.addxbase.addxmonitor;

import android.content.Context;

import com.belvovia.common.utils.LogUtils;
import com.ai.addxnet.ApiClient;

public class AddxMonitor {

    private static final String TAG = "AddxMonitor";

    /**
     * volatile so that the double-checked lock in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile AddxMonitor addxMonitor;

    private FileLogUpload mFileLogUpload;

    private AddxMonitor() {
    }

    private AddxMonitor(Context context) {
        mFileLogUpload = new FileLogUpload(context,ApiClient.getInstance().getmBaseUrl()+"/appreport/live/uploadLog",LogUtils.getConfig().getRealDirPath());
    }

    /**
     * Only the call that creates the instance uses the context; later calls ignore it.
     */
    public static AddxMonitor getInstance(Context context) {
        if (addxMonitor == null) {
            synchronized (AddxMonitor.class) {
                if (addxMonitor == null) {
                    addxMonitor = new AddxMonitor(context);
                }
            }
        }
        return addxMonitor;

    }

    //上传文件名包含当天日期的log日志
    public void uploadLastDayLog(FileLogUpload.Callback callback){
        mFileLogUpload.uploadFile(callback);
    }

    //用于上传上一次未完成的日志
    public void startLastNeedUpload(){
        mFileLogUpload.startLastNeedUpload();
    }
}
