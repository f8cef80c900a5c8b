/*
 * Gives typed access to the views of the tier comparison activity layout, so callers need no
 * findViewById calls of their own. An instance comes from one of the inflate methods, which
 * inflate the layout and hand its root to bind, or from calling bind directly on a view tree that
 * is already inflated. bind looks up thirteen required views by id in a fixed order. It then
 * either builds the binding from them or throws, naming the first id it did not find. All fields
 * are final and set once in the private constructor, so a binding keeps referring to the view tree
 * it was built from.
 */
package com.ai.guard.vicohome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ai.guard.vicohome.R;

/**
 * Implements ViewBinding so generic code can reach the root through getRoot; every public field is
 * non-null after construction because bind refuses to construct with any view missing.
 */
public final class ActivityTierConstrastBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final ConstraintLayout contentContainer;

    @NonNull
    public final ImageView ivHeader;

    @NonNull
    public final TextView littleTitle;

    @NonNull
    public final LinearLayout llBtn;

    /**
     * The view found at this id is assigned to a TableLayout, so the generic findViewById result
     * must be of that class or the assignment throws ClassCastException.
     */
    @NonNull
    public final TableLayout tabLayout;

    @NonNull
    public final TextView text1;

    @NonNull
    public final TextView tvGoBuy;

    @NonNull
    public final TextView tvGoBuyFree;

    /**
     * vip0 to vip3 are four separate text views, each found by its own id rather than by index.
     */
    @NonNull
    public final TextView vip0;

    @NonNull
    public final TextView vip1;

    @NonNull
    public final TextView vip2;

    @NonNull
    public final TextView vip3;

    /**
     * Private, so the only way to get an instance is through bind, which has already checked every
     * argument for null.
     */
    private ActivityTierConstrastBinding(@NonNull RelativeLayout rootView,
            @NonNull LinearLayout container, @NonNull ConstraintLayout contentContainer,
            @NonNull ImageView ivHeader, @NonNull TextView littleTitle,
            @NonNull LinearLayout llBtn, @NonNull TableLayout tabLayout, @NonNull TextView text1,
            @NonNull TextView tvGoBuy, @NonNull TextView tvGoBuyFree, @NonNull TextView vip0,
            @NonNull TextView vip1, @NonNull TextView vip2, @NonNull TextView vip3) {
        this.rootView = rootView;
        this.container = container;
        this.contentContainer = contentContainer;
        this.ivHeader = ivHeader;
        this.littleTitle = littleTitle;
        this.llBtn = llBtn;
        this.tabLayout = tabLayout;
        this.text1 = text1;
        this.tvGoBuy = tvGoBuy;
        this.tvGoBuyFree = tvGoBuyFree;
        this.vip0 = vip0;
        this.vip1 = vip1;
        this.vip2 = vip2;
        this.vip3 = vip3;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        // Returns exactly the view that was passed to bind, the outermost view of the layout.
        return rootView;
    }

    @NonNull
    public static ActivityTierConstrastBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attachment, so the root receives no layout params derived
        // from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityTierConstrastBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent while attaching false lets the inflater build layout params for the root
        // from the parent's type, while attaching is left to the explicit addView below.
        View root = inflater.inflate(R.layout.activity_tier_constrast, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        // Both inflate paths end in bind, so a layout missing a required view fails at inflation
        // time rather than at a later field access.
        return bind(root);
    }

    @NonNull
    public static ActivityTierConstrastBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first missing one leaves the block
        // with its id, which is reported in the exception below.
        int id;
        missingId: {
            // Ids are read from several R classes; each must equal the id actually used in the
            // inflated layout, otherwise findViewById returns null and the block is left here.
            id = com.yzq.zxing.R.id.container;
            LinearLayout container = rootView.findViewById(id);
            if (container == null) {
                break missingId;
            }

            id = com.uniview.app.smb.phone.uniarchlife.R.id.content_container;
            ConstraintLayout contentContainer = rootView.findViewById(id);
            if (contentContainer == null) {
                break missingId;
            }

            id = R.id.iv_header;
            ImageView ivHeader = rootView.findViewById(id);
            if (ivHeader == null) {
                break missingId;
            }

            id = com.uniview.app.smb.phone.uniarchlife.R.id.little_title;
            TextView littleTitle = rootView.findViewById(id);
            if (littleTitle == null) {
                break missingId;
            }

            id = com.uniview.app.smb.phone.uniarchlife.R.id.ll_btn;
            LinearLayout llBtn = rootView.findViewById(id);
            if (llBtn == null) {
                break missingId;
            }

            id = com.example.addxavlinkage.R.id.tab_layout;
            TableLayout tabLayout = rootView.findViewById(id);
            if (tabLayout == null) {
                break missingId;
            }

            id = com.uniview.app.smb.phone.uniarchlife.R.id.text1;
            TextView text1 = rootView.findViewById(id);
            if (text1 == null) {
                break missingId;
            }

            id = com.uniview.app.smb.phone.uniarchlife.R.id.tv_go_buy;
            TextView tvGoBuy = rootView.findViewById(id);
            if (tvGoBuy == null) {
                break missingId;
            }

            id = com.uniview.app.smb.phone.uniarchlife.R.id.tv_go_buy_free;
            TextView tvGoBuyFree = rootView.findViewById(id);
            if (tvGoBuyFree == null) {
                break missingId;
            }

            id = com.uniview.app.smb.phone.uniarchlife.R.id.vip_0;
            TextView vip0 = rootView.findViewById(id);
            if (vip0 == null) {
                break missingId;
            }

            id = com.uniview.app.smb.phone.uniarchlife.R.id.vip_1;
            TextView vip1 = rootView.findViewById(id);
            if (vip1 == null) {
                break missingId;
            }

            id = com.uniview.app.smb.phone.uniarchlife.R.id.vip_2;
            TextView vip2 = rootView.findViewById(id);
            if (vip2 == null) {
                break missingId;
            }

            id = com.uniview.app.smb.phone.uniarchlife.R.id.vip_3;
            TextView vip3 = rootView.findViewById(id);
            if (vip3 == null) {
                break missingId;
            }

            // rootView must itself be a RelativeLayout; otherwise this cast throws
            // ClassCastException even after every lookup has succeeded.
            return new ActivityTierConstrastBinding((RelativeLayout) rootView, container,
                    contentContainer, ivHeader, littleTitle, llBtn, tabLayout, text1, tvGoBuy,
                    tvGoBuyFree, vip0, vip1, vip2, vip3);
        }
        // id still holds the last value assigned before the break. For example, if vip_2 is
        // absent, id was last set to vip_2, so its resource name is what gets reported.
        String missingId = rootView.getResources().getResourceName(id);
        // The message is the fixed prefix followed by the resource name in package:type/entry
        // form.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
