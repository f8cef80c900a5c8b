/*
 * Binds the item_cloud_service_package_contain layout, a FrameLayout root with one required
 * TextView. bind checks that single view inline and throws with its resource name if it is absent.
 */
package com.ai.guard.vicohome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ai.guard.vicohome.R;

public final class ItemCloudServicePackageContainBinding implements ViewBinding {
  /**
   * Exposed through getRoot as a FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView titleText;

  private ItemCloudServicePackageContainBinding(@NonNull FrameLayout rootView,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCloudServicePackageContainBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the tree stays detached and gets no parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCloudServicePackageContainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the manual addView is the only attach step; attachToParent true requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.item_cloud_service_package_contain, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCloudServicePackageContainBinding bind(@NonNull View rootView) {
    // With a single required view there is no labeled block; the check and the throw sit inline.
    int id = com.uniview.app.smb.phone.uniarchlife.R.id.title_text;
    TextView titleText = rootView.findViewById(id);
    if (titleText == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // A root that is not a FrameLayout throws ClassCastException here.
    return new ItemCloudServicePackageContainBinding((FrameLayout) rootView, titleText);
  }
}
