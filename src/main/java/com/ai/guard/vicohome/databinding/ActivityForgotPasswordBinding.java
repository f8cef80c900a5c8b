/*
 * Binds the activity_forgot_password layout: an account input made of a TextInputEditText and its
 * TextInputLayout, a view to change the verify way, and a continue view. inflate builds the tree
 * and hands it to bind. bind finds the four views in field order, throws a NullPointerException
 * naming the first absent one, and otherwise wraps them with the LinearLayout root.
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

import com.ai.guard.vicohome.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivityForgotPasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView changeVerifyWay;

  @NonNull
  public final TextInputEditText textInputEditTextForgotPasswordAccount;

  @NonNull
  public final TextInputLayout textInputLayoutForgotPasswordAccount;

  @NonNull
  public final TextView tvContinue;

  private ActivityForgotPasswordBinding(@NonNull LinearLayout rootView,
      @NonNull TextView changeVerifyWay,
      @NonNull TextInputEditText textInputEditTextForgotPasswordAccount,
      @NonNull TextInputLayout textInputLayoutForgotPasswordAccount,
      @NonNull TextView tvContinue) {
    // Each reference is set once here and is final, so a holder always points at the views found
    // in one bind call.
    this.rootView = rootView;
    this.changeVerifyWay = changeVerifyWay;
    this.textInputEditTextForgotPasswordAccount = textInputEditTextForgotPasswordAccount;
    this.textInputLayoutForgotPasswordAccount = textInputLayoutForgotPasswordAccount;
    this.tvContinue = tvContinue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true with a null parent throws a NullPointerException at addView. The parent
    // is otherwise only used for layout params.
    View root = inflater.inflate(R.layout.activity_forgot_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityForgotPasswordBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    // change_verify_way is checked first, so a layout missing both it and tv_continue reports
    // change_verify_way.
    missingId: {
      id = R.id.change_verify_way;
      TextView changeVerifyWay = rootView.findViewById(id);
      if (changeVerifyWay == null) {
        break missingId;
      }

      // The edit text and its TextInputLayout are looked up separately. The edit text comes first,
      // so a layout without the input block reports the edit text's id.
      id = R.id.text_input_edit_text_forgot_password_account;
      TextInputEditText textInputEditTextForgotPasswordAccount = rootView.findViewById(id);
      if (textInputEditTextForgotPasswordAccount == null) {
        break missingId;
      }

      id = R.id.text_input_layout_forgot_password_account;
      TextInputLayout textInputLayoutForgotPasswordAccount = rootView.findViewById(id);
      if (textInputLayoutForgotPasswordAccount == null) {
        break missingId;
      }

      // This id comes from another package's R class, while the other three come from this app's
      // R.
      id = com.uniview.app.smb.phone.uniarchlife.R.id.tv_continue;
      TextView tvContinue = rootView.findViewById(id);
      if (tvContinue == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws ClassCastException after every lookup
      // has succeeded.
      return new ActivityForgotPasswordBinding((LinearLayout) rootView, changeVerifyWay,
          textInputEditTextForgotPasswordAccount, textInputLayoutForgotPasswordAccount, tvContinue);
    }
    // getResourceName gives the package:type/entry name of the id left by the break, for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
