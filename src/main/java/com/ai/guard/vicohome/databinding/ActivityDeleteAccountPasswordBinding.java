/*
 * Binds the activity_delete_account_password layout: a password field in its TextInputLayout, a
 * title, a continue view and a content container. Unlike the others, the content container is the
 * root itself, cast instead of looked up, so bind searches only four ids before building the
 * holder. A missing id ends bind with a NullPointerException naming that view.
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

public final class ActivityDeleteAccountPasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the same object as rootView, because bind assigns the cast root to both.
   */
  @NonNull
  public final LinearLayout llContent;

  @NonNull
  public final TextInputEditText textInputEditTextPassword;

  @NonNull
  public final TextInputLayout textInputLayoutPassword;

  @NonNull
  public final TextView tvContinue;

  @NonNull
  public final TextView tvTitle;

  private ActivityDeleteAccountPasswordBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llContent, @NonNull TextInputEditText textInputEditTextPassword,
      @NonNull TextInputLayout textInputLayoutPassword, @NonNull TextView tvContinue,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.llContent = llContent;
    this.textInputEditTextPassword = textInputEditTextPassword;
    this.textInputLayoutPassword = textInputLayoutPassword;
    this.tvContinue = tvContinue;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeleteAccountPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeleteAccountPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true with a null parent throws a NullPointerException at addView. The parent
    // otherwise only supplies layout params.
    View root = inflater.inflate(R.layout.activity_delete_account_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeleteAccountPasswordBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a LinearLayout throws
      // ClassCastException at once. No id is set for this view, because the root is always
      // present.
      LinearLayout llContent = (LinearLayout) rootView;

      // Three ids come from another package's R class and tv_title's id comes from this app's. The
      // checks run in field order, so text_input_edit_text_password is reported first when several
      // are absent.
      id = com.uniview.app.smb.phone.uniarchlife.R.id.text_input_edit_text_password;
      TextInputEditText textInputEditTextPassword = rootView.findViewById(id);
      if (textInputEditTextPassword == null) {
        break missingId;
      }

      id = com.uniview.app.smb.phone.uniarchlife.R.id.text_input_layout_password;
      TextInputLayout textInputLayoutPassword = rootView.findViewById(id);
      if (textInputLayoutPassword == null) {
        break missingId;
      }

      id = com.uniview.app.smb.phone.uniarchlife.R.id.tv_continue;
      TextView tvContinue = rootView.findViewById(id);
      if (tvContinue == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as llContent, so getRoot and llContent return
      // the same view.
      return new ActivityDeleteAccountPasswordBinding((LinearLayout) rootView, llContent,
          textInputEditTextPassword, textInputLayoutPassword, tvContinue, tvTitle);
    }
    // The resource name of the first absent id is put into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
