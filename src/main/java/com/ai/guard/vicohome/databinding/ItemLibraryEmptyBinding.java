/*
 * Binds the item_library_empty layout, a ConstraintLayout row of eight required children: a
 * selection check box, device-name, time and duration texts, a flag image, a thumbnail drawee
 * view, and a FlowLayout of tags with a companion view. Callers either inflate the layout, which
 * forwards its root to bind, or call bind on an existing view. bind resolves the eight children in
 * a fixed order and stops at the first one that is absent. The resulting object holds final
 * references for the life of the view, so an adapter can inflate once and reuse the handles each
 * time it fills the row.
 */
package com.ai.guard.vicohome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.belvovia.common.ui.FlowLayout;
import com.ai.guard.vicohome.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.checkbox.MaterialCheckBox;

public final class ItemLibraryEmptyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCheckBox cbLibraryRecord;

  @NonNull
  public final TextView itemDeviceName;

  @NonNull
  public final ImageView itemFlag;

  @NonNull
  public final SimpleDraweeView itemThumb;

  @NonNull
  public final TextView itemTime;

  @NonNull
  public final View tagReplace;

  @NonNull
  public final FlowLayout tagRoot;

  @NonNull
  public final TextView tvDuration;

  /**
   * Takes the nine views in the same order bind resolves them. It is private, so every field is
   * non-null by the time an instance exists.
   */
  private ItemLibraryEmptyBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCheckBox cbLibraryRecord, @NonNull TextView itemDeviceName,
      @NonNull ImageView itemFlag, @NonNull SimpleDraweeView itemThumb,
      @NonNull TextView itemTime, @NonNull View tagReplace, @NonNull FlowLayout tagRoot,
      @NonNull TextView tvDuration) {
    this.rootView = rootView;
    this.cbLibraryRecord = cbLibraryRecord;
    this.itemDeviceName = itemDeviceName;
    this.itemFlag = itemFlag;
    this.itemThumb = itemThumb;
    this.itemTime = itemTime;
    this.tagReplace = tagReplace;
    this.tagRoot = tagRoot;
    this.tvDuration = tvDuration;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLibraryEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached with no parent layout params; for rows placed in a list, the
    // three-argument overload gives correct sizing.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLibraryEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout root for bind. When attachToParent is
    // true, a null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.item_library_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLibraryEmptyBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error can name the missing view.
    int id;
    missingId: {
      // Lookups run in field order, and only the first missing view is reported. For example, if
      // both the time and duration texts are absent, the message names item_time.
      id = com.uniview.app.smb.phone.uniarchlife.R.id.cb_library_record;
      MaterialCheckBox cbLibraryRecord = rootView.findViewById(id);
      if (cbLibraryRecord == null) {
        break missingId;
      }

      id = R.id.item_device_name;
      TextView itemDeviceName = rootView.findViewById(id);
      if (itemDeviceName == null) {
        break missingId;
      }

      id = R.id.item_flag;
      ImageView itemFlag = rootView.findViewById(id);
      if (itemFlag == null) {
        break missingId;
      }

      id = R.id.item_thumb;
      // findViewById is generic, so the assignment carries an implicit cast. If the view under
      // this id is not a SimpleDraweeView, ClassCastException is thrown here rather than at the
      // final root cast.
      SimpleDraweeView itemThumb = rootView.findViewById(id);
      if (itemThumb == null) {
        break missingId;
      }

      id = R.id.item_time;
      TextView itemTime = rootView.findViewById(id);
      if (itemTime == null) {
        break missingId;
      }

      id = R.id.tag_replace;
      View tagReplace = rootView.findViewById(id);
      if (tagReplace == null) {
        break missingId;
      }

      id = R.id.tag_root;
      FlowLayout tagRoot = rootView.findViewById(id);
      if (tagRoot == null) {
        break missingId;
      }

      id = R.id.tv_duration;
      TextView tvDuration = rootView.findViewById(id);
      if (tvDuration == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if rootView is not a ConstraintLayout.
      return new ItemLibraryEmptyBinding((ConstraintLayout) rootView, cbLibraryRecord, itemDeviceName,
          itemFlag, itemThumb, itemTime, tagReplace, tagRoot, tvDuration);
    }
    // id holds the failed lookup. getResourceName turns it into the package:type/entry form used
    // in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
