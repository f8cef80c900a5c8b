/*
 * Gives typed access to the permission-manager screen, a LinearLayout root with five
 * SettingItemView rows. Callers get an instance from inflate or bind. bind resolves every row by
 * ID before it constructs anything, so a finished instance never holds a null row.
 */
package com.ai.guard.vicohome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ai.a4xstandarddesign.SettingItemView;
import com.uniview.app.smb.phone.uniarchlife.R;

/**
 * The fields are final and set once in the private constructor, so the holder reflects the view
 * tree as it was at bind time.
 */
public final class ActivityPermissionManagerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SettingItemView llCamera;

  @NonNull
  public final SettingItemView llLocation;

  @NonNull
  public final SettingItemView llMic;

  @NonNull
  public final SettingItemView llNotification;

  @NonNull
  public final SettingItemView llStorage;

  private ActivityPermissionManagerBinding(@NonNull LinearLayout rootView,
      @NonNull SettingItemView llCamera, @NonNull SettingItemView llLocation,
      @NonNull SettingItemView llMic, @NonNull SettingItemView llNotification,
      @NonNull SettingItemView llStorage) {
    this.rootView = rootView;
    this.llCamera = llCamera;
    this.llLocation = llLocation;
    this.llMic = llMic;
    this.llNotification = llNotification;
    this.llStorage = llStorage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPermissionManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPermissionManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here the parent only supplies layout params; attaching is done separately below, so that
    // bind sees the inflated root itself.
    View root = inflater.inflate(R.layout.activity_permission_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPermissionManagerBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing has its ID reported.
    int id;
    // Each break jumps past the return to the throw at the end, with id naming the view that was
    // not found.
    missingId: {
      // Lookups run in field-name order, so if both the camera and location rows are missing, only
      // the camera ID is reported.
      id = R.id.ll_camera;
      SettingItemView llCamera = rootView.findViewById(id);
      if (llCamera == null) {
        break missingId;
      }

      id = R.id.ll_location;
      SettingItemView llLocation = rootView.findViewById(id);
      if (llLocation == null) {
        break missingId;
      }

      id = R.id.ll_mic;
      SettingItemView llMic = rootView.findViewById(id);
      if (llMic == null) {
        break missingId;
      }

      id = R.id.ll_notification;
      SettingItemView llNotification = rootView.findViewById(id);
      if (llNotification == null) {
        break missingId;
      }

      id = R.id.ll_storage;
      SettingItemView llStorage = rootView.findViewById(id);
      if (llStorage == null) {
        break missingId;
      }

      // Casting to LinearLayout throws ClassCastException for any other root type.
      return new ActivityPermissionManagerBinding((LinearLayout) rootView, llCamera, llLocation,
          llMic, llNotification, llStorage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
