/*
 * Wraps the fragment_cloud_service layout so callers can reach its child views through typed final
 * fields instead of repeated findViewById calls. inflate builds the view tree and passes its root
 * to bind. bind looks up twenty-one required children by ID in a fixed order and throws as soon as
 * one is absent, so an instance exists only when every field is filled. The root must be a
 * RelativeLayout; it is held privately as rootView and exposed as content, and getRoot returns it
 * for display.
 */
package com.ai.guard.vicohome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.ai.addxbase.view.CommonSettingItemView;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.weiget.view.CheckLinearLayoutContainer;
import com.google.android.material.tabs.TabLayout;

/**
 * Every field is final and set once in the private constructor, so a binding always points at the
 * one view tree it was built from; inflating the layout again gives a separate binding with its
 * own references.
 */
public final class FragmentCloudServiceBinding implements ViewBinding {
    /**
     * bind looks this view up first, so a layout that lacks it fails before the root is even cast.
     */
    @NonNull
    public final ConstraintLayout clBackgroud;
    /**
     * Private and returned by getRoot; it is the same object as content, because bind passes the
     * cast root for both.
     */
    @NonNull
    private final RelativeLayout rootView;
    /**
     * Not found by ID: bind casts the root view itself into this field, so anything applied
     * through content applies to the root.
     */
    @NonNull
    public final RelativeLayout content;
    @NonNull
    public final CommonSettingItemView csExchangeCode;
    @NonNull
    public final CommonSettingItemView csPurchaseRecord;
    @NonNull
    public final TextView goPay;
    @NonNull
    public final ConstraintLayout ivBackground;
    @NonNull
    public final CheckLinearLayoutContainer llContainerCommonAndSub;
    @NonNull
    public final CheckLinearLayoutContainer llContainerUpgrade;
    @NonNull
    public final LinearLayout llGoPay;
    @NonNull
    public final TextView productDesc;
    /**
     * bind only finds this list; no adapter or layout manager is attached in this class, so the
     * caller must set them up before items appear.
     */
    @NonNull
    public final RecyclerView rvTierDesc;
    @NonNull
    public final NestedScrollView scroll;
    @NonNull
    public final HorizontalScrollView svCommonAndSub;
    @NonNull
    public final HorizontalScrollView svUpgrade;
    /**
     * Only the reference is stored; no tabs are added or listeners set here.
     */
    @NonNull
    public final TabLayout tabLayout;
    /**
     * Typed as plain View, so only View methods are available without a cast by the caller.
     */
    @NonNull
    public final View toolbar;
    @NonNull
    public final TextView tvTc;
    @NonNull
    public final TextView vipContent;
    @NonNull
    public final TextView vipContent1;
    @NonNull
    public final AppCompatImageView vipMoreLine;
    @NonNull
    public final TextView vipTitle;
    @NonNull
    public final TextView vipTitle1;

    private FragmentCloudServiceBinding(@NonNull RelativeLayout rootView, @NonNull ConstraintLayout clBackgroud,
            @NonNull RelativeLayout content, @NonNull CommonSettingItemView csExchangeCode,
            @NonNull CommonSettingItemView csPurchaseRecord, @NonNull TextView goPay,
            @NonNull ConstraintLayout ivBackground, @NonNull CheckLinearLayoutContainer llContainerCommonAndSub,
            @NonNull CheckLinearLayoutContainer llContainerUpgrade, @NonNull LinearLayout llGoPay,
            @NonNull TextView productDesc, @NonNull RecyclerView rvTierDesc, @NonNull NestedScrollView scroll,
            @NonNull HorizontalScrollView svCommonAndSub, @NonNull HorizontalScrollView svUpgrade,
            @NonNull TabLayout tabLayout, @NonNull View toolbar, @NonNull TextView tvTc, @NonNull TextView vipContent,
            @NonNull TextView vipContent1, @NonNull AppCompatImageView vipMoreLine, @NonNull TextView vipTitle,
            @NonNull TextView vipTitle1) {
        this.rootView = rootView;
        this.clBackgroud = clBackgroud;
        this.content = content;
        this.csExchangeCode = csExchangeCode;
        this.csPurchaseRecord = csPurchaseRecord;
        this.goPay = goPay;
        this.ivBackground = ivBackground;
        this.llContainerCommonAndSub = llContainerCommonAndSub;
        this.llContainerUpgrade = llContainerUpgrade;
        this.llGoPay = llGoPay;
        this.productDesc = productDesc;
        this.rvTierDesc = rvTierDesc;
        this.scroll = scroll;
        this.svCommonAndSub = svCommonAndSub;
        this.svUpgrade = svUpgrade;
        this.tabLayout = tabLayout;
        this.toolbar = toolbar;
        this.tvTc = tvTc;
        this.vipContent = vipContent;
        this.vipContent1 = vipContent1;
        this.vipMoreLine = vipMoreLine;
        this.vipTitle = vipTitle;
        this.vipTitle1 = vipTitle1;
    }

