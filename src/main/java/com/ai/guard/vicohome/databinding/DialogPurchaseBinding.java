/*
 * Binds the purchase dialog layout. inflate builds the view tree, and bind gathers eight required
 * views: text views for titles and actions plus two image views. bind searches in a fixed order
 * and stops at the first id it cannot find, reporting it in a NullPointerException. A returned
 * binding therefore has every field set. getRoot gives back the LinearLayout root for use as the
 * dialog content.
 */
package com.ai.guard.vicohome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ai.guard.vicohome.R;

public final class DialogPurchaseBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView buyFree;

    /**
     * close and icPic are the two image views here; the rest of the public fields are text views.
     */
    @NonNull
    public final ImageView close;

    @NonNull
    public final TextView dialogTitle;

    @NonNull
    public final ImageView icPic;

    @NonNull
    public final TextView notRemind;

    @NonNull
    public final TextView titleText1;

    @NonNull
    public final TextView titleText2;

    @NonNull
    public final TextView titleText3;

    /**
     * Private; bind is the only caller and passes views it has already checked.
     */
    private DialogPurchaseBinding(@NonNull LinearLayout rootView, @NonNull TextView buyFree,
            @NonNull ImageView close, @NonNull TextView dialogTitle, @NonNull ImageView icPic,
            @NonNull TextView notRemind, @NonNull TextView titleText1, @NonNull TextView titleText2,
            @NonNull TextView titleText3) {
        this.rootView = rootView;
        this.buyFree = buyFree;
        this.close = close;
        this.dialogTitle = dialogTitle;
        this.icPic = icPic;
        this.notRemind = notRemind;
        this.titleText1 = titleText1;
        this.titleText2 = titleText2;
        this.titleText3 = titleText3;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogPurchaseBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogPurchaseBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching; when a parent is given, it only supplies the layout params
        // used for the root.
        View root = inflater.inflate(R.layout.dialog_purchase, parent, false);
        // If this is true, parent must be non-null, because addView is then called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogPurchaseBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first missing one leaves the block
        // with its id, which is reported in the exception below.
        int id;
        missingId: {
            id = com.uniview.app.smb.phone.uniarchlife.R.id.buy_free;
            TextView buyFree = rootView.findViewById(id);
            if (buyFree == null) {
                break missingId;
            }

            // The close view's id comes from yet another R class than the ids around it; the
            // layout must use that same id for the lookup to succeed.
            id = com.ai.addxbind.R.id.close;
            ImageView close = rootView.findViewById(id);
            if (close == null) {
                break missingId;
            }

            id = com.uniview.app.smb.phone.uniarchlife.R.id.dialog_title;
            TextView dialogTitle = rootView.findViewById(id);
            if (dialogTitle == null) {
                break missingId;
            }

            id = com.uniview.app.smb.phone.uniarchlife.R.id.ic_pic;
            ImageView icPic = rootView.findViewById(id);
            if (icPic == null) {
                break missingId;
            }

            id = com.uniview.app.smb.phone.uniarchlife.R.id.not_remind;
            TextView notRemind = rootView.findViewById(id);
            if (notRemind == null) {
                break missingId;
            }

            id = com.uniview.app.smb.phone.uniarchlife.R.id.title_text1;
            TextView titleText1 = rootView.findViewById(id);
            if (titleText1 == null) {
                break missingId;
            }

            // titleText2 and titleText3 use this module's own R ids, while titleText1 above uses
            // another R class; each must match the layout.
            id = R.id.title_text2;
            TextView titleText2 = rootView.findViewById(id);
            if (titleText2 == null) {
                break missingId;
            }

            id = R.id.title_text3;
            TextView titleText3 = rootView.findViewById(id);
            if (titleText3 == null) {
                break missingId;
            }

            // The order of arguments must match the constructor parameters, since several share
            // the type TextView and a swap would still compile.
            return new DialogPurchaseBinding((LinearLayout) rootView, buyFree, close, dialogTitle,
                    icPic, notRemind, titleText1, titleText2, titleText3);
        }
        // id holds the value set just before the failing lookup; for example, a missing not_remind
        // reports the not_remind name even though earlier views were found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
