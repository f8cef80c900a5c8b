/*
 * Binds the password verification layout. inflate builds the tree, and bind finds five required
 * views in a fixed order: a content text, a password field with its surrounding input layout, a
 * title and a continue button. bind either returns a binding whose fields are all non-null or
 * throws a NullPointerException naming the first missing id. The root is a LinearLayout held
 * privately and returned from getRoot.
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

public final class ActivityVerificationPasswordBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView content;

    /**
     * The editable text field itself, separate from passwordContainer; text is read from this
     * field, not from the container.
     */
    @NonNull
    public final TextInputEditText password;

    /**
     * The material TextInputLayout holding the password field, looked up by its own id and stored
     * as its own reference.
     */
    @NonNull
    public final TextInputLayout passwordContainer;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView tvContinue;

    private ActivityVerificationPasswordBinding(@NonNull LinearLayout rootView,
            @NonNull TextView content, @NonNull TextInputEditText password,
            @NonNull TextInputLayout passwordContainer, @NonNull TextView title,
            @NonNull TextView tvContinue) {
        this.rootView = rootView;
        this.content = content;
        this.password = password;
        this.passwordContainer = passwordContainer;
        this.title = title;
        this.tvContinue = tvContinue;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityVerificationPasswordBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityVerificationPasswordBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates against the optional parent without attaching, so layout params can be taken
        // from it while attachment stays under the flag below.
        View root = inflater.inflate(R.layout.activity_verification_password, parent, false);
        // A true flag with a null parent fails on addView, so callers who attach must pass a
        // parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityVerificationPasswordBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first missing one leaves the block
        // with its id, which is reported in the exception below.
        int id;
        missingId: {
            // First lookup; if content is absent, id keeps this value and it is the one named in
            // the exception.
            id = zendesk.chat.R.id.content;
            TextView content = rootView.findViewById(id);
            if (content == null) {
                break missingId;
            }

            id = com.uniview.app.smb.phone.uniarchlife.R.id.password;
            TextInputEditText password = rootView.findViewById(id);
            if (password == null) {
                break missingId;
            }

            id = com.uniview.app.smb.phone.uniarchlife.R.id.password_container;
            TextInputLayout passwordContainer = rootView.findViewById(id);
            if (passwordContainer == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            id = com.uniview.app.smb.phone.uniarchlife.R.id.tv_continue;
            TextView tvContinue = rootView.findViewById(id);
            if (tvContinue == null) {
                break missingId;
            }

            // Only reached when all five lookups returned views; the cast requires the root to be
            // a LinearLayout.
            return new ActivityVerificationPasswordBinding((LinearLayout) rootView, content,
                    password, passwordContainer, title, tvContinue);
        }
        // getResourceName turns the failing numeric id into a readable name for the message below.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
