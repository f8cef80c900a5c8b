package com.ai.guard.vicohome.modules.library.download;

import android.text.TextUtils;

import com.belvovia.common.utils.FileUtils;
import com.belvovia.common.utils.LogUtils;
import com.belvovia.common.utils.MD5Util;
import com.ai.addx.model.RecordBean;
import com.ai.addxbase.DirManager;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseLibraryDownloadControl {
    private static final String TAG = "BaseLibraryDownloadControl";
    //0:Mp4 1:M3U8
    public static final int TYPE_MP4 = 0;
    public static final int TYPE_M3U8 = 1;

    /**
     * Set by listenerError and cleared by start and stopAndClear.
     */
    boolean hasError = false;
    /**
     * Collects one "id=...,errorMsg=..." entry per reported failure, with entries placed directly
     * one after another, and is handed to DownloadResultListener.onFinish.
     */
    String errorMsgAll = "";
    //task list
    volatile ArrayList<AddxBaseDownloadTask> taskList = new ArrayList<>();
    //progress
    DownloadPercentCal downloadPercentCal = new DownloadPercentCal();
    // 文件目录
    File dirFile;

    /**
     * Optional; onTaskFinish checks it for null before calling it.
     */
    DownloadResultListener downloadResultListener;
    boolean mIsStop = false;

    int mCurrentPostion = -1;

    /**
     * Must run before getFileLocalPath or crateTask, since both build paths from dirFile.
     */
    void init() {
        dirFile = DirManager.getInstance().getVideo();
    }

    /**
     * The MP4 name comes from the URL with everything from the first '?' removed, so query
     * parameters never reach the file name. An M3U8 record is stored under the MD5 of its whole
     * URL plus ".mp4", so the same URL always maps to the same local file.
     */
    public String getFileLocalPath(RecordBean recordBean) {
        if (recordBean.getType() == TYPE_MP4) {
            LogUtils.e(TAG, "onClickShare====TYPE_MP4.n):");
            return dirFile.getAbsolutePath() + File.separator + FileUtils.getFileNameByUrl(recordBean.getVideoUrl().split("[?]")[0]);
        } else {
            LogUtils.e(TAG, "onClickShare====TYPE_M3u8.n):");
            return dirFile.getAbsolutePath() + File.separator + MD5Util.md5(recordBean.getVideoUrl()) + ".mp4";
        }
    }

    public void addTasks(List<RecordBean> records) {
        if (records == null || records.isEmpty()) {
            LogUtils.d(TAG, "addTasks------add null records");
            return;
        }
        boolean isFound;
        int currentTaskSize = taskList.size();
        for (RecordBean bean : records) {
            isFound = false;
            for (AddxBaseDownloadTask t : taskList) {
                if (bean.getId() == t.getId()) {
                    isFound = true;
                    break;
                }
            }
            if (isFound) {
                continue;
            }
            AddxBaseDownloadTask task = crateTask(bean);
            if (task == null) {
                continue;
            }
            taskList.add(task);
            TaskHolder.getInstance().addTask(task);
        }
        if (currentTaskSize == 0) {
            start();
        } else if (downloadPercentCal.getTsRetCount() == currentTaskSize) {
            toDownloadNext();
        }
    }

    public void addTask(RecordBean bean) {
    }

    /**
     * Null or empty input returns and leaves the current batch as it is; any other input throws
     * away the whole current batch before the new one is built and started.
     */
    public void setTasks(List<RecordBean> records) {
        if (records == null || records.isEmpty()) {
            LogUtils.d(TAG, "addTasks------add null records");
            return;
        }
        stopAndClear();
        for (RecordBean bean : records) {
            AddxBaseDownloadTask task = crateTask(bean);
            if (task == null) {
                continue;
            }
            taskList.add(task);
            TaskHolder.getInstance().addTask(task);
        }
        start();
    }

    public void stopAndClear() {
        mIsStop = true;
        hasError = false;
        if (taskList != null && !taskList.isEmpty()) {
            for (AddxBaseDownloadTask task : taskList) {
                task.pause();
                TaskHolder.getInstance().cancelTaskById(task.getId());
            }
        }
        taskList.clear();
        TaskHolder.getInstance().clear();
        errorMsgAll = "";
        mCurrentPostion = -1;
        mIsStartDownlad.getAndSet(false);
        downloadPercentCal.reset();
    }

    /**
     * Only cancels the task in TaskHolder; taskList, the counters and mCurrentPostion stay as they
     * are.
     */
    public void removeTaskByTag(RecordBean bean) {
        TaskHolder.getInstance().cancelTaskById(bean.getId());
    }

    /**
     * Builds a new list each call, in the same order as taskList, from each task's tag record.
     */
    public List<RecordBean> getDownloadRecords() {
        List<RecordBean> records = new ArrayList<>();
        for (AddxBaseDownloadTask task : taskList) {
            records.add(task.mTag);
        }
        return records;
    }

    public void setDownloadResultListener(DownloadResultListener downloadResultListener) {
        this.downloadResultListener = downloadResultListener;
    }

    protected void start() {
        downloadPercentCal.reset();
        mCurrentPostion = -1;
        mIsStartDownlad.getAndSet(false);
        this.hasError = false;
        this.mIsStop = false;
        toDownloadNext();
    }

    /**
     * Makes listenerStarted fire at most once per batch; start and stopAndClear clear it.
     */
    private AtomicBoolean mIsStartDownlad = new AtomicBoolean(false);

    /**
     * The first call after a reset sets the flag and forwards to listenerStarted, and later calls
     * return early. The flag is set before the null check, so a first call with a null task uses
     * up the batch's only notification without telling the subclass.
     */
    void startDownloaded(AddxBaseDownloadTask task) {
        if (!mIsStartDownlad.get()) {
            mIsStartDownlad.getAndSet(true);
        } else {
            return;
        }
        if (task == null) {
            return;
        }
        listenerStarted(task);
    }

    abstract void listenerStarted(AddxBaseDownloadTask downloadTask);

    /**
     * MP4 tasks pass the library's internal task, which is mapped back to its wrapper; M3U8 tasks
     * pass the wrapper itself. A completion counts both as a result and as a finished task.
     */
    void singleTaskCompleted(Object taskObj, String path, RecordBean recordBean) {
        if (!taskList.isEmpty()) {
            for (AddxBaseDownloadTask t : this.taskList) {
                if (t.getId() == recordBean.getId()) {
                    t.setDownloadStatus(DownloadStatus.Downloaded);
                    break;
                }
            }
        }

        downloadPercentCal.incrementTsRetCount();
        downloadPercentCal.incrementTsFinishedCount();
        AddxBaseDownloadTask innerTask = null;
        if (taskObj instanceof BaseDownloadTask) {
            BaseDownloadTask internalTask = (BaseDownloadTask) taskObj;
            downloadPercentCal.singleTaskCompleted(internalTask.getPath());
            innerTask = getAddxDownloadTask(internalTask);
            startDownloaded(innerTask);
        } else {
            innerTask = (AddxBaseDownloadTask) taskObj;
            downloadPercentCal.singleTaskCompleted(innerTask.getPath());
            startDownloaded(innerTask);
        }

        // With every task finished, the subclass's listenerCompleted is called and onTaskFinish is
        // not. If tasks still lack a result, the next one starts; otherwise the batch is over with
        // some failures. Example with 3 tasks where the first failed: the second completes (ret 2,
        // fin 1, 2 < 3, next), then the third completes (ret 3, fin 2, onTaskFinish).
        if (downloadPercentCal.getTsFinishedCount() == this.taskList.size()) {
            if (taskObj == null) {
                return;
            }
            if (taskObj instanceof BaseDownloadTask) {
                listenerCompleted(getAddxDownloadTask((BaseDownloadTask) taskObj));
            } else {
                listenerCompleted((AddxBaseDownloadTask) taskObj);
            }
        } else if (downloadPercentCal.getTsRetCount() < taskList.size()) {
            toDownloadNext();
        } else {
            onTaskFinish();
        }
    }

    /**
     * The error branches call this only when the failing task brings TsRetCount up to the task
     * count, so only that last failure is added to errorMsgAll.
     */
    void listenerError(AddxBaseDownloadTask downloadTask, Throwable e) {
        RecordBean bean = downloadTask.getTag();
        errorMsgAll += "id=" + bean.getId() + ",errorMsg=" + e.getMessage();
        LogUtils.e("taskError", downloadTask, downloadTask.getUrl(), e);
        hasError = true;
    }

    abstract void listenerCompleted(AddxBaseDownloadTask downloadTask);

    abstract void listenerProgress(AddxBaseDownloadTask downloadTask, int progress);

    /**
     * Reports success only when every task finished, and passes the finished count, the failed
     * count (size minus finished) and the collected error text. Example: 5 tasks, 4 finished gives
     * false, 4, 1.
     */
    void onTaskFinish() {
        if (downloadResultListener != null) {
            downloadResultListener.onFinish(downloadPercentCal.getTsFinishedCount() == taskList.size(), downloadPercentCal.getTsFinishedCount(), taskList.size() - downloadPercentCal.getTsFinishedCount(), errorMsgAll);
        }
    }

    /**
     * Linear scan that matches the library task by reference, and only against Mp4DownloadTask
     * wrappers. It returns null when there is no match, for example after stopAndClear has emptied
     * taskList.
     */
    AddxBaseDownloadTask getAddxDownloadTask(BaseDownloadTask task) {
        for (AddxBaseDownloadTask t : taskList) {
            if (t instanceof Mp4DownloadTask) {
                Mp4DownloadTask mp4DownloadTask = (Mp4DownloadTask) t;
                if (mp4DownloadTask.getInternalTask() == task) {
                    return mp4DownloadTask;
                }
            }
        }
        return null;
    }

    /**
     * Does nothing when stopped, when the list is empty, or when the last index has already been
     * started. Example: with size 3 and position 1 it starts index 2; at position 2 it returns.
     */
    void toDownloadNext() {
        if (mIsStop) {
            return;
        }
        LogUtils.d(TAG, "toDownloadNext=====");
        int size = taskList.size();
        if (taskList == null || size <= 0 || mCurrentPostion >= size - 1) {
            return;
        }
        mCurrentPostion++;
        AddxBaseDownloadTask mTask = taskList.get(mCurrentPostion);
        mTask.setDownloadStatus(DownloadStatus.Downloading);
        mTask.start();
    }

    /**
     * Returns null for a null record or an empty video URL, and callers skip such records. The
     * local path is computed once and captured by the listener.
     */
    AddxBaseDownloadTask crateTask(RecordBean bean) {
        if (bean == null || TextUtils.isEmpty(bean.getVideoUrl())) {
            LogUtils.e(TAG, "bean == null or bean.getVideoUrl is null");
            return null;
        }

        final String localPath = getFileLocalPath(bean);
        if (bean.getType() == TYPE_MP4) {
            AddxBaseDownloadTask task = new Mp4DownloadTask(localPath, bean, dirFile, new FileDownloadLargeFileListener() {
                @Override
                protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                    LogUtils.d(TAG, "pending=======Mp4DownloadTask===" + "TsRetCount:" + downloadPercentCal.getTsRetCount() + "===totalCount:" + taskList.size() + "===mFinishedCount:" + downloadPercentCal.getTsFinishedCount());
                }

                @Override
                protected void started(BaseDownloadTask task) {
                    super.started(task);
                    LogUtils.d(TAG, "started=====Mp4DownloadTask=====TsRetCount:" + downloadPercentCal.getTsRetCount() + "===totalCount:" + taskList.size() + "===mFinishedCount:" + downloadPercentCal.getTsFinishedCount());
                    startDownloaded(getAddxDownloadTask(task));
                }

                @Override
                protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                    LogUtils.d(TAG, "progress=====Mp4DownloadTask=====TsRetCount:" + downloadPercentCal.getTsRetCount() + "===totalCount:" + taskList.size() + "===mFinishedCount:" + downloadPercentCal.getTsFinishedCount());
                    // Progress is computed only once the library reports a nonzero total size.
                    if (totalBytes != 0) {
                        downloadPercentCal.calPercentAllTotal(taskList.size(), task.getPath(), soFarBytes, totalBytes);
                        LogUtils.d(TAG, "progress=====Mp4DownloadTask=====progress:" + downloadPercentCal.getProcessPercent());
                        if (task == null) {
                            return;
                        }
                        listenerProgress(getAddxDownloadTask(task), downloadPercentCal.getProcessPercent());
                    }
                }

                @Override
                protected void completed(BaseDownloadTask task) {
                    LogUtils.d(TAG, "completed=====Mp4DownloadTask=====TsRetCount:" + downloadPercentCal.getTsRetCount() + "===totalCount:" + taskList.size() + "===mFinishedCount:" + downloadPercentCal.getTsFinishedCount());
                    singleTaskCompleted(task, localPath, bean);
                }

                @Override
                protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                    LogUtils.d(TAG, "paused=====Mp4DownloadTask=====TsRetCount:" + downloadPercentCal.getTsRetCount() + "===totalCount:" + taskList.size() + "===mFinishedCount:" + downloadPercentCal.getTsFinishedCount());
                }

                @Override
                protected void error(BaseDownloadTask task, Throwable e) {
                    LogUtils.d(TAG, "error======Mp4DownloadTask====TsRetCount:" + downloadPercentCal.getTsRetCount() + "===totalCount:" + taskList.size() + "===mFinishedCount:" + downloadPercentCal.getTsFinishedCount());
                    downloadPercentCal.incrementTsRetCount();
                    if (downloadPercentCal.getTsRetCount() == taskList.size()) {
                        if (task == null) {
                            return;
                        }
                        listenerError(getAddxDownloadTask(task), e);
                        toDownloadNext();
                    } else {
                        toDownloadNext();
                    }
                }

                @Override
                protected void warn(BaseDownloadTask task) {
                    LogUtils.d(TAG, "warn======Mp4DownloadTask====TsRetCount:" + downloadPercentCal.getTsRetCount() + "===totalCount:" + taskList.size() + "===mFinishedCount:" + downloadPercentCal.getTsFinishedCount());
                }
            });
            return task;
        } else {
            AddxBaseDownloadTask task = new M3u8DownloadTask(localPath, dirFile, bean, new AddxLibraryDownloadResultListener() {
                @Override
                public void pending(AddxBaseDownloadTask downloadTask, long soFarBytes, long totalBytes) {
                    LogUtils.d(TAG, "pending=======M3u8DownloadTask===" + "TsRetCount:" + downloadPercentCal.getTsRetCount() + "===totalCount:" + taskList.size() + "===mFinishedCount:" + downloadPercentCal.getTsFinishedCount());
                }

                @Override
                public void started(AddxBaseDownloadTask downloadTask) {
                    LogUtils.d(TAG, "started=====M3u8DownloadTask=====TsRetCount:" + downloadPercentCal.getTsRetCount() + "===totalCount:" + taskList.size() + "===mFinishedCount:" + downloadPercentCal.getTsFinishedCount());
                    startDownloaded(downloadTask);
                }

                @Override
                public void progress(AddxBaseDownloadTask downloadTask, int progress) {
                    LogUtils.d(TAG, "progress=====M3u8DownloadTask=====TsRetCount:" + downloadPercentCal.getTsRetCount() + "===totalCount:" + taskList.size() + "===mFinishedCount:" + downloadPercentCal.getTsFinishedCount());
                    // M3U8 progress arrives as a percentage and is passed with a total of 100, so
                    // it goes through the same calculation as MP4 byte counts; progress 40 is read
                    // as 40 of 100.
                    downloadPercentCal.calPercentAllTotal(taskList.size(), downloadTask.getPath(), progress, 100L);

                    if (downloadTask == null) {
                        return;
                    }
                    listenerProgress(downloadTask, downloadPercentCal.getProcessPercent());
                }

                @Override
                public void completed(AddxBaseDownloadTask downloadTask) {
                    LogUtils.d(TAG, "completed=====M3u8DownloadTask=====TsRetCount:" + downloadPercentCal.getTsRetCount() + "===totalCount:" + taskList.size() + "===mFinishedCount:" + downloadPercentCal.getTsFinishedCount());
                    singleTaskCompleted(downloadTask, localPath, bean);
                }

                @Override
                public void paused(AddxBaseDownloadTask downloadTask) {
                    LogUtils.d(TAG, "paused=======M3u8DownloadTask===" + "TsRetCount:" + downloadPercentCal.getTsRetCount() + "===totalCount:" + taskList.size() + "===mFinishedCount:" + downloadPercentCal.getTsFinishedCount());
                }

                @Override
                public void error(AddxBaseDownloadTask downloadTask, Throwable e) {
                    LogUtils.d(TAG, "error=====M3u8DownloadTask=====TsRetCount:" + downloadPercentCal.getTsRetCount() + "===totalCount:" + taskList.size() + "===mFinishedCount:" + downloadPercentCal.getTsFinishedCount());
                    // Same counting as the MP4 error branch: the failure adds a result without a
                    // finish, and only the failure that completes the count is passed to
                    // listenerError.
                    downloadPercentCal.incrementTsRetCount();
                    if (downloadPercentCal.getTsRetCount() == taskList.size()) {
                        if (downloadTask == null) {
                            return;
                        }
                        listenerError(downloadTask, e);
                        toDownloadNext();
                    } else {
                        toDownloadNext();
                    }
                }

                @Override
                public void warn(AddxBaseDownloadTask downloadTask) {
                    LogUtils.d(TAG, "warn======M3u8DownloadTask====TsRetCount:" + downloadPercentCal.getTsRetCount() + "===totalCount:" + taskList.size() + "===mFinishedCount:" + downloadPercentCal.getTsFinishedCount());
                }
            });
            return task;
        }
    }

    /**
     * Returns the live list rather than a copy, so changes made by a caller change the task count
     * used by every counter check in this class.
     */
    public ArrayList<AddxBaseDownloadTask> getTaskList() {
        return taskList;
    }

    /**
     * DownloadNo when there are no tasks, Downloading while some task has no result yet,
     * Downloaded when every task finished, DownloadError otherwise.
     */
    public int checkAllTaskStatus() {
        if (taskList == null || taskList.size() == 0) {
            return DownloadStatus.DownloadNo;
        }
        // A failed task raises TsRetCount but not TsFinishedCount. Example: 3 tasks, one failed:
        // ret 3, fin 2 gives DownloadError.
        if (downloadPercentCal.getTsRetCount() == taskList.size()) {
            if (downloadPercentCal.getTsFinishedCount() == taskList.size()) {
                return DownloadStatus.Downloaded;
            } else {
                return DownloadStatus.DownloadError;
            }
        } else {
            return DownloadStatus.Downloading;
        }
    }

    /**
     * These values serve both as a single task's status, set through setDownloadStatus, and as the
     * batch status returned by checkAllTaskStatus.
     */
    public static class DownloadStatus {
        public static final int DownloadNo = 0;
        public static final int Downloading = 1;
        public static final int Downloaded = 2;
        public static final int DownloadError = 3;

    }

    /**
     * Pauses each task but leaves mIsStop, mCurrentPostion and the counters unchanged, and nothing
     * in this method starts the tasks again.
     */
    public void pause() {
        if (taskList != null && taskList.size() != 0) {
            for (AddxBaseDownloadTask task : this.taskList) {
                task.pause();
            }
        }
    }
}
