/*
 * Wraps the views of the guide-register layout in one object, so callers reach them through typed
 * fields instead of repeated lookups. Both inflate methods build the view tree and pass its root
 * to bind. bind looks up five child views by ID, stops at the first one that is absent, and hands
 * them all to the private constructor. The root must be a LinearLayout, and the pager field refers
 * to that same root object.
 */
package com.ai.guard.vicohome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ai.guard.vicohome.R;

public final class ActivityGuideRegisterBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RelativeLayout addDevice;

    @NonNull
    public final TextView addNewDevice;

    @NonNull
    public final TextView addOther;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView jump;

    /**
     * Holds the root itself, not a child: bind assigns the cast root here, so pager and getRoot()
     * return the same LinearLayout.
     */
    @NonNull
    public final LinearLayout pager;

    private ActivityGuideRegisterBinding(@NonNull LinearLayout rootView, @NonNull RelativeLayout addDevice,
            @NonNull TextView addNewDevice, @NonNull TextView addOther, @NonNull ImageView icon,
            @NonNull TextView jump, @NonNull LinearLayout pager) {
        this.rootView = rootView;
        this.addDevice = addDevice;
        this.addNewDevice = addNewDevice;
        this.addOther = addOther;
        this.icon = icon;
        this.jump = jump;
        this.pager = pager;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityGuideRegisterBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityGuideRegisterBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false here lets the parent supply layout params without adding the view to it;
        // the attach step is done below by hand.
        View root = inflater.inflate(R.layout.activity_guide_register, parent, false);
        // When attachToParent is true, parent must be non-null, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityGuideRegisterBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup stores its ID in id before searching, so breaking out of this block leaves
        // id naming the first view that was not found.
        missingId: {
            id = com.uniview.app.smb.phone.uniarchlife.R.id.add_device;
            RelativeLayout addDevice = rootView.findViewById(id);
            if (addDevice == null) {
                break missingId;
            }

            id = com.uniview.app.smb.phone.uniarchlife.R.id.add_new_device;
            TextView addNewDevice = rootView.findViewById(id);
            if (addNewDevice == null) {
                break missingId;
            }

            id = com.uniview.app.smb.phone.uniarchlife.R.id.add_other;
            TextView addOther = rootView.findViewById(id);
            if (addOther == null) {
                break missingId;
            }

            id = zendesk.chat.R.id.icon;
            ImageView icon = rootView.findViewById(id);
            if (icon == null) {
                break missingId;
            }

            id = com.uniview.app.smb.phone.uniarchlife.R.id.jump;
            TextView jump = rootView.findViewById(id);
            if (jump == null) {
                break missingId;
            }

            // No lookup is needed here, so this step can never break out; a root that is not a
            // LinearLayout fails this cast with ClassCastException instead.
            LinearLayout pager = (LinearLayout) rootView;

            return new ActivityGuideRegisterBinding((LinearLayout) rootView, addDevice, addNewDevice,
                    addOther, icon, jump, pager);
        }
        // For example, if add_device is found but add_new_device is not, id still holds the
        // add_new_device ID, and its full resource name goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
