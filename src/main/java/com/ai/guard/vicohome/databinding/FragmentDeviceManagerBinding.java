/*
 * Wraps the fragment_device_manager layout, which has a LinearLayout root and a single required
 * child, a CustomerRecycleView found by ID. inflate creates the tree and hands its root to bind.
 * bind returns the binding when that view is found and otherwise throws NullPointerException
 * naming its ID.
 */
package com.ai.guard.vicohome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ai.guard.vicohome.R;
import com.ai.a4xstandarddesign.CustomerRecycleView;

public final class FragmentDeviceManagerBinding implements ViewBinding {
    @NonNull
    public final CustomerRecycleView crvDevice;
    @NonNull
    private final LinearLayout rootView;

    private FragmentDeviceManagerBinding(@NonNull LinearLayout rootView,
            @NonNull CustomerRecycleView crvDevice) {
        this.rootView = rootView;
        this.crvDevice = crvDevice;
    }

    @NonNull
    public static FragmentDeviceManagerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentDeviceManagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot stays false so the layout root, not parent, reaches bind; parent must be
        // non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_device_manager, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentDeviceManagerBinding bind(@NonNull View rootView) {
        // With a single lookup, the error can only ever name crv_device.
        int id = R.id.crv_device;
        CustomerRecycleView crvDevice = rootView.findViewById(R.id.crv_device);
        if (crvDevice != null) {
            // The root cast comes after the lookup, so a root that is not a LinearLayout fails
            // here with ClassCastException.
            return new FragmentDeviceManagerBinding((LinearLayout) rootView, crvDevice);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
