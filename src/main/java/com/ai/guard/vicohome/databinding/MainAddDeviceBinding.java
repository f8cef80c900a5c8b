/*
 * Binds the main_add_device layout, a LinearLayoutCompat with two text views, one for adding a new
 * device and one for adding a friend's device. inflate creates the detached tree and hands its
 * root to bind. bind looks up both texts by id and returns a binding with final handles, or throws
 * an error naming the first missing id. Callers typically attach click handling through the two
 * exposed fields.
 */
package com.ai.guard.vicohome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import com.ai.guard.vicohome.R;

public final class MainAddDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final TextView addFriendDevice;

  @NonNull
  public final TextView addNewDevice;

  /**
   * Private, so instances come only from bind once both lookups have returned non-null views.
   */
  private MainAddDeviceBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull TextView addFriendDevice, @NonNull TextView addNewDevice) {
    this.rootView = rootView;
    this.addFriendDevice = addFriendDevice;
    this.addNewDevice = addNewDevice;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static MainAddDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root stays detached and lacks container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainAddDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the result is the layout root that bind expects; a true
    // attachToParent with a null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.main_add_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainAddDeviceBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error can name the missing view.
    int id;
    missingId: {
      // The friend-device text is checked first, so when both texts are absent the message names
      // add_friend_device.
      id = com.uniview.app.smb.phone.uniarchlife.R.id.add_friend_device;
      TextView addFriendDevice = rootView.findViewById(id);
      if (addFriendDevice == null) {
        break missingId;
      }

      id = com.uniview.app.smb.phone.uniarchlife.R.id.add_new_device;
      TextView addNewDevice = rootView.findViewById(id);
      if (addNewDevice == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if rootView is not a LinearLayoutCompat.
      return new MainAddDeviceBinding((LinearLayoutCompat) rootView, addFriendDevice, addNewDevice);
    }
    // Only a break leads here, with id still set to the lookup that returned null. getResourceName
    // throws Resources.NotFoundException if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
