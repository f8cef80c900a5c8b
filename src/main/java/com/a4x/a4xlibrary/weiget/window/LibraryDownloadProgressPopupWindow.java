/*
 * Shows a full-width popup with a download title and a progress label, driven through the
 * DownloadProgressView callbacks. The constructor fills in the title and a "..." placeholder.
 * setShowProgress decides whether updateProgress and finish rewrite the title. Strings come from a
 * weakly held context, so those rewrites are skipped once that context is collected. update swaps
 * in a new context and re-localizes the title. show and hide only toggle the content view's
 * visibility.
 */
package com.a4x.a4xlibrary.weiget.window;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.a4x.a4xlibrary.R;
import com.ai.addxbase.view.BasePopupWindow;

import java.lang.ref.WeakReference;

public class LibraryDownloadProgressPopupWindow extends BasePopupWindow implements DownloadProgressView {
    private boolean showProgress;
    private TextView downloadTitleView;
    private TextView progressText;
    private WeakReference<Context> contextRef;

    public LibraryDownloadProgressPopupWindow(Context context) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View popupView = View.inflate(context, R.layout.popup_window_download, null);
        this.downloadTitleView = popupView.findViewById(R.id.tv_curr_download);
        this.progressText = popupView.findViewById(R.id.tv_progress);
        setContentView(popupView);
        setBackgroundDrawable(null);
        downloadTitleView.setText(context.getString(R.string.download));
        progressText.setText("...");
        contextRef = new WeakReference<>(context);
    }

    /**
     * Installs the click listener even when progress is hidden and always clears the percent text.
     * The title switches to the album text only if progress was being shown.
     */
    public void finish(View.OnClickListener onClickListener) {
        downloadTitleView.setOnClickListener(onClickListener);
        Context context = contextRef.get();
        if (showProgress && context != null) {
            downloadTitleView.setText(context.getString(R.string.go_album_download));
        }
        progressText.setText("");
    }

    public void hide() {
        if (getContentView() != null) {
            getContentView().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setShowProgress(Boolean show) {
        this.showProgress = show;
    }

    public void show() {
        if (getContentView() != null) {
            getContentView().setVisibility(View.VISIBLE);
        }
    }

    public void update(Context context) {
        String currentTitle = this.downloadTitleView.getText().toString();
        Context refContext = contextRef.get();
        if (refContext != null) {
            // Swaps the old context's "download" string for the new one's, so a title like
            // "<download>3/10 " keeps its counter while the prefix follows the new context.
            String updatedTitle = currentTitle.replace(refContext.getString(R.string.download), context.getString(R.string.download));
            this.downloadTitleView.setText(updatedTitle);
        }
        contextRef = new WeakReference<>(context); // Update context for future operations
    }

    @Override
    public void updateProgress(int progress, int total, int percent) {
        Context context = contextRef.get();
        if (showProgress && context != null) {
            // For example, progress 3, total 10 and percent 30 give the title "<download>3/10 "
            // and the label "30%".
            downloadTitleView.setText(context.getString(R.string.download) + progress + "/" + total + " ");
            progressText.setText(percent + "%");
        }
    }
}
