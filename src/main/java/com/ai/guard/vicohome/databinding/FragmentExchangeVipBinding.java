/*
 * Wraps the fragment_exchange_vip layout: inflate creates the view tree and passes the root to
 * bind. bind resolves three Guidelines, a TextInputEditText and a TextView by ID, and throws
 * NullPointerException naming the first one that is absent. The LinearLayout root fills two
 * fields, rootView and content, so both refer to the same view, and getRoot returns it.
 */
package com.ai.guard.vicohome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.ai.guard.vicohome.R;
import com.google.android.material.textfield.TextInputEditText;

public final class FragmentExchangeVipBinding implements ViewBinding {
    /**
     * Same object as the private rootView, because bind passes the cast root for both.
     */
    @NonNull
    public final LinearLayout content;
    /**
     * Only references to the guidelines are kept; their positions are neither read nor changed
     * here.
     */
    @NonNull
    public final Guideline guideLine1;
    @NonNull
    public final Guideline guideLine2;
    @NonNull
    public final Guideline guideLine3;
    @NonNull
    public final TextInputEditText inputText;
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView nextBtn;

    private FragmentExchangeVipBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout content,
            @NonNull Guideline guideLine1, @NonNull Guideline guideLine2, @NonNull Guideline guideLine3,
            @NonNull TextInputEditText inputText, @NonNull TextView nextBtn) {
        this.rootView = rootView;
        this.content = content;
        this.guideLine1 = guideLine1;
        this.guideLine2 = guideLine2;
        this.guideLine3 = guideLine3;
        this.inputText = inputText;
        this.nextBtn = nextBtn;
    }

    @NonNull
    public static FragmentExchangeVipBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentExchangeVipBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot stays false so bind receives the layout root and not parent; parent must be
        // non-null if attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_exchange_vip, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentExchangeVipBinding bind(@NonNull View rootView) {
        // The cast happens before any lookup, so a root that is not a LinearLayout fails with
        // ClassCastException before any ID is checked.
        LinearLayout content = (LinearLayout) rootView;
        // id follows the lookup in progress: if input_text is absent, the three guideline lookups
        // pass, id becomes input_text's ID, and the throw names it.
        int id = R.id.guide_line_1;
        Guideline guideLine1 = rootView.findViewById(R.id.guide_line_1);
        if (guideLine1 != null) {
            id = R.id.guide_line_2;
            Guideline guideLine2 = rootView.findViewById(R.id.guide_line_2);
            if (guideLine2 != null) {
                id = R.id.guide_line_3;
                Guideline guideLine3 = rootView.findViewById(R.id.guide_line_3);
                if (guideLine3 != null) {
                    id = R.id.input_text;
                    TextInputEditText inputText = rootView.findViewById(R.id.input_text);
                    if (inputText != null) {
                        id = R.id.next_btn;
                        TextView nextBtn = rootView.findViewById(R.id.next_btn);
                        if (nextBtn != null) {
                            // content is passed twice, once as rootView and once as the content
                            // field.
                            return new FragmentExchangeVipBinding(content, content, guideLine1, guideLine2, guideLine3,
                                    inputText, nextBtn);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
