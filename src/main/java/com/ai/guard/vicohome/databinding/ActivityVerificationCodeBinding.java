/*
 * Binds the verification code activity layout. inflate builds the view tree and bind collects
 * seven required views into final public fields, with the LinearLayout root kept private behind
 * getRoot. The lookups run in declaration order and stop at the first missing view, whose resource
 * name goes into a NullPointerException, so a returned binding never holds a null field.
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
import com.ai.guard.vicohome.weiget.view.VerifyEditText;

public final class ActivityVerificationCodeBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Typed as the app's VerifyEditText, so the view at this id must be that class or a subclass,
     * or the assignment in bind throws ClassCastException.
     */
    @NonNull
    public final VerifyEditText etVerificationCode;

    @NonNull
    public final TextView receiverCode;

    @NonNull
    public final TextView seedVerifyCode;

    @NonNull
    public final TextView tvCodeValidTips;

    @NonNull
    public final TextView tvContinue;

    @NonNull
    public final TextView tvResent;

    @NonNull
    public final TextView verificationCodeTipsTitle;

    private ActivityVerificationCodeBinding(@NonNull LinearLayout rootView,
            @NonNull VerifyEditText etVerificationCode, @NonNull TextView receiverCode,
            @NonNull TextView seedVerifyCode, @NonNull TextView tvCodeValidTips,
            @NonNull TextView tvContinue, @NonNull TextView tvResent,
            @NonNull TextView verificationCodeTipsTitle) {
        // Fields are assigned once here and are final, so they cannot be pointed at views from a
        // later inflation.
        this.rootView = rootView;
        this.etVerificationCode = etVerificationCode;
        this.receiverCode = receiverCode;
        this.seedVerifyCode = seedVerifyCode;
        this.tvCodeValidTips = tvCodeValidTips;
        this.tvContinue = tvContinue;
        this.tvResent = tvResent;
        this.verificationCodeTipsTitle = verificationCodeTipsTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityVerificationCodeBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for inflating without a parent; the resulting root is detached until the
        // caller adds it somewhere, for example through setContentView.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityVerificationCodeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is given only to derive layout params for the root; attaching happens
        // separately below.
        View root = inflater.inflate(R.layout.activity_verification_code, parent, false);
        // attachToParent true with a null parent fails at addView, so a parent is required
        // whenever attaching.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityVerificationCodeBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first missing one leaves the block
        // with its id, which is reported in the exception below.
        int id;
        missingId: {
            // Lookups happen in this order, and the first null ends the block, so later views are
            // not searched once one is missing.
            id = R.id.et_verification_code;
            VerifyEditText etVerificationCode = rootView.findViewById(id);
            if (etVerificationCode == null) {
                break missingId;
            }

            id = R.id.receiver_code;
            TextView receiverCode = rootView.findViewById(id);
            if (receiverCode == null) {
                break missingId;
            }

            id = R.id.seed_verify_code;
            TextView seedVerifyCode = rootView.findViewById(id);
            if (seedVerifyCode == null) {
                break missingId;
            }

            id = R.id.tv_code_valid_tips;
            TextView tvCodeValidTips = rootView.findViewById(id);
            if (tvCodeValidTips == null) {
                break missingId;
            }

            // This id comes from a different R class than its neighbours; it still has to match
            // the id used in this layout for the lookup to succeed.
            id = com.uniview.app.smb.phone.uniarchlife.R.id.tv_continue;
            TextView tvContinue = rootView.findViewById(id);
            if (tvContinue == null) {
                break missingId;
            }

            id = R.id.tv_resent;
            TextView tvResent = rootView.findViewById(id);
            if (tvResent == null) {
                break missingId;
            }

            id = R.id.verification_code_tips_title;
            TextView verificationCodeTipsTitle = rootView.findViewById(id);
            if (verificationCodeTipsTitle == null) {
                break missingId;
            }

            // The root is cast to LinearLayout, so bind only accepts a tree whose outermost view
            // is a LinearLayout.
            return new ActivityVerificationCodeBinding((LinearLayout) rootView, etVerificationCode,
                    receiverCode, seedVerifyCode, tvCodeValidTips, tvContinue, tvResent,
                    verificationCodeTipsTitle);
        }
        // Reached only by a break, with id naming the first view not found; its resource name goes
        // into the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
