/*
 * The Builder collects a layout id, placement flags and, per view id, click callbacks, texts and
 * visibilities. build() creates the dialog, sets its content and window, then looks up each
 * recorded id in the layout and applies the entry. The constructor is private, so dialogs come
 * only from the Builder; show() builds a fresh dialog on each call.
 */
package com.ai.addxbase.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog showing a given layout: full screen (over a full-screen player) or centred, or sliding
 * up from the bottom; click handlers and visibilities of its views are set through the Builder.
 */
public class CustomLayoutDialog extends Dialog {
    public interface CallBack {
        void onChildClick(CustomLayoutDialog dialog, View view);
    }

    private CustomLayoutDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private int layoutId;
        private boolean fullScreen;
        private boolean toBottom;
        /**
         * Keyed by view id; a second call for the same id replaces the first.
         */
        private final SparseArray<CallBack> clicks = new SparseArray<>();
        private final SparseArray<Integer> visibilities = new SparseArray<>();
        private final SparseArray<CharSequence> texts = new SparseArray<>();
        private boolean interruptBack;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder layout(int layoutId) {
            // Must be set before build(), which passes this id as it stands to setContentView.
            this.layoutId = layoutId;
            return this;
        }

        public Builder fullScrren(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }

        public Builder layoutToBottom() {
            this.toBottom = true;
            return this;
        }

        public Builder click(int viewId, CallBack callBack) {
            clicks.put(viewId, callBack);
            return this;
        }

        public Builder setVisiable(int viewId, int visibility) {
            visibilities.put(viewId, visibility);
            return this;
        }

        /** The text of a TextView of the layout. */
        public Builder text(int viewId, CharSequence text) {
            texts.put(viewId, text);
            return this;
        }

        /** Back and taps outside do not close the dialog; only its own buttons do. */
        public Builder setInterruptBack() {
            this.interruptBack = true;
            return this;
        }

        public CustomLayoutDialog build() {
            CustomLayoutDialog dialog = new CustomLayoutDialog(context);
            // The title feature has to be requested before setContentView; Android refuses it once
            // content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layoutId);
            Window window = dialog.getWindow();
            if (window != null) {
                // A transparent window background leaves only the layout's own drawing visible.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams params = window.getAttributes();
                // Full-screen and bottom dialogs span the width; otherwise the window wraps the
                // layout. For example, toBottom alone gives MATCH_PARENT width and gravity BOTTOM.
                params.width = fullScreen || toBottom ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
                params.gravity = toBottom ? Gravity.BOTTOM : Gravity.CENTER;
                window.setAttributes(params);
            }
            for (int i = 0; i < clicks.size(); i++) {
                CallBack callBack = clicks.valueAt(i);
                View view = dialog.findViewById(clicks.keyAt(i));
                // Ids not found in the layout are skipped silently; the handler receives this
                // dialog so it can dismiss it.
                if (view != null) view.setOnClickListener(v -> callBack.onChildClick(dialog, v));
            }
            for (int i = 0; i < texts.size(); i++) {
                View view = dialog.findViewById(texts.keyAt(i));
                // Texts go only to views that are TextViews, including subclasses such as Button;
                // other ids are skipped.
                if (view instanceof android.widget.TextView) ((android.widget.TextView) view).setText(texts.valueAt(i));
            }
            if (interruptBack) {
                dialog.setCancelable(false);
            }
            for (int i = 0; i < visibilities.size(); i++) {
                View view = dialog.findViewById(visibilities.keyAt(i));
                if (view != null) view.setVisibility(visibilities.valueAt(i));
            }
            return dialog;
        }

        public CustomLayoutDialog show() {
            CustomLayoutDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
