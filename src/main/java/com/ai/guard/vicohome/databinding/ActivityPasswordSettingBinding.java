/*
 * Holds typed references to the password-setting layout's views: two password inputs, each inside
 * its TextInputLayout, a continue text view and a title. inflate creates the view tree, and bind
 * resolves each child by ID, stopping at the first one not found and throwing with its resource
 * name. The root LinearLayout is also exposed as llContent, so that field and getRoot() give the
 * same object.
 */
package com.ai.guard.vicohome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ai.guard.vicohome.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivityPasswordSettingBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout llContent;

    @NonNull
    public final TextInputEditText textInputEditTextPassword;

    @NonNull
    public final TextInputEditText textInputEditTextPasswordConfirm;

    @NonNull
    public final TextInputLayout textInputLayoutPassword;

    @NonNull
    public final TextInputLayout textInputLayoutPasswordConfirm;

    @NonNull
    public final TextView tvContinue;

    @NonNull
    public final TextView tvPasswordSettingTitle;

    private ActivityPasswordSettingBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout llContent, @NonNull TextInputEditText textInputEditTextPassword,
            @NonNull TextInputEditText textInputEditTextPasswordConfirm,
            @NonNull TextInputLayout textInputLayoutPassword,
            @NonNull TextInputLayout textInputLayoutPasswordConfirm, @NonNull TextView tvContinue,
            @NonNull TextView tvPasswordSettingTitle) {
        this.rootView = rootView;
        this.llContent = llContent;
        this.textInputEditTextPassword = textInputEditTextPassword;
        this.textInputEditTextPasswordConfirm = textInputEditTextPasswordConfirm;
        this.textInputLayoutPassword = textInputLayoutPassword;
        this.textInputLayoutPasswordConfirm = textInputLayoutPasswordConfirm;
        this.tvContinue = tvContinue;
        this.tvPasswordSettingTitle = tvPasswordSettingTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityPasswordSettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityPasswordSettingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only shapes the root's layout params here; whether the view is actually added
        // depends on attachToParent below.
        View root = inflater.inflate(R.layout.activity_password_setting, parent, false);
        // attachToParent true with a null parent fails at addView, so callers that attach must
        // supply the parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityPasswordSettingBinding bind(@NonNull View rootView) {
        int id;
        // Breaking out of this labeled block skips the return and falls through to the error path,
        // with id still set to the view that was not found.
        missingId: {
            // llContent is the root cast, not a lookup, so it can never be reported missing; if
            // the root is not a LinearLayout, this cast throws ClassCastException before any child
            // is searched.
            LinearLayout llContent = (LinearLayout) rootView;

            id = com.uniview.app.smb.phone.uniarchlife.R.id.text_input_edit_text_password;
            TextInputEditText textInputEditTextPassword = rootView.findViewById(id);
            if (textInputEditTextPassword == null) {
                break missingId;
            }

            // The confirm IDs come from this module's R, while the first password IDs come from
            // another package's R; findViewById compares integer values only, so both are searched
            // in the same tree.
            id = R.id.text_input_edit_text_password_confirm;
            TextInputEditText textInputEditTextPasswordConfirm = rootView.findViewById(id);
            if (textInputEditTextPasswordConfirm == null) {
                break missingId;
            }

            id = com.uniview.app.smb.phone.uniarchlife.R.id.text_input_layout_password;
            TextInputLayout textInputLayoutPassword = rootView.findViewById(id);
            if (textInputLayoutPassword == null) {
                break missingId;
            }

            id = R.id.text_input_layout_password_confirm;
            TextInputLayout textInputLayoutPasswordConfirm = rootView.findViewById(id);
            if (textInputLayoutPasswordConfirm == null) {
                break missingId;
            }

            id = com.uniview.app.smb.phone.uniarchlife.R.id.tv_continue;
            TextView tvContinue = rootView.findViewById(id);
            if (tvContinue == null) {
                break missingId;
            }

            id = R.id.tv_password_setting_title;
            TextView tvPasswordSettingTitle = rootView.findViewById(id);
            if (tvPasswordSettingTitle == null) {
                break missingId;
            }

            // rootView is cast a second time here; the result is the same object already held in
            // llContent.
            return new ActivityPasswordSettingBinding((LinearLayout) rootView, llContent,
                    textInputEditTextPassword, textInputEditTextPasswordConfirm,
                    textInputLayoutPassword, textInputLayoutPasswordConfirm, tvContinue,
                    tvPasswordSettingTitle);
        }
        // Example: if both password edit texts are found but text_input_layout_password is absent,
        // id holds that layout's ID, and the thrown message names it in package:type/name form.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
