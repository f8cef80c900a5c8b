/*
 * Binds the item_tier_contrast layout, a ConstraintLayout comparing two tiers for one service. It
 * holds a guideline, an icon and a name text for each tier, and the service's icon, name and
 * description. inflate creates the view tree detached and passes its root to bind. bind resolves
 * the eight children in a fixed order and fails on the first absent one by throwing an error with
 * that id's resource name. Otherwise it returns a binding whose final fields stay valid while the
 * view exists.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.ai.guard.vicohome.R;

public final class ItemTierContrastBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A Guideline is itself a View, so findViewById locates it like any other child, and its absence
   * fails bind just as a missing text would.
   */
  @NonNull
  public final Guideline guideLine1;

  @NonNull
  public final ImageView iconTier1;

  @NonNull
  public final ImageView iconTier2;

  @NonNull
  public final ImageView ivServiceIcon;

  @NonNull
  public final TextView tvServiceDesc;

  @NonNull
  public final TextView tvServiceName;

  @NonNull
  public final TextView tvTier1Name;

  @NonNull
  public final TextView tvTier2Name;

  /**
   * Takes the views in the order bind resolves them; it is private, so every field is non-null
   * once an instance exists.
   */
  private ItemTierContrastBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideLine1, @NonNull ImageView iconTier1, @NonNull ImageView iconTier2,
      @NonNull ImageView ivServiceIcon, @NonNull TextView tvServiceDesc,
      @NonNull TextView tvServiceName, @NonNull TextView tvTier1Name,
      @NonNull TextView tvTier2Name) {
    this.rootView = rootView;
    this.guideLine1 = guideLine1;
    this.iconTier1 = iconTier1;
    this.iconTier2 = iconTier2;
    this.ivServiceIcon = ivServiceIcon;
    this.tvServiceDesc = tvServiceDesc;
    this.tvServiceName = tvServiceName;
    this.tvTier1Name = tvTier1Name;
    this.tvTier2Name = tvTier2Name;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTierContrastBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent: the root stays detached and gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTierContrastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root; if attachToParent is true, a
    // null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.item_tier_contrast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTierContrastBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error can name the missing view.
    int id;
    missingId: {
      // The lookup order fixes which id is reported. If both the guideline and a tier icon are
      // missing, the guideline's id is named, because it is checked first.
      id = R.id.guide_line_1;
      Guideline guideLine1 = rootView.findViewById(id);
      if (guideLine1 == null) {
        break missingId;
      }

      // The assignment casts to ImageView implicitly and throws ClassCastException if the view
      // under this id is another type.
      id = com.uniview.app.smb.phone.uniarchlife.R.id.icon_tier_1;
      ImageView iconTier1 = rootView.findViewById(id);
      if (iconTier1 == null) {
        break missingId;
      }

      id = com.uniview.app.smb.phone.uniarchlife.R.id.icon_tier_2;
      ImageView iconTier2 = rootView.findViewById(id);
      if (iconTier2 == null) {
        break missingId;
      }

      id = com.uniview.app.smb.phone.uniarchlife.R.id.iv_service_icon;
      ImageView ivServiceIcon = rootView.findViewById(id);
      if (ivServiceIcon == null) {
        break missingId;
      }

      id = com.uniview.app.smb.phone.uniarchlife.R.id.tv_service_desc;
      TextView tvServiceDesc = rootView.findViewById(id);
      if (tvServiceDesc == null) {
        break missingId;
      }

      id = com.uniview.app.smb.phone.uniarchlife.R.id.tv_service_name;
      TextView tvServiceName = rootView.findViewById(id);
      if (tvServiceName == null) {
        break missingId;
      }

      id = com.uniview.app.smb.phone.uniarchlife.R.id.tv_tier_1_name;
      TextView tvTier1Name = rootView.findViewById(id);
      if (tvTier1Name == null) {
        break missingId;
      }

      id = com.uniview.app.smb.phone.uniarchlife.R.id.tv_tier_2_name;
      TextView tvTier2Name = rootView.findViewById(id);
      if (tvTier2Name == null) {
        break missingId;
      }

      // The root cast throws ClassCastException when bind receives a view that is not a
      // ConstraintLayout.
      return new ItemTierContrastBinding((ConstraintLayout) rootView, guideLine1, iconTier1,
          iconTier2, ivServiceIcon, tvServiceDesc, tvServiceName, tvTier1Name, tvTier2Name);
    }
    // Reached only through a break, with id still set to the failed lookup. getResourceName throws
    // Resources.NotFoundException if that id has no entry in these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
