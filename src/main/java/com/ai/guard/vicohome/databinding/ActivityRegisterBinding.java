/*
 * Collects the registration layout's eleven child views into final fields behind a LinearLayout
 * root: three text inputs with their TextInputLayouts, an agreement check box, two tips texts, an
 * agreement text and a continue text. Callers use either inflate overload or call bind on an
 * existing tree, and both paths end in bind. bind searches for each child in order and builds the
 * object only if all are present. The first absent child stops binding with a NullPointerException
 * carrying its resource name, so a partially filled binding is never returned.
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
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Every field is final and set once by the private constructor, so the only way to get an instance
 * is through bind, directly or via inflate.
 */
public final class ActivityRegisterBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialCheckBox cbAgreement;

    @NonNull
    public final TextView signUpTips;

    @NonNull
    public final TextView signUpTipsTitle;

    @NonNull
    public final TextInputEditText textInputEditTextNode;

    @NonNull
    public final TextInputEditText textInputEditTextRegisterAccount;

    @NonNull
    public final TextInputEditText textInputEditTextRegisterName;

    @NonNull
    public final TextInputLayout textInputLayoutNode;

    @NonNull
    public final TextInputLayout textInputLayoutRegisterAccount;

    @NonNull
    public final TextInputLayout textInputLayoutRegisterName;

    @NonNull
    public final TextView tvAgreement;

    @NonNull
    public final TextView tvContinue;

    private ActivityRegisterBinding(@NonNull LinearLayout rootView,
            @NonNull MaterialCheckBox cbAgreement, @NonNull TextView signUpTips,
            @NonNull TextView signUpTipsTitle, @NonNull TextInputEditText textInputEditTextNode,
            @NonNull TextInputEditText textInputEditTextRegisterAccount,
            @NonNull TextInputEditText textInputEditTextRegisterName,
            @NonNull TextInputLayout textInputLayoutNode,
            @NonNull TextInputLayout textInputLayoutRegisterAccount,
            @NonNull TextInputLayout textInputLayoutRegisterName, @NonNull TextView tvAgreement,
            @NonNull TextView tvContinue) {
        this.rootView = rootView;
        this.cbAgreement = cbAgreement;
        this.signUpTips = signUpTips;
        this.signUpTipsTitle = signUpTipsTitle;
        this.textInputEditTextNode = textInputEditTextNode;
        this.textInputEditTextRegisterAccount = textInputEditTextRegisterAccount;
        this.textInputEditTextRegisterName = textInputEditTextRegisterName;
        this.textInputLayoutNode = textInputLayoutNode;
        this.textInputLayoutRegisterAccount = textInputLayoutRegisterAccount;
        this.textInputLayoutRegisterName = textInputLayoutRegisterName;
        this.tvAgreement = tvAgreement;
        this.tvContinue = tvContinue;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Same as inflating with a null parent and no attach: the root's own layout attributes are not
     * turned into layout params, and the view is returned detached.
     */
    @NonNull
    public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // A non-null parent here is used only to build layout params for the root; the view is not
        // added to it at this step.
        View root = inflater.inflate(R.layout.activity_register, parent, false);
        // Callers passing attachToParent true must pass a non-null parent, since addView is called
        // on it without a check.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityRegisterBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup writes its ID into id before searching, and a null result breaks out of this
        // block, so the error path below always reports the view that failed first.
        missingId: {
            // Lookups follow field order; if cb_agreement and sign_up_tips were both absent, only
            // cb_agreement would be named in the exception.
            id = com.uniview.app.smb.phone.uniarchlife.R.id.cb_agreement;
            MaterialCheckBox cbAgreement = rootView.findViewById(id);
            if (cbAgreement == null) {
                break missingId;
            }

            id = R.id.sign_up_tips;
            TextView signUpTips = rootView.findViewById(id);
            if (signUpTips == null) {
                break missingId;
            }

            id = R.id.sign_up_tips_title;
            TextView signUpTipsTitle = rootView.findViewById(id);
            if (signUpTipsTitle == null) {
                break missingId;
            }

            // Each edit text and its TextInputLayout are searched separately by their own IDs, so
            // finding an input without its layout, or the reverse, still fails the whole bind.
            id = R.id.text_input_edit_text_node;
            TextInputEditText textInputEditTextNode = rootView.findViewById(id);
            if (textInputEditTextNode == null) {
                break missingId;
            }

            id = R.id.text_input_edit_text_register_account;
            TextInputEditText textInputEditTextRegisterAccount = rootView.findViewById(id);
            if (textInputEditTextRegisterAccount == null) {
                break missingId;
            }

            id = R.id.text_input_edit_text_register_name;
            TextInputEditText textInputEditTextRegisterName = rootView.findViewById(id);
            if (textInputEditTextRegisterName == null) {
                break missingId;
            }

            id = R.id.text_input_layout_node;
            TextInputLayout textInputLayoutNode = rootView.findViewById(id);
            if (textInputLayoutNode == null) {
                break missingId;
            }

            id = R.id.text_input_layout_register_account;
            TextInputLayout textInputLayoutRegisterAccount = rootView.findViewById(id);
            if (textInputLayoutRegisterAccount == null) {
                break missingId;
            }

            id = R.id.text_input_layout_register_name;
            TextInputLayout textInputLayoutRegisterName = rootView.findViewById(id);
            if (textInputLayoutRegisterName == null) {
                break missingId;
            }

            // These two IDs come from another package's R class; findViewById matches integer IDs
            // only, so they resolve as long as the layout uses the same values.
            id = com.uniview.app.smb.phone.uniarchlife.R.id.tv_agreement;
            TextView tvAgreement = rootView.findViewById(id);
            if (tvAgreement == null) {
                break missingId;
            }

            id = com.uniview.app.smb.phone.uniarchlife.R.id.tv_continue;
            TextView tvContinue = rootView.findViewById(id);
            if (tvContinue == null) {
                break missingId;
            }

            // Reached only after all eleven lookups succeed; the cast needs the layout's root to
            // be a LinearLayout, or it throws ClassCastException.
            return new ActivityRegisterBinding((LinearLayout) rootView, cbAgreement, signUpTips,
                    signUpTipsTitle, textInputEditTextNode, textInputEditTextRegisterAccount,
                    textInputEditTextRegisterName, textInputLayoutNode,
                    textInputLayoutRegisterAccount, textInputLayoutRegisterName, tvAgreement,
                    tvContinue);
        }
        // Example: with every view present except tv_continue, id still holds the tv_continue ID,
        // and getResourceName turns it into the package:type/name string used in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
