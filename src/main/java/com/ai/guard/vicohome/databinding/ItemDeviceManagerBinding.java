/*
 * Binds the item_device_manager layout: a RelativeLayout root with two ImageViews and three
 * TextViews. inflate creates the tree and calls bind. bind looks up the five ids in a fixed order
 * and throws at the first one that is missing, so a returned binding always has every field set.
 */
package com.ai.guard.vicohome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ai.guard.vicohome.R;

public final class ItemDeviceManagerBinding implements ViewBinding {
  /**
   * Returned by getRoot with the narrower RelativeLayout type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivImageStatue;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvDeviceStatue;

  @NonNull
  public final TextView tvLocationName;

  private ItemDeviceManagerBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivImageStatue, @NonNull ImageView ivLogo,
      @NonNull TextView tvDeviceName, @NonNull TextView tvDeviceStatue,
      @NonNull TextView tvLocationName) {
    this.rootView = rootView;
    this.ivImageStatue = ivImageStatue;
    this.ivLogo = ivLogo;
    this.tvDeviceName = tvDeviceName;
    this.tvDeviceStatue = tvDeviceStatue;
    this.tvLocationName = tvLocationName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDeviceManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDeviceManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the parent only supplies layout parameters; addView below
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_device_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDeviceManagerBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order. If iv_logo is missing, the loop stops there with id set to
    // iv_logo, and later views are not searched.
    missingId: {
      id = R.id.iv_image_statue;
      ImageView ivImageStatue = rootView.findViewById(id);
      if (ivImageStatue == null) {
        break missingId;
      }

      id = R.id.iv_logo;
      ImageView ivLogo = rootView.findViewById(id);
      if (ivLogo == null) {
        break missingId;
      }

      // All ids in this file come from the app's own R class.
      id = R.id.tv_device_name;
      TextView tvDeviceName = rootView.findViewById(id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tv_device_statue;
      TextView tvDeviceStatue = rootView.findViewById(id);
      if (tvDeviceStatue == null) {
        break missingId;
      }

      id = R.id.tv_location_name;
      TextView tvLocationName = rootView.findViewById(id);
      if (tvLocationName == null) {
        break missingId;
      }

      // A root of another layout type fails this cast with ClassCastException, but only after all
      // five children resolve.
      return new ItemDeviceManagerBinding((RelativeLayout) rootView, ivImageStatue, ivLogo,
          tvDeviceName, tvDeviceStatue, tvLocationName);
    }
    // Builds the error text from the resource name of the first id that did not resolve.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
