/*
 * Binds the feedback layout's views, a RelativeLayout root plus twelve children, into final fields
 * so an activity can reach them without its own lookups. inflate builds the tree from the layout
 * resource and delegates to bind. bind searches the tree for each child in declaration order and
 * passes them all to the private constructor. A missing child stops binding with a
 * NullPointerException naming its resource, and a root that is not a RelativeLayout fails the
 * cast.
 */
package com.ai.guard.vicohome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.ai.guard.vicohome.R;
import com.google.android.material.checkbox.MaterialCheckBox;

/**
 * Instances can only come from bind, so every field below is non-null once an object exists.
 */
public final class ActivityLibraryFeedbackBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final LinearLayout agreeRoot;

    @NonNull
    public final MaterialCheckBox cbAgreement;

    /**
     * Distinct from cbAgreement: this is an ImageView found under its own ID, while cbAgreement is
     * a MaterialCheckBox.
     */
    @NonNull
    public final ImageView checkbox;

    @NonNull
    public final EditText etFeedback;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final LinearLayout llSubmit;

    @NonNull
    public final LinearLayout otherFeedback;

    @NonNull
    public final RecyclerView questionTags;

    @NonNull
    public final NestedScrollView scroll;

    @NonNull
    public final TextView submit;

    @NonNull
    public final TextView tagContain;

    @NonNull
    public final TextView tvAgreement;

    private ActivityLibraryFeedbackBinding(@NonNull RelativeLayout rootView,
            @NonNull LinearLayout agreeRoot, @NonNull MaterialCheckBox cbAgreement,
            @NonNull ImageView checkbox, @NonNull EditText etFeedback, @NonNull ImageView icon,
            @NonNull LinearLayout llSubmit, @NonNull LinearLayout otherFeedback,
            @NonNull RecyclerView questionTags, @NonNull NestedScrollView scroll,
            @NonNull TextView submit, @NonNull TextView tagContain, @NonNull TextView tvAgreement) {
        this.rootView = rootView;
        this.agreeRoot = agreeRoot;
        this.cbAgreement = cbAgreement;
        this.checkbox = checkbox;
        this.etFeedback = etFeedback;
        this.icon = icon;
        this.llSubmit = llSubmit;
        this.otherFeedback = otherFeedback;
        this.questionTags = questionTags;
        this.scroll = scroll;
        this.submit = submit;
        this.tagContain = tagContain;
        this.tvAgreement = tvAgreement;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityLibraryFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * A caller that passes attachToParent true must also pass a parent, because addView is then
     * called on it with no null check.
     */
    @NonNull
    public static ActivityLibraryFeedbackBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is given to the inflater only so the root's layout attributes become params
        // for that container type; attaching is left to the step below.
        View root = inflater.inflate(R.layout.activity_library_feedback, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityLibraryFeedbackBinding bind(@NonNull View rootView) {
        int id;
        // The label lets any failed lookup jump straight past the return to the error code, with
        // id left holding the ID that was being searched for.
        missingId: {
            id = com.uniview.app.smb.phone.uniarchlife.R.id.agree_root;
            LinearLayout agreeRoot = rootView.findViewById(id);
            if (agreeRoot == null) {
                break missingId;
            }

            id = com.uniview.app.smb.phone.uniarchlife.R.id.cb_agreement;
            MaterialCheckBox cbAgreement = rootView.findViewById(id);
            if (cbAgreement == null) {
                break missingId;
            }

            // IDs here come from several R classes; findViewById compares only integer values, so
            // each resolves as long as the inflated layout uses the same ID value.
            id = zendesk.chat.R.id.checkbox;
            ImageView checkbox = rootView.findViewById(id);
            if (checkbox == null) {
                break missingId;
            }

            id = com.ai.addxbind.R.id.et_feedback;
            EditText etFeedback = rootView.findViewById(id);
            if (etFeedback == null) {
                break missingId;
            }

            id = zendesk.chat.R.id.icon;
            ImageView icon = rootView.findViewById(id);
            if (icon == null) {
                break missingId;
            }

            id = com.uniview.app.smb.phone.uniarchlife.R.id.ll_submit;
            LinearLayout llSubmit = rootView.findViewById(id);
            if (llSubmit == null) {
                break missingId;
            }

            // Lookups run in field order, so when several views are absent only the first of them,
            // in this order, is reported.
            id = R.id.other_feedback;
            LinearLayout otherFeedback = rootView.findViewById(id);
            if (otherFeedback == null) {
                break missingId;
            }

            id = com.uniview.app.smb.phone.uniarchlife.R.id.question_tags;
            RecyclerView questionTags = rootView.findViewById(id);
            if (questionTags == null) {
                break missingId;
            }

            id = R.id.scroll;
            NestedScrollView scroll = rootView.findViewById(id);
            if (scroll == null) {
                break missingId;
            }

            id = com.uniview.app.smb.phone.uniarchlife.R.id.submit;
            TextView submit = rootView.findViewById(id);
            if (submit == null) {
                break missingId;
            }

            id = com.uniview.app.smb.phone.uniarchlife.R.id.tag_contain;
            TextView tagContain = rootView.findViewById(id);
            if (tagContain == null) {
                break missingId;
            }

            id = com.uniview.app.smb.phone.uniarchlife.R.id.tv_agreement;
            TextView tvAgreement = rootView.findViewById(id);
            if (tvAgreement == null) {
                break missingId;
            }

            // Reached only when all twelve lookups succeeded; the cast requires the layout's root
            // to be a RelativeLayout.
            return new ActivityLibraryFeedbackBinding((RelativeLayout) rootView, agreeRoot, cbAgreement,
                    checkbox, etFeedback, icon, llSubmit, otherFeedback, questionTags, scroll, submit,
                    tagContain, tvAgreement);
        }
        // getResourceName turns the integer in id into its full package:type/name form; if submit
        // were the first view missing, the message would end with the submit resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
