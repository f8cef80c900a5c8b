/*
 * Wraps the fragment_device layout, whose root must be a LinearLayout, and gives typed access to
 * seven required child views. inflate creates the tree and passes its root to bind. bind finds
 * each view by ID in a fixed order and builds the binding only if none is missing; otherwise it
 * throws NullPointerException naming the first absent ID. getRoot returns the LinearLayout root.
 */
package com.ai.guard.vicohome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ai.guard.vicohome.R;
import com.ai.a4xstandarddesign.CustomerRecycleView;
import com.airbnb.lottie.LottieAnimationView;

public final class FragmentDeviceBinding implements ViewBinding {
    @NonNull
    public final LottieAnimationView animNoDisturb;
    @NonNull
    private final LinearLayout rootView;
    /**
     * Typed as plain View, so any view class carrying this ID satisfies bind, and callers must
     * cast for anything beyond View methods.
     */
    @NonNull
    public final View ivCover;
    @NonNull
    public final RelativeLayout llNoDisturbCounter;
    @NonNull
    public final CustomerRecycleView recycleViewDevice;
    @NonNull
    public final FrameLayout toobarGroup;
    @NonNull
    public final TextView tvErrorMsg;
    @NonNull
    public final TextView tvNoDisturbTime;

    private FragmentDeviceBinding(@NonNull LinearLayout rootView, @NonNull LottieAnimationView animNoDisturb,
            @NonNull View ivCover, @NonNull RelativeLayout llNoDisturbCounter,
            @NonNull CustomerRecycleView recycleViewDevice, @NonNull FrameLayout toobarGroup,
            @NonNull TextView tvErrorMsg, @NonNull TextView tvNoDisturbTime) {
        this.rootView = rootView;
        this.animNoDisturb = animNoDisturb;
        this.ivCover = ivCover;
        this.llNoDisturbCounter = llNoDisturbCounter;
        this.recycleViewDevice = recycleViewDevice;
        this.toobarGroup = toobarGroup;
        this.tvErrorMsg = tvErrorMsg;
        this.tvNoDisturbTime = tvNoDisturbTime;
    }

    /**
     * With a null parent nothing is attached, and the root's layout attributes are not resolved
     * against a container.
     */
    @NonNull
    public static FragmentDeviceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentDeviceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot stays false so the returned view is the layout root, which bind later casts
        // to LinearLayout; with true the inflater would return parent instead.
        View root = inflater.inflate(R.layout.fragment_device, parent, false);
        // parent must be non-null whenever attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentDeviceBinding bind(@NonNull View rootView) {
        // id tracks the lookup under way so the throw names the missing view; for example, an
        // absent ll_no_disturb_counter leaves id at that ID after the first two lookups succeed.
        int id = R.id.anim_no_disturb;
        LottieAnimationView animNoDisturb = rootView.findViewById(R.id.anim_no_disturb);
        if (animNoDisturb != null) {
            id = R.id.iv_cover;
            View ivCover = rootView.findViewById(R.id.iv_cover);
            if (ivCover != null) {
                id = R.id.ll_no_disturb_counter;
                RelativeLayout llNoDisturbCounter = rootView.findViewById(R.id.ll_no_disturb_counter);
                if (llNoDisturbCounter != null) {
                    id = R.id.recycle_view_device;
                    CustomerRecycleView recycleViewDevice = rootView.findViewById(R.id.recycle_view_device);
                    if (recycleViewDevice != null) {
                        id = R.id.toobar_group;
                        FrameLayout toobarGroup = rootView.findViewById(R.id.toobar_group);
                        if (toobarGroup != null) {
                            id = R.id.tv_error_msg;
                            TextView tvErrorMsg = rootView.findViewById(R.id.tv_error_msg);
                            if (tvErrorMsg != null) {
                                id = R.id.tv_no_disturb_time;
                                TextView tvNoDisturbTime = rootView.findViewById(R.id.tv_no_disturb_time);
                                if (tvNoDisturbTime != null) {
                                    // The root is cast only here, after all lookups, so a root of
                                    // another class gets ClassCastException only once every child
                                    // has been found.
                                    return new FragmentDeviceBinding((LinearLayout) rootView, animNoDisturb, ivCover,
                                            llNoDisturbCounter, recycleViewDevice, toobarGroup, tvErrorMsg,
                                            tvNoDisturbTime);
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName gives the full resource name of the failing ID for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
