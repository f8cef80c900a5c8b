/*
 * Binds the item_cloud_service_package layout, a LinearLayout holding three ImageViews and two
 * TextViews. inflate builds the tree and passes it to bind. bind resolves the five ids in order,
 * stopping at the first absent one and throwing with its resource name. Several ids come from R
 * classes in other packages, and findViewById matches them only by integer value.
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

public final class ItemCloudServicePackageBinding implements ViewBinding {
  /**
   * Returned by getRoot as a LinearLayout; no separate field is bound to it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView complete;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final TextView titleText;

  private ItemCloudServicePackageBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView complete, @NonNull TextView contentText, @NonNull ImageView icon,
      @NonNull ImageView ivArrow, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.complete = complete;
    this.contentText = contentText;
    this.icon = icon;
    this.ivArrow = ivArrow;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCloudServicePackageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCloudServicePackageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so addView below is the only attach step; it needs a non-null parent.
    View root = inflater.inflate(R.layout.item_cloud_service_package, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCloudServicePackageBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the current lookup. With complete and content_text present but icon absent, the
    // break carries icon's id to the error message.
    missingId: {
      id = com.uniview.app.smb.phone.uniarchlife.R.id.complete;
      ImageView complete = rootView.findViewById(id);
      if (complete == null) {
        break missingId;
      }

      id = com.ai.addxbind.R.id.content_text;
      TextView contentText = rootView.findViewById(id);
      if (contentText == null) {
        break missingId;
      }

      // The icon id is taken from a library's R class rather than the app's, and only its numeric
      // value is compared.
      id = zendesk.chat.R.id.icon;
      ImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = com.ai.addxbind.R.id.iv_arrow;
      ImageView ivArrow = rootView.findViewById(id);
      if (ivArrow == null) {
        break missingId;
      }

      id = com.uniview.app.smb.phone.uniarchlife.R.id.title_text;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      // The root cast is done only after every child lookup has succeeded, so a missing view is
      // reported before a wrong root type.
      return new ItemCloudServicePackageBinding((LinearLayout) rootView, complete, contentText,
          icon, ivArrow, titleText);
    }
    // getResourceName turns the stored id back into a package:type/name string for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
