/*
 * Gives callers typed references to the twelve views of the activity_about layout, so they need no
 * lookups of their own. Either inflate overload builds the view tree and hands its root to bind.
 * bind looks up each view by id in a fixed order and builds the holder only when every one is
 * found. The holder keeps no state besides these final references, which the private constructor
 * sets once.
 */
package com.ai.guard.vicohome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ai.guard.vicohome.R;

public final class ActivityAboutBinding implements ViewBinding {
  /**
   * getRoot returns this object. Every public view field was found by calling findViewById on it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivGetVersionArrow;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final ImageView ivRedPointer;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final RelativeLayout rlCheckUpdate;

  @NonNull
  public final RelativeLayout rlClearCache;

  @NonNull
  public final RelativeLayout rlPrivacy;

  @NonNull
  public final RelativeLayout rlTermOfUs;

  @NonNull
  public final TextView tvAppEnv;

  @NonNull
  public final TextView tvAppVersionName;

  @NonNull
  public final TextView tvCacheSize;

  @NonNull
  public final TextView tvCopyright;

  /**
   * Private, so instances come only from bind, which passes an argument only after checking it is
   * non-null.
   */
  private ActivityAboutBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivGetVersionArrow, @NonNull ImageView ivIcon,
      @NonNull ImageView ivRedPointer, @NonNull ProgressBar pbLoading,
      @NonNull RelativeLayout rlCheckUpdate, @NonNull RelativeLayout rlClearCache,
      @NonNull RelativeLayout rlPrivacy, @NonNull RelativeLayout rlTermOfUs,
      @NonNull TextView tvAppEnv, @NonNull TextView tvAppVersionName,
      @NonNull TextView tvCacheSize, @NonNull TextView tvCopyright) {
    this.rootView = rootView;
    this.ivGetVersionArrow = ivGetVersionArrow;
    this.ivIcon = ivIcon;
    this.ivRedPointer = ivRedPointer;
    this.pbLoading = pbLoading;
    this.rlCheckUpdate = rlCheckUpdate;
    this.rlClearCache = rlClearCache;
    this.rlPrivacy = rlPrivacy;
    this.rlTermOfUs = rlTermOfUs;
    this.tvAppEnv = tvAppEnv;
    this.tvAppVersionName = tvAppVersionName;
    this.tvCacheSize = tvCacheSize;
    this.tvCopyright = tvCopyright;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attachment, the inflater has no container to build layout params
    // for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so layout params can be made for the root. Attachment is always
    // false here and is done by hand below, so attachToParent true with a null parent throws a
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attachment, and it searches the same root either way.
    return bind(root);
  }

  @NonNull
  public static ActivityAboutBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    // Lookups run in field order. If both iv_icon and tv_copyright are absent, iv_icon is
    // reported, because the break happens at the first null.
    missingId: {
      id = R.id.iv_get_version_arrow;
      ImageView ivGetVersionArrow = rootView.findViewById(id);
      if (ivGetVersionArrow == null) {
        break missingId;
      }

      // This id constant is read from another package's R class rather than this app's.
      // findViewById still matches on the integer value alone.
      id = com.ai.addxsettings.R.id.iv_icon;
      ImageView ivIcon = rootView.findViewById(id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.iv_red_pointer;
      ImageView ivRedPointer = rootView.findViewById(id);
      if (ivRedPointer == null) {
        break missingId;
      }

      id = R.id.pb_loading;
      ProgressBar pbLoading = rootView.findViewById(id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.rl_check_update;
      RelativeLayout rlCheckUpdate = rootView.findViewById(id);
      if (rlCheckUpdate == null) {
        break missingId;
      }

      id = R.id.rl_clear_cache;
      RelativeLayout rlClearCache = rootView.findViewById(id);
      if (rlClearCache == null) {
        break missingId;
      }

      id = R.id.rl_privacy;
      RelativeLayout rlPrivacy = rootView.findViewById(id);
      if (rlPrivacy == null) {
        break missingId;
      }

      id = R.id.rl_term_of_us;
      RelativeLayout rlTermOfUs = rootView.findViewById(id);
      if (rlTermOfUs == null) {
        break missingId;
      }

      id = R.id.tv_app_env;
      TextView tvAppEnv = rootView.findViewById(id);
      if (tvAppEnv == null) {
        break missingId;
      }

      id = R.id.tv_app_version_name;
      TextView tvAppVersionName = rootView.findViewById(id);
      if (tvAppVersionName == null) {
        break missingId;
      }

      id = R.id.tv_cache_size;
      TextView tvCacheSize = rootView.findViewById(id);
      if (tvCacheSize == null) {
        break missingId;
      }

      id = R.id.tv_copyright;
      TextView tvCopyright = rootView.findViewById(id);
      if (tvCopyright == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout. Any other root type throws
      // ClassCastException here, and only after all twelve lookups have succeeded.
      return new ActivityAboutBinding((LinearLayout) rootView, ivGetVersionArrow, ivIcon,
          ivRedPointer, pbLoading, rlCheckUpdate, rlClearCache, rlPrivacy, rlTermOfUs, tvAppEnv,
          tvAppVersionName, tvCacheSize, tvCopyright);
    }
    // getResourceName turns the integer id into its package:type/entry form, such as one ending in
    // id/tv_copyright, so the message names the view instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
