/*
 * Binds the nickname-entry registration layout, a LinearLayout root with one CommonEditText and
 * two text views. inflate creates the view tree and hands it to bind. bind checks the three IDs in
 * order and packages the views it finds together with the root.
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

import com.base.resmodule.view.CommonEditText;
import com.uniview.app.smb.phone.uniarchlife.R;

public final class ActivityRegisterSetNickNameBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CommonEditText textInputEditTextRegisterName;

  @NonNull
  public final TextView tvContinue;

  @NonNull
  public final TextView tvPasswordSettingTitle;

  private ActivityRegisterSetNickNameBinding(@NonNull LinearLayout rootView,
      @NonNull CommonEditText textInputEditTextRegisterName, @NonNull TextView tvContinue,
      @NonNull TextView tvPasswordSettingTitle) {
    this.rootView = rootView;
    this.textInputEditTextRegisterName = textInputEditTextRegisterName;
    this.tvContinue = tvContinue;
    this.tvPasswordSettingTitle = tvPasswordSettingTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegisterSetNickNameBinding inflate(@NonNull LayoutInflater inflater) {
    // This works like inflating with a null parent and no attaching, so the root carries no layout
    // params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegisterSetNickNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_register_set_nick_name, parent, false);
    // Adding the root after inflation, rather than inflating with attach set, keeps the returned
    // view equal to the layout root. A null parent here throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegisterSetNickNameBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing has its ID reported.
    int id;
    missingId: {
      id = R.id.text_input_edit_text_register_name;
      CommonEditText textInputEditTextRegisterName = rootView.findViewById(id);
      if (textInputEditTextRegisterName == null) {
        break missingId;
      }

      id = R.id.tv_continue;
      TextView tvContinue = rootView.findViewById(id);
      if (tvContinue == null) {
        break missingId;
      }

      // This is checked last, so it is reported only when the edit field and tv_continue were both
      // found.
      id = R.id.tv_password_setting_title;
      TextView tvPasswordSettingTitle = rootView.findViewById(id);
      if (tvPasswordSettingTitle == null) {
        break missingId;
      }

      return new ActivityRegisterSetNickNameBinding((LinearLayout) rootView,
          textInputEditTextRegisterName, tvContinue, tvPasswordSettingTitle);
    }
    // This line is reached only through a break, and the exception message ends with the resource
    // name of the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
