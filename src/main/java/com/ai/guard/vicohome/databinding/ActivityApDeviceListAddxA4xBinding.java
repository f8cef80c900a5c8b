/*
 * Holds typed references into the device-list screen layout, which has a LinearLayout root and one
 * recycler view child. Both inflate overloads end in bind, which looks the child up by ID and then
 * either builds the holder or throws an exception naming the missing ID.
 */
package com.ai.guard.vicohome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ai.a4xstandarddesign.CustomerRecycleView;
import com.uniview.app.smb.phone.uniarchlife.R;

public final class ActivityApDeviceListAddxA4xBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomerRecycleView recycleViewDevice;

  private ActivityApDeviceListAddxA4xBinding(@NonNull LinearLayout rootView,
      @NonNull CustomerRecycleView recycleViewDevice) {
    this.rootView = rootView;
    this.recycleViewDevice = recycleViewDevice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityApDeviceListAddxA4xBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityApDeviceListAddxA4xBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, and the root is added to the parent by hand afterwards, so
    // bind always gets the layout's own root rather than the parent. The parent still supplies
    // layout params, and it must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_ap_device_list_addx_a4x, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityApDeviceListAddxA4xBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing has its ID reported.
    int id;
    missingId: {
      id = R.id.recycle_view_device;
      CustomerRecycleView recycleViewDevice = rootView.findViewById(id);
      if (recycleViewDevice == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view passed in is not a LinearLayout.
      return new ActivityApDeviceListAddxA4xBinding((LinearLayout) rootView, recycleViewDevice);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
