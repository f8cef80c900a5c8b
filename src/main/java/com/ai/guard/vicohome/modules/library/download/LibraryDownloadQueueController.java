package com.ai.guard.vicohome.modules.library.download;

import com.belvovia.common.utils.LogUtils;

/**
 * The library's one download queue (several recordings at once, from the list or the players),
 * saving into the app's video folder. Progress goes to the download window of
 * LibraryDownloadHelper; the listener set last hears the batch's result.
 */
public class LibraryDownloadQueueController extends BaseLibraryDownloadControl {
    private static final String TAG = "LibraryDownloadQueueController";
    private static volatile LibraryDownloadQueueController sInstance;

    private LibraryDownloadQueueController() {
        init();
    }

    public static LibraryDownloadQueueController getInstance() {
        if (sInstance == null) {
            synchronized (LibraryDownloadQueueController.class) {
                if (sInstance == null) {
                    sInstance = new LibraryDownloadQueueController();
                }
            }
        }
        return sInstance;
    }

    /** The 1-based number of the file being downloaded: finished ones plus the current one. */
    private int currentNumber() {
        return Math.min(taskList.size(), downloadPercentCal.getTsRetCount() + 1);
    }

    @Override
    void listenerStarted(AddxBaseDownloadTask downloadTask) {
        LibraryDownloadHelper.getInstance().updateProgress(currentNumber(), taskList.size(), downloadPercentCal.getProcessPercent());
    }

    @Override
    void listenerProgress(AddxBaseDownloadTask downloadTask, int progress) {
        LibraryDownloadHelper.getInstance().updateProgress(currentNumber(), taskList.size(), progress);
    }

    @Override
    void listenerCompleted(AddxBaseDownloadTask downloadTask) {
        LogUtils.d(TAG, "all " + taskList.size() + " downloaded");
        LibraryDownloadHelper.getInstance().updateProgress(taskList.size(), taskList.size(), 100);
        onTaskFinish();
    }

    /** The batch's last result was a failure: the batch ends here. */
    @Override
    void listenerError(AddxBaseDownloadTask downloadTask, Throwable e) {
        super.listenerError(downloadTask, e);
        onTaskFinish();
    }

    /** True while some task of the batch has no result yet. */
    public boolean isDownloading() {
        return checkAllTaskStatus() == DownloadStatus.Downloading;
    }
}
