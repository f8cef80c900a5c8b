/*
 * Binds a picture item layout, a FrameLayout root that contains an image view. bind looks up the
 * image by ID and reuses the root itself as pictureLayout, so the image is the only view that can
 * be reported missing.
 */
package com.ai.guard.vicohome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.uniview.app.smb.phone.uniarchlife.R;

public final class DialogGiveamarkPictureItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView picture;

  /**
   * This refers to the same object as the root, not to a separate child.
   */
  @NonNull
  public final FrameLayout pictureLayout;

  private DialogGiveamarkPictureItemBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView picture, @NonNull FrameLayout pictureLayout) {
    this.rootView = rootView;
    this.picture = picture;
    this.pictureLayout = pictureLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGiveamarkPictureItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGiveamarkPictureItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent may be null when attachToParent is false, but it must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_giveamark_picture_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGiveamarkPictureItemBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing has its ID reported.
    int id;
    missingId: {
      id = R.id.picture;
      ImageView picture = rootView.findViewById(id);
      if (picture == null) {
        break missingId;
      }

      // The root is the pictureLayout view, so it needs no lookup or null check, and id is left
      // unchanged.
      FrameLayout pictureLayout = (FrameLayout) rootView;

      // The root appears twice in this constructor call: once as the private root and once as the
      // public pictureLayout field.
      return new DialogGiveamarkPictureItemBinding((FrameLayout) rootView, picture, pictureLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
