package com.ai.guard.vicohome.modules.library.download;

/**
 * Progress of one library download task that is made of several transfers (an HLS recording's
 * segments): the task-level counterpart of FileDownloader's listener.
 */
public interface AddxLibraryDownloadResultListener {
    void pending(AddxBaseDownloadTask downloadTask, long soFarBytes, long totalBytes);

    void started(AddxBaseDownloadTask downloadTask);

    /** progress is a percentage of the whole task. */
    void progress(AddxBaseDownloadTask downloadTask, int progress);

    void completed(AddxBaseDownloadTask downloadTask);

    void paused(AddxBaseDownloadTask downloadTask);

    void error(AddxBaseDownloadTask downloadTask, Throwable e);

    void warn(AddxBaseDownloadTask downloadTask);
}
