/*
 * Builds bottom dialogs from the Builder's settings. build() makes a column of 52 dp text rows:
 * one per value, each with an optional grey explanation under it, and a cancel row at the end.
 * That column is either the whole content or placed into a caller's layout, unless a contentView
 * replaces it. Each show() or create() builds a new dialog and keeps it as the one dismiss()
 * closes.
 */
package com.ai.addxsettings.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai.addxsettings.R;

/**
 * A list of choices sliding up from the bottom of the screen, with a cancel row. Choosing one
 * tells the OnItemClickListener (position and text) and closes the dialog.
 */
public class CommonBottomDialog extends Dialog {

    private CommonBottomDialog(Activity activity) {
        super(activity);
        // The title bar is removed here because a window feature must be requested before any
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public interface OnItemClickListener {
        void onItemClick(int position, String text);
    }

    public static class Builder {
        private final Activity activity;
        /**
         * With no values, the dialog has only the cancel row; the empty map below means no
         * explanations.
         */
        private String[] values = new String[0];
        private OnItemClickListener listener;
        private boolean cancelable = true;
        private CommonBottomDialog dialog;
        /**
         * Keyed by the choice's text, so equal texts share one explanation.
         */
        private java.util.Map<String, String> subValues = java.util.Collections.emptyMap();

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder displayedValues(String[] values) {
            this.values = values;
            return this;
        }

        /** An explanation shown under the choice whose text is the key. */
        public Builder subDisplayedValues(java.util.Map<String, String> subValues) {
            this.subValues = subValues;
            return this;
        }

        /** A view of the caller's (a picker with its own buttons) shown instead of the choices. */
        public Builder contentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder itemClick(OnItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** Shows the dialog (anchor is the view that was tapped). */
        public Builder show(View anchor) {
            return show();
        }

        public Builder show() {
            // The field then points only at the new dialog, so dismiss() no longer reaches an
            // earlier one.
            dialog = build();
            dialog.show();
            return this;
        }

        // ---- interim (owned by start): the home area's titled form ----

        private String title;
        private View contentView;
        private String subTitle;
        private int layoutId;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder subTitle(String subTitle) {
            this.subTitle = subTitle;
            return this;
        }

        /** A layout with tv_title, tv_sub_title and ll_items (the choices go there) around the list. */
        public Builder LayoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        /** The dialog, built but not shown yet. */
        public CommonBottomDialog create() {
            dialog = build();
            return dialog;
        }

        public void dismiss() {
            // Does nothing before show or create, or when the dialog is already closed.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private CommonBottomDialog build() {
            CommonBottomDialog d = new CommonBottomDialog(activity);
            LinearLayout column = new LinearLayout(activity);
            column.setOrientation(LinearLayout.VERTICAL);
            column.setBackgroundColor(Color.WHITE);
            for (int i = 0; i < values.length; i++) {
                final int position = i;
                TextView item = row(values[i]);
                // The dialog is closed first, and then the listener gets the position and text.
                // For example, with {"Low", "High"} a tap on the second row reports 1 and "High".
                item.setOnClickListener(v -> {
                    // d is the dialog being built, so a row closes its own dialog and not
                    // whichever one the builder holds later.
                    d.dismiss();
                    if (listener != null) {
                        listener.onItemClick(position, values[position]);
                    }
                });
                column.addView(item);
                String sub = subValues.get(values[i]);
                if (sub != null) {
                    TextView subText = new TextView(activity);
                    subText.setText(sub);
                    subText.setGravity(Gravity.CENTER);
                    subText.setTextColor(Color.parseColor("#888888"));
                    // A tap on the explanation counts as a tap on its choice.
                    subText.setOnClickListener(v -> item.performClick());
                    column.addView(subText);
                }
            }
            TextView cancel = row(activity.getString(R.string.cancel));
            cancel.setOnClickListener(v -> d.dismiss());
            column.addView(cancel);
            // contentView comes before layoutId, which comes before the plain column; with
            // contentView set, the choice column is built but never shown.
            if (contentView != null) {
                d.setContentView(contentView);
            } else if (layoutId != 0) {
                // Inflated without a parent; the layout has to contain the three views named in
                // LayoutId's comment.
                View content = LayoutInflater.from(activity).inflate(layoutId, null);
                ((TextView) content.findViewById(R.id.tv_title)).setText(title);
                ((TextView) content.findViewById(R.id.tv_sub_title)).setText(subTitle);
                ((ViewGroup) content.findViewById(R.id.ll_items)).addView(column);
                d.setContentView(content);
            } else {
                d.setContentView(column);
            }
            // false keeps the back key from closing the dialog.
            d.setCancelable(cancelable);
            Window window = d.getWindow();
            if (window != null) {
                // The transparent background removes the dialog theme's frame so only the content
                // shows; bottom gravity and full width pin it along the bottom edge.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Written back because a changed LayoutParams takes effect only through
                // setAttributes.
                window.setAttributes(lp);
            }
            return d;
        }

        private TextView row(String text) {
            TextView row = new TextView(activity);
            row.setText(text);
            row.setGravity(Gravity.CENTER);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setTextColor(Color.parseColor("#333333"));
            // 52 dp in pixels for this screen, truncated; at a density of 2.75 it is 143 px.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, activity.getResources().getDisplayMetrics());
            row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            return row;
        }
    }
}
