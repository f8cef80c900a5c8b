package com.ai.guard.vicohome.modules.library.download;

/**
 * A download queue without a progress window, one per screen: the share buttons download the
 * chosen recordings with it and hand the files on when the batch has finished.
 */
public class AddxVideoNoUiDownloadControl extends BaseLibraryDownloadControl {

    public AddxVideoNoUiDownloadControl() {
        init();
    }

    @Override
    void listenerStarted(AddxBaseDownloadTask downloadTask) {
    }

    @Override
    void listenerProgress(AddxBaseDownloadTask downloadTask, int progress) {
    }

    @Override
    void listenerCompleted(AddxBaseDownloadTask downloadTask) {
        onTaskFinish();
    }

    /** The batch's last result was a failure: the batch ends here. */
    @Override
    void listenerError(AddxBaseDownloadTask downloadTask, Throwable e) {
        super.listenerError(downloadTask, e);
        onTaskFinish();
    }
}
