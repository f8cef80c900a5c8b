/*
 * Binds the newer purchase dialog layout. It holds two action text views plus a ViewPager and the
 * app's BannerIndicator. inflate builds the tree and passes the root to bind, which looks up all
 * four views by id in order. bind returns a fully populated binding or throws a
 * NullPointerException naming the first id not found.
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
import androidx.viewpager.widget.ViewPager;

import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.weiget.view.BannerIndicator;

public final class DialogPurchaseNewBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView buyFree;

    @NonNull
    public final TextView buyVip;

    /**
     * Typed as the app's BannerIndicator, so the view at this id must be of that class for the
     * assignment in bind to succeed.
     */
    @NonNull
    public final BannerIndicator indicator;

    /**
     * A standard androidx ViewPager; the binding only finds it, and nothing here sets its adapter.
     */
    @NonNull
    public final ViewPager vpPurchase;

    private DialogPurchaseNewBinding(@NonNull LinearLayout rootView, @NonNull TextView buyFree,
            @NonNull TextView buyVip, @NonNull BannerIndicator indicator,
            @NonNull ViewPager vpPurchase) {
        this.rootView = rootView;
        this.buyFree = buyFree;
        this.buyVip = buyVip;
        this.indicator = indicator;
        this.vpPurchase = vpPurchase;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogPurchaseNewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogPurchaseNewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is not attached during inflation; a non-null parent only shapes its layout
        // params.
        View root = inflater.inflate(R.layout.dialog_purchase_new, parent, false);
        // Attaching with a null parent throws at addView, so a parent must be given whenever the
        // flag is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogPurchaseNewBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first missing one leaves the block
        // with its id, which is reported in the exception below.
        int id;
        missingId: {
            id = com.uniview.app.smb.phone.uniarchlife.R.id.buy_free;
            TextView buyFree = rootView.findViewById(id);
            if (buyFree == null) {
                break missingId;
            }

            id = com.uniview.app.smb.phone.uniarchlife.R.id.buy_vip;
            TextView buyVip = rootView.findViewById(id);
            if (buyVip == null) {
                break missingId;
            }

            id = com.uniview.app.smb.phone.uniarchlife.R.id.indicator;
            // The indicator is looked up after both text views; if it is missing, id holds this
            // value and names it in the error.
            BannerIndicator indicator = rootView.findViewById(id);
            if (indicator == null) {
                break missingId;
            }

            id = com.uniview.app.smb.phone.uniarchlife.R.id.vp_purchase;
            ViewPager vpPurchase = rootView.findViewById(id);
            if (vpPurchase == null) {
                break missingId;
            }

            // Reached only after all four lookups succeed; the root must be a LinearLayout for the
            // cast.
            return new DialogPurchaseNewBinding((LinearLayout) rootView, buyFree, buyVip, indicator,
                    vpPurchase);
        }
        // Converts the id left by the break into its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
