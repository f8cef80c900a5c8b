/*
 * Binds the six views of the activity_delete_account_confirm layout: a MaterialCheckBox with its
 * LinearLayout row and label, a notice title and body, and a continue view. inflate creates the
 * tree and delegates to bind. bind collects each view in field order and throws on the first
 * absent id, so only a complete set reaches the private constructor.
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
import com.google.android.material.checkbox.MaterialCheckBox;

public final class ActivityDeleteAccountConfirmBinding implements ViewBinding {
  /**
   * getRoot returns this object. Each view field was found by calling findViewById on it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialCheckBox cbAgreement;

  @NonNull
  public final TextView deleteNoticeContent4;

  @NonNull
  public final TextView deleteNoticeTitle4;

  @NonNull
  public final LinearLayout llAgreement;

  @NonNull
  public final TextView tvAgreement;

  @NonNull
  public final TextView tvContinue;

  /**
   * Private, so every instance comes from bind with all six views already confirmed non-null.
   */
  private ActivityDeleteAccountConfirmBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCheckBox cbAgreement, @NonNull TextView deleteNoticeContent4,
      @NonNull TextView deleteNoticeTitle4, @NonNull LinearLayout llAgreement,
      @NonNull TextView tvAgreement, @NonNull TextView tvContinue) {
    this.rootView = rootView;
    this.cbAgreement = cbAgreement;
    this.deleteNoticeContent4 = deleteNoticeContent4;
    this.deleteNoticeTitle4 = deleteNoticeTitle4;
    this.llAgreement = llAgreement;
    this.tvAgreement = tvAgreement;
    this.tvContinue = tvContinue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeleteAccountConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeleteAccountConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent, because the root is added with addView after
    // inflating unattached.
    View root = inflater.inflate(R.layout.activity_delete_account_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeleteAccountConfirmBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    // cb_agreement is checked first, so a layout lacking both it and tv_continue reports
    // cb_agreement.
    missingId: {
      id = com.uniview.app.smb.phone.uniarchlife.R.id.cb_agreement;
      // A view with this id that is not a MaterialCheckBox throws ClassCastException here, not the
      // missing-view exception.
      MaterialCheckBox cbAgreement = rootView.findViewById(id);
      if (cbAgreement == null) {
        break missingId;
      }

      id = com.uniview.app.smb.phone.uniarchlife.R.id.delete_notice_content_4;
      TextView deleteNoticeContent4 = rootView.findViewById(id);
      if (deleteNoticeContent4 == null) {
        break missingId;
      }

      id = com.uniview.app.smb.phone.uniarchlife.R.id.delete_notice_title_4;
      TextView deleteNoticeTitle4 = rootView.findViewById(id);
      if (deleteNoticeTitle4 == null) {
        break missingId;
      }

      // llAgreement is a LinearLayout found by its own id, separate from the root cast at the end.
      id = com.uniview.app.smb.phone.uniarchlife.R.id.ll_agreement;
      LinearLayout llAgreement = rootView.findViewById(id);
      if (llAgreement == null) {
        break missingId;
      }

      id = com.uniview.app.smb.phone.uniarchlife.R.id.tv_agreement;
      TextView tvAgreement = rootView.findViewById(id);
      if (tvAgreement == null) {
        break missingId;
      }

      id = com.uniview.app.smb.phone.uniarchlife.R.id.tv_continue;
      TextView tvContinue = rootView.findViewById(id);
      if (tvContinue == null) {
        break missingId;
      }

      // The root must be a LinearLayout. Any other type throws ClassCastException after every
      // lookup has passed.
      return new ActivityDeleteAccountConfirmBinding((LinearLayout) rootView, cbAgreement,
          deleteNoticeContent4, deleteNoticeTitle4, llAgreement, tvAgreement, tvContinue);
    }
    // The id the break left in id becomes a package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
