/*
 * Wraps the fragment_exchange_vip_detail layout: inflate creates the tree and hands its root to
 * bind. bind finds three TextViews and one LinearLayout by ID and throws NullPointerException
 * naming the first that is missing. The LinearLayout root is stored both as rootView and as
 * content, and getRoot returns it.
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

public final class FragmentExchangeVipDetailBinding implements ViewBinding {
    /**
     * Same object as rootView; bind passes the cast root for both.
     */
    @NonNull
    public final LinearLayout content;
    @NonNull
    public final TextView contentText;
    @NonNull
    public final LinearLayout itemDetail;
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView nextBtn;
    @NonNull
    public final TextView titleText;

    /**
     * Private; reached only from bind after all four lookups succeeded.
     */
    private FragmentExchangeVipDetailBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout content,
            @NonNull TextView contentText, @NonNull LinearLayout itemDetail, @NonNull TextView nextBtn,
            @NonNull TextView titleText) {
        this.rootView = rootView;
        this.content = content;
        this.contentText = contentText;
        this.itemDetail = itemDetail;
        this.nextBtn = nextBtn;
        this.titleText = titleText;
    }

    @NonNull
    public static FragmentExchangeVipDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentExchangeVipDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot stays false so bind gets the layout root rather than parent; parent must be
        // non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_exchange_vip_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentExchangeVipDetailBinding bind(@NonNull View rootView) {
        // Cast before any lookup, so a root of another class throws ClassCastException before any
        // child ID is checked.
        LinearLayout content = (LinearLayout) rootView;
        int id = R.id.content_text;
        TextView contentText = rootView.findViewById(R.id.content_text);
        if (contentText != null) {
            id = R.id.item_detail;
            LinearLayout itemDetail = rootView.findViewById(R.id.item_detail);
            if (itemDetail != null) {
                // The next_btn ID is also looked up by FragmentExchangeVipBinding; findViewById
                // searches only under the given root, so the two layouts do not clash.
                id = R.id.next_btn;
                // If this returns null after content_text and item_detail were found, id already
                // holds next_btn's ID and the throw names it.
                TextView nextBtn = rootView.findViewById(R.id.next_btn);
                if (nextBtn != null) {
                    id = R.id.title_text;
                    TextView titleText = rootView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        // content is passed as both the root and the content field.
                        return new FragmentExchangeVipDetailBinding(content, content, contentText, itemDetail, nextBtn,
                                titleText);
                    }
                }
            }
        }
        // getResourceName turns the ID of the failed lookup into its full resource name for the
        // message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
