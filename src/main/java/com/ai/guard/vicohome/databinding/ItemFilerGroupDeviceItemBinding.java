/*
 * Binds the item_filer_group_device_item layout: a LinearLayout root with a divider View, a
 * checkbox, a nested LinearLayout, an icon and a value TextView. inflate builds the tree and
 * passes it to bind. bind resolves the five ids in order and throws at the first missing one, so a
 * returned binding has no null field. Most ids come from R classes in other packages and match
 * only by integer value.
 */
package com.ai.guard.vicohome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ai.guard.vicohome.R;
import com.google.android.material.checkbox.MaterialCheckBox;

public final class ItemFilerGroupDeviceItemBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is separate from the nested deviceAzContainer.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as plain View, so any widget class with this id satisfies the lookup.
   */
  @NonNull
  public final View bottomLine;

  @NonNull
  public final MaterialCheckBox cbLibraryRecord;

  @NonNull
  public final LinearLayout deviceAzContainer;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView tvValue;

  private ItemFilerGroupDeviceItemBinding(@NonNull LinearLayout rootView,
      @NonNull View bottomLine, @NonNull MaterialCheckBox cbLibraryRecord,
      @NonNull LinearLayout deviceAzContainer, @NonNull ImageView ivIcon,
      @NonNull TextView tvValue) {
    this.rootView = rootView;
    this.bottomLine = bottomLine;
    this.cbLibraryRecord = cbLibraryRecord;
    this.deviceAzContainer = deviceAzContainer;
    this.ivIcon = ivIcon;
    this.tvValue = tvValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFilerGroupDeviceItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFilerGroupDeviceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so addView below is the only attach step, and it requires a non-null parent.
    View root = inflater.inflate(R.layout.item_filer_group_device_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFilerGroupDeviceItemBinding bind(@NonNull View rootView) {
    int id;
    // If bottom_line and cb_library_record resolve but device_az_container does not, id still
    // holds device_az_container's id at the break and the message names it.
    missingId: {
      id = com.uniview.app.smb.phone.uniarchlife.R.id.bottom_line;
      View bottomLine = rootView.findViewById(id);
      if (bottomLine == null) {
        break missingId;
      }

      id = com.uniview.app.smb.phone.uniarchlife.R.id.cb_library_record;
      MaterialCheckBox cbLibraryRecord = rootView.findViewById(id);
      if (cbLibraryRecord == null) {
        break missingId;
      }

      // This id alone comes from the app's own R class.
      id = R.id.device_az_container;
      LinearLayout deviceAzContainer = rootView.findViewById(id);
      if (deviceAzContainer == null) {
        break missingId;
      }

      // An R class from another package; only the numeric id is compared.
      id = com.ai.addxsettings.R.id.iv_icon;
      ImageView ivIcon = rootView.findViewById(id);
      if (ivIcon == null) {
        break missingId;
      }

      id = com.uniview.app.smb.phone.uniarchlife.R.id.tv_value;
      TextView tvValue = rootView.findViewById(id);
      if (tvValue == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after every child was
      // found.
      return new ItemFilerGroupDeviceItemBinding((LinearLayout) rootView, bottomLine,
          cbLibraryRecord, deviceAzContainer, ivIcon, tvValue);
    }
    // The resource name of the first unresolved id becomes the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