    /**
     * Passes a null parent, so nothing is attached and the root's layout attributes from XML have
     * no container to resolve against; use the three-argument form when the future parent is
     * known.
     */
    @NonNull
    public static FragmentCloudServiceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates, optionally adds the result to parent, then binds it. If a required view is
     * missing, bind throws after the view may already have been added to parent.
     */
    @NonNull
    public static FragmentCloudServiceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is always false so the inflater returns the layout's own root rather than
        // parent, while parent still supplies layout params; attaching is done separately below,
        // so bind receives the RelativeLayout root in both cases and its cast holds.
        View root = inflater.inflate(R.layout.fragment_cloud_service, parent, false);
        // When attachToParent is true, parent must be non-null, as addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Accepts an already inflated root, such as one returned by inflate, and resolves each child
     * by ID; the first absent view ends the chain. Example: without a go_pay view, the lookups for
     * cl_backgroud, cs_exchange_code and cs_purchase_record succeed, id is set to go_pay's ID,
     * findViewById returns null, and control falls through to the throw, which names go_pay even
     * if later views are missing too.
     */
    @NonNull
    public static FragmentCloudServiceBinding bind(@NonNull View rootView) {
        // id always holds the ID of the lookup in progress; it is reassigned before each
        // findViewById so that the throw at the end can name the view that was missing.
        int id = R.id.cl_backgroud;
        // findViewById searches the root and its descendants and returns null when no view carries
        // the ID; each nested if turns that null into a jump to the error below.
        ConstraintLayout clBackgroud = rootView.findViewById(R.id.cl_backgroud);
        if (clBackgroud != null) {
            // The root is cast rather than searched for, so a root of another class raises
            // ClassCastException here instead of the missing-view error.
            RelativeLayout content = (RelativeLayout) rootView;
            id = R.id.cs_exchange_code;
            // The generic findViewById result is cast to the variable's type, so a view that has
            // this ID but a different class throws ClassCastException rather than reaching the
            // null check.
            CommonSettingItemView csExchangeCode = rootView.findViewById(R.id.cs_exchange_code);
            if (csExchangeCode != null) {
                id = R.id.cs_purchase_record;
                CommonSettingItemView csPurchaseRecord = rootView.findViewById(R.id.cs_purchase_record);
                if (csPurchaseRecord != null) {
                    id = R.id.go_pay;
                    TextView goPay = rootView.findViewById(R.id.go_pay);
                    if (goPay != null) {
                        id = R.id.iv_background;
                        ConstraintLayout ivBackground = rootView.findViewById(R.id.iv_background);
                        if (ivBackground != null) {
                            id = R.id.llContainerCommonAndSub;
                            CheckLinearLayoutContainer llContainerCommonAndSub = rootView.findViewById(
                                    R.id.llContainerCommonAndSub);
                            if (llContainerCommonAndSub != null) {
                                id = R.id.llContainerUpgrade;
                                CheckLinearLayoutContainer llContainerUpgrade = rootView.findViewById(
                                        R.id.llContainerUpgrade);
                                if (llContainerUpgrade != null) {
                                    id = R.id.ll_go_pay;
                                    LinearLayout llGoPay = rootView.findViewById(R.id.ll_go_pay);
                                    if (llGoPay != null) {
                                        id = R.id.product_desc;
                                        TextView productDesc = rootView.findViewById(R.id.product_desc);
                                        if (productDesc != null) {
                                            id = R.id.rv_tier_desc;
                                            RecyclerView rvTierDesc = rootView.findViewById(R.id.rv_tier_desc);
                                            if (rvTierDesc != null) {
                                                id = R.id.scroll;
                                                NestedScrollView scroll = rootView.findViewById(R.id.scroll);
                                                if (scroll != null) {
                                                    id = R.id.svCommonAndSub;
                                                    HorizontalScrollView svCommonAndSub = rootView.findViewById(
                                                            R.id.svCommonAndSub);
                                                    if (svCommonAndSub != null) {
                                                        id = R.id.svUpgrade;
                                                        HorizontalScrollView svUpgrade = rootView.findViewById(
                                                                R.id.svUpgrade);
                                                        if (svUpgrade != null) {
                                                            id = R.id.tab_layout;
                                                            TabLayout tabLayout = rootView.findViewById(R.id.tab_layout);
                                                            if (tabLayout != null) {
                                                                id = R.id.toolbar;
                                                                // Only the ID is checked for toolbar; any view class
                                                                // carrying it is accepted, since the field is a
                                                                // plain View.
                                                                View toolbar = rootView.findViewById(R.id.toolbar);
                                                                if (toolbar != null) {
                                                                    id = R.id.tv_tc;
                                                                    TextView tvTc = rootView.findViewById(R.id.tv_tc);
                                                                    if (tvTc != null) {
                                                                        id = R.id.vip_content;
                                                                        TextView vipContent = rootView.findViewById(
                                                                                R.id.vip_content);
                                                                        if (vipContent != null) {
                                                                            id = R.id.vip_content1;
                                                                            TextView vipContent1 = rootView.findViewById(
                                                                                    R.id.vip_content1);
                                                                            if (vipContent1 != null) {
                                                                                id = R.id.vip_more_line;
                                                                                AppCompatImageView vipMoreLine = rootView.findViewById(
                                                                                        R.id.vip_more_line);
                                                                                if (vipMoreLine != null) {
                                                                                    id = R.id.vip_title;
                                                                                    TextView vipTitle = rootView.findViewById(
                                                                                            R.id.vip_title);
                                                                                    if (vipTitle != null) {
                                                                                        id = R.id.vip_title1;
                                                                                        TextView vipTitle1 = rootView.findViewById(
                                                                                                R.id.vip_title1);
                                                                                        if (vipTitle1 != null) {
                                                                                            // Reached only when all twenty-one lookups have
                                                                                            // succeeded; the root is cast again for rootView,
                                                                                            // giving the same object already stored in content.
                                                                                            return new FragmentCloudServiceBinding(
                                                                                                    (RelativeLayout) rootView,
                                                                                                    clBackgroud, content,
                                                                                                    csExchangeCode,
                                                                                                    csPurchaseRecord,
                                                                                                    goPay, ivBackground,
                                                                                                    llContainerCommonAndSub,
                                                                                                    llContainerUpgrade,
                                                                                                    llGoPay,
                                                                                                    productDesc,
                                                                                                    rvTierDesc,
                                                                                                    scroll,
                                                                                                    svCommonAndSub,
                                                                                                    svUpgrade,
                                                                                                    tabLayout,
                                                                                                    toolbar, tvTc,
                                                                                                    vipContent,
                                                                                                    vipContent1,
                                                                                                    vipMoreLine,
                                                                                                    vipTitle,
                                                                                                    vipTitle1);
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns the int id into its full
        // resource name for the message, so a missing tab_layout yields a message ending in
        // id/tab_layout.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * Narrows the ViewBinding return type to RelativeLayout, so callers get the layout's root
     * without a cast.
     */
    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }
}
