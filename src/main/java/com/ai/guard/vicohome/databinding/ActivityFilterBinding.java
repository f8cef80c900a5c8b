/*
 * Binds the activity_filter layout: a content_list container, an ll_go_pay container, and confirm
 * and reset views. The inflate overloads build the tree and pass its root to bind. bind finds the
 * four views in order and throws naming the first missing id.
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

public final class ActivityFilterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A LinearLayout found by id under the root, not the root itself.
   */
  @NonNull
  public final LinearLayout contentList;

  @NonNull
  public final LinearLayout llGoPay;

  @NonNull
  public final TextView tvFilterConfirm;

  @NonNull
  public final TextView tvFilterReset;

  private ActivityFilterBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contentList, @NonNull LinearLayout llGoPay,
      @NonNull TextView tvFilterConfirm, @NonNull TextView tvFilterReset) {
    this.rootView = rootView;
    this.contentList = contentList;
    this.llGoPay = llGoPay;
    this.tvFilterConfirm = tvFilterConfirm;
    this.tvFilterReset = tvFilterReset;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is only for layout params. Attaching happens by addView below, so attachToParent
    // true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFilterBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    // The order is content_list, ll_go_pay, tv_filter_confirm, tv_filter_reset. A layout missing
    // the last two reports tv_filter_confirm.
    missingId: {
      id = com.uniview.app.smb.phone.uniarchlife.R.id.content_list;
      LinearLayout contentList = rootView.findViewById(id);
      if (contentList == null) {
        break missingId;
      }

      // ll_go_pay's id comes from this app's R, while the other three come from another package's
      // R class.
      id = R.id.ll_go_pay;
      LinearLayout llGoPay = rootView.findViewById(id);
      if (llGoPay == null) {
        break missingId;
      }

      id = com.uniview.app.smb.phone.uniarchlife.R.id.tv_filter_confirm;
      TextView tvFilterConfirm = rootView.findViewById(id);
      if (tvFilterConfirm == null) {
        break missingId;
      }

      id = com.uniview.app.smb.phone.uniarchlife.R.id.tv_filter_reset;
      TextView tvFilterReset = rootView.findViewById(id);
      if (tvFilterReset == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws ClassCastException after all four
      // lookups pass.
      return new ActivityFilterBinding((LinearLayout) rootView, contentList, llGoPay,
          tvFilterConfirm, tvFilterReset);
    }
    // The exception message uses the resource name of the first missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
