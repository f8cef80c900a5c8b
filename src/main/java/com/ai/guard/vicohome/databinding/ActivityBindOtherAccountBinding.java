/*
 * Binds the five views of the activity_bind_other_account layout: an account text field inside its
 * TextInputLayout, two labels and a continue view. Inflation always goes through bind. bind finds
 * each view by id and fails on the first one missing, then wraps the views with the LinearLayout
 * root in a holder whose fields are final.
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

public final class ActivityBindOtherAccountBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText account;

  @NonNull
  public final TextInputLayout accountContainer;

  @NonNull
  public final TextView accountTitle;

  @NonNull
  public final TextView content;

  @NonNull
  public final TextView tvContinue;

  private ActivityBindOtherAccountBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText account, @NonNull TextInputLayout accountContainer,
      @NonNull TextView accountTitle, @NonNull TextView content, @NonNull TextView tvContinue) {
    this.rootView = rootView;
    this.account = account;
    this.accountContainer = accountContainer;
    this.accountTitle = accountTitle;
    this.content = content;
    this.tvContinue = tvContinue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBindOtherAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBindOtherAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params. attachToParent true needs a non-null parent,
    // because addView is called on it.
    View root = inflater.inflate(R.layout.activity_bind_other_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBindOtherAccountBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    // Checks follow field order. A layout missing both account and tv_continue reports account.
    missingId: {
      // Four of these ids come from one other package's R class and content's id comes from yet
      // another. A lookup succeeds as long as the inflated tree holds a view with that integer id.
      id = com.uniview.app.smb.phone.uniarchlife.R.id.account;
      TextInputEditText account = rootView.findViewById(id);
      if (account == null) {
        break missingId;
      }

      id = com.uniview.app.smb.phone.uniarchlife.R.id.account_container;
      TextInputLayout accountContainer = rootView.findViewById(id);
      if (accountContainer == null) {
        break missingId;
      }

      id = com.uniview.app.smb.phone.uniarchlife.R.id.account_title;
      TextView accountTitle = rootView.findViewById(id);
      if (accountTitle == null) {
        break missingId;
      }

      // A view with this id whose type is not a TextView fails with ClassCastException on
      // assignment, rather than being reported as missing.
      id = zendesk.chat.R.id.content;
      TextView content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = com.uniview.app.smb.phone.uniarchlife.R.id.tv_continue;
      TextView tvContinue = rootView.findViewById(id);
      if (tvContinue == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws ClassCastException after all five
      // views were found.
      return new ActivityBindOtherAccountBinding((LinearLayout) rootView, account, accountContainer,
          accountTitle, content, tvContinue);
    }
    // The id left by the break is turned into its resource name, so the exception names the absent
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
