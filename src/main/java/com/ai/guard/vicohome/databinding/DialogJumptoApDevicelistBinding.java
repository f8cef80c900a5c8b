/*
 * Binds a dialog layout whose LinearLayout root holds two text views, tvBtnOk and
 * tvConnectedTodevice. inflate builds the tree and passes it to bind. bind checks tv_btn_ok and
 * then tv_connected_todevice, and throws an exception naming the first one that is absent.
 */
package com.ai.guard.vicohome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.uniview.app.smb.phone.uniarchlife.R;

public final class DialogJumptoApDevicelistBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvBtnOk;

  @NonNull
  public final TextView tvConnectedTodevice;

  private DialogJumptoApDevicelistBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvBtnOk, @NonNull TextView tvConnectedTodevice) {
    this.rootView = rootView;
    this.tvBtnOk = tvBtnOk;
    this.tvConnectedTodevice = tvConnectedTodevice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogJumptoApDevicelistBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogJumptoApDevicelistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only feeds layout params here; the root is added to the parent separately and
    // only when asked, so the parent must be non-null in that case.
    View root = inflater.inflate(R.layout.dialog_jumpto_ap_devicelist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogJumptoApDevicelistBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing has its ID reported.
    int id;
    missingId: {
      id = R.id.tv_btn_ok;
      TextView tvBtnOk = rootView.findViewById(id);
      if (tvBtnOk == null) {
        break missingId;
      }

      // This is reached only when tv_btn_ok was found, so a layout missing both text views reports
      // tv_btn_ok.
      id = R.id.tv_connected_todevice;
      TextView tvConnectedTodevice = rootView.findViewById(id);
      if (tvConnectedTodevice == null) {
        break missingId;
      }

      return new DialogJumptoApDevicelistBinding((LinearLayout) rootView, tvBtnOk,
          tvConnectedTodevice);
    }
    // getResourceName turns the stored int into a readable name of the form package:id/entry for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
