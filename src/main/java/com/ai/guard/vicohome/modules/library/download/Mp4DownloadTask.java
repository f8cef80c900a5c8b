/*
 * Wraps one FileDownloader task that saves a recording's video URL to path and reports through the
 * listener passed in; pause() and start() act on that inner task.
 */
package com.ai.guard.vicohome.modules.library.download;

import com.ai.addx.model.RecordBean;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

public class Mp4DownloadTask extends AddxBaseDownloadTask {

    private BaseDownloadTask mInternalTask;

    public BaseDownloadTask getInternalTask() {
        return mInternalTask;
    }

    public Mp4DownloadTask(String path, RecordBean bean, File dirFile, FileDownloadListener listener) {
        // The RecordBean is set as the inner task's tag, so tasks handed to the listener carry it.
        mInternalTask = FileDownloader.getImpl().create(bean.getVideoUrl()).setTag(bean);
        mInternalTask.setListener(listener);
        mInternalTask.setPath(path);

        setId(bean.getId());
        setPath(path);
        setTag(bean);
        setUrl(bean.getVideoUrl());
    }

    @Override
    public boolean pause() {
       return mInternalTask.pause();
    }

    @Override
    public void start() {
        // A task the library is still holding is reset with reuse() before being started
        // again.
        if (mInternalTask.isResuming() || mInternalTask.isRunning() || mInternalTask.isUsing()) {
            // If reuse() returns false, the task is not started and start() returns without any
            // signal.
            if (mInternalTask.reuse()) {
                mInternalTask.start();
            }
        } else {
            mInternalTask.start();
        }
    }
}
