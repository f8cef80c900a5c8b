package com.a4x.a4xlibrary.weiget.window;

/** A view that shows the progress of a batch download. */
public interface DownloadProgressView {
    /** Whether progress lines are shown at all (off while the batch is being prepared). */
    void setShowProgress(Boolean show);

    /** progress of total files, percent of the whole batch. */
    void updateProgress(int progress, int total, int percent);
}
