/*
 * Binds the item_event_record layout, a ConstraintLayout holding eleven required children: a
 * checkbox, several TextViews and ImageViews, a SimpleDraweeView thumbnail and two FlowLayouts.
 * inflate builds the tree and calls bind. bind resolves each id in order and throws at the first
 * absent one with its resource name. A returned binding therefore has every field non-null.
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

public final class ItemEventRecordBinding implements ViewBinding {
  /**
   * Returned by getRoot as a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCheckBox cbLibraryRecord;

  @NonNull
  public final TextView itemDeviceName;

  @NonNull
  public final ImageView itemFlag;

  @NonNull
  public final ImageView itemPlay;

  /**
   * A Fresco SimpleDraweeView, so the image is set through that library's drawee API rather than
   * as a plain ImageView.
   */
  @NonNull
  public final SimpleDraweeView itemThumb;

  @NonNull
  public final TextView itemTime;

  @NonNull
  public final TextView questionReply;

  /**
   * tagRoot and tagRootIsplay are two distinct FlowLayout views resolved from separate ids.
   */
  @NonNull
  public final FlowLayout tagRoot;

  @NonNull
  public final FlowLayout tagRootIsplay;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvIsplay;

  private ItemEventRecordBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCheckBox cbLibraryRecord, @NonNull TextView itemDeviceName,
      @NonNull ImageView itemFlag, @NonNull ImageView itemPlay,
      @NonNull SimpleDraweeView itemThumb, @NonNull TextView itemTime,
      @NonNull TextView questionReply, @NonNull FlowLayout tagRoot,
      @NonNull FlowLayout tagRootIsplay, @NonNull TextView tvDuration,
      @NonNull TextView tvIsplay) {
    this.rootView = rootView;
    this.cbLibraryRecord = cbLibraryRecord;
    this.itemDeviceName = itemDeviceName;
    this.itemFlag = itemFlag;
    this.itemPlay = itemPlay;
    this.itemThumb = itemThumb;
    this.itemTime = itemTime;
    this.questionReply = questionReply;
    this.tagRoot = tagRoot;
    this.tagRootIsplay = tagRootIsplay;
    this.tvDuration = tvDuration;
    this.tvIsplay = tvIsplay;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEventRecordBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the tree detached with no parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEventRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the manual addView is the only attach step; attachToParent true requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.item_event_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEventRecordBinding bind(@NonNull View rootView) {
    int id;
    // id records each lookup before it runs. If the first ten resolve but tv_isplay does not, id
    // holds tv_isplay's id at the break, so the message names tv_isplay.
    missingId: {
      // This id comes from an R class in a different package; the lookup matches only its integer
      // value.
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

      id = R.id.item_play;
      ImageView itemPlay = rootView.findViewById(id);
      if (itemPlay == null) {
        break missingId;
      }

      id = R.id.item_thumb;
      // findViewById returns the found view cast to the declared type, so a view of another class
      // under this id throws ClassCastException rather than returning null.
      SimpleDraweeView itemThumb = rootView.findViewById(id);
      if (itemThumb == null) {
        break missingId;
      }

      id = R.id.item_time;
      TextView itemTime = rootView.findViewById(id);
      if (itemTime == null) {
        break missingId;
      }

      id = R.id.question_reply;
      TextView questionReply = rootView.findViewById(id);
      if (questionReply == null) {
        break missingId;
      }

      id = R.id.tag_root;
      FlowLayout tagRoot = rootView.findViewById(id);
      if (tagRoot == null) {
        break missingId;
      }

      id = R.id.tag_root_isplay;
      FlowLayout tagRootIsplay = rootView.findViewById(id);
      if (tagRootIsplay == null) {
        break missingId;
      }

      id = R.id.tv_duration;
      TextView tvDuration = rootView.findViewById(id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tv_isplay;
      TextView tvIsplay = rootView.findViewById(id);
      if (tvIsplay == null) {
        break missingId;
      }

      // The root cast runs only after all eleven lookups succeed, so a missing child is reported
      // before a wrong root type.
      return new ItemEventRecordBinding((ConstraintLayout) rootView, cbLibraryRecord, itemDeviceName,
          itemFlag, itemPlay, itemThumb, itemTime, questionReply, tagRoot, tagRootIsplay, tvDuration,
          tvIsplay);
    }
    // The labeled block exits here only through a break, so id always names a view that was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
