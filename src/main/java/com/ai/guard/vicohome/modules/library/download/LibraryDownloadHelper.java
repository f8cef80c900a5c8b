package com.ai.guard.vicohome.modules.library.download;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.a4x.a4xlibrary.weiget.window.LibraryDownloadProgressPopupWindow;
import com.ai.guard.vicohome.R;
import com.belvovia.common.utils.IntentUtils;

import java.lang.ref.WeakReference;

/**
 * The download window of the library screens: a strip at the bottom of the screen that shows
 * which file of the batch is downloading and the batch's percentage, then a link to the phone's
 * videos when the batch is done. One window follows the user from screen to screen: show() puts
 * it on the given screen (above the home screen's tab bar, or above the edit panel in selection
 * mode), unbindHolder() takes it off a screen that goes away.
 */
public class LibraryDownloadHelper {
    private static final LibraryDownloadHelper INSTANCE = new LibraryDownloadHelper();

    /** A batch was started and its window has not been finished with yet. */
    public boolean mIsNeedShowDownloadWindows;
    private LibraryDownloadProgressPopupWindow window;
    private WeakReference<Activity> holder = new WeakReference<>(null);
    private int bottomHeight;
    private boolean managerMode;
    private boolean completed;
    private int[] lastProgress;

    private LibraryDownloadHelper() {
    }

    public static LibraryDownloadHelper getInstance() {
        return INSTANCE;
    }

    /** Remembers the height of the home screen's tab bar, which the window stays above. */
    public void setmBottomHeight(Activity activity) {
        bottomHeight = activity.getResources().getDimensionPixelSize(R.dimen.library_home_tab_bar_height);
    }

    /**
     * A new batch is about to be queued. When the last one has ended, its queue is emptied so the
     * new one starts on its own; a running batch gets the new files added.
     */
    public void reBeginNewDownload(Activity activity) {
        if (!LibraryDownloadQueueController.getInstance().isDownloading()) {
            LibraryDownloadQueueController.getInstance().stopAndClear();
            lastProgress = null;
            completed = false;
            dismissWindow();
        }
        mIsNeedShowDownloadWindows = true;
        show(activity, managerMode);
    }

    /** The batch's files are still being looked up: the window shows "download ..." meanwhile. */
    public void prepare() {
        if (window != null) {
            window.setShowProgress(false);
        }
    }

    public void relayoutDownloadWindow(Activity activity, boolean isManagerMode) {
        managerMode = isManagerMode;
        if (window != null && window.isShowing() && holder.get() == activity) {
            window.update(0, yOffset(), -1, -1);
        }
    }

    /** Puts the window on the screen when a batch is on; nothing otherwise. */
    public void show(Activity activity, boolean isManagerMode) {
        managerMode = isManagerMode;
        if (!mIsNeedShowDownloadWindows || activity == null || activity.isFinishing()) {
            return;
        }
        View anchor = activity.getWindow().getDecorView();
        if (anchor.getWindowToken() == null) {
            return;
        }
        if (window == null || holder.get() != activity) {
            dismissWindow();
            window = new LibraryDownloadProgressPopupWindow(activity);
            window.setShowProgress(true);
            holder = new WeakReference<>(activity);
            if (completed) {
                finishWindow(activity);
            } else if (lastProgress != null) {
                window.updateProgress(lastProgress[0], lastProgress[1], lastProgress[2]);
            }
        }
        if (!window.isShowing()) {
            window.showAtLocation(anchor, Gravity.BOTTOM | Gravity.START, 0, yOffset());
        }
        window.show();
    }

    /** Hides the window (it keeps its place on the screen). */
    public void hide() {
        if (window != null) {
            window.hide();
        }
    }

    public boolean isShowing() {
        return window != null && window.isShowing() && window.getContentView().getVisibility() == View.VISIBLE;
    }

    /** progress of total files, percent of the whole batch. */
    void updateProgress(int progress, int total, int percent) {
        lastProgress = new int[]{progress, total, percent};
        if (window != null) {
            window.setShowProgress(true);
            window.updateProgress(progress, total, percent);
        }
    }

    /** The batch has ended: the window offers the phone's videos, where the files now are. */
    public void downloadCompleted(Activity activity) {
        completed = true;
        if (window != null && activity != null) {
            finishWindow(activity);
        }
    }

    private void finishWindow(Activity activity) {
        window.finish(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("video/*");
            IntentUtils.startActivity(v.getContext(), intent);
            mIsNeedShowDownloadWindows = false;
            dismissWindow();
        });
    }

    /** The screen goes away: the window leaves with it (and comes back on the next show()). */
    public void unbindHolder(Activity activity) {
        if (holder.get() == activity) {
            dismissWindow();
        }
    }

    private void dismissWindow() {
        if (window != null) {
            window.dismiss();
        }
        window = null;
        holder = new WeakReference<>(null);
    }

    private int yOffset() {
        Activity activity = holder.get();
        int panel = managerMode && activity != null
                ? activity.getResources().getDimensionPixelSize(R.dimen.library_edit_panel_height) : 0;
        return bottomHeight + panel;
    }
}
