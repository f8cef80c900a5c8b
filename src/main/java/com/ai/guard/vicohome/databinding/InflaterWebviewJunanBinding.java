/*
 * Holds typed references to the views of the inflater_webview_junan layout, whose root
 * LinearLayout is also exposed as llErrorContainerJunan. inflate creates the tree and hands it to
 * bind, and bind requires seven descendant ids to resolve. If any lookup fails, bind throws and
 * names the first absent id, so every public field of a returned binding is non-null.
 */
package com.ai.guard.vicohome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ai.guard.vicohome.R;

public final class InflaterWebviewJunanBinding implements ViewBinding {
  /**
   * The same view as llErrorContainerJunan; both point at the root handed to bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivErrorIcon;

  @NonNull
  public final LinearLayout llErrorContainerJunan;

  @NonNull
  public final LinearLayout llErrorMsg;

  @NonNull
  public final LinearLayout llErrorRetry;

  @NonNull
  public final TextView llTvErrorRetry;

  @NonNull
  public final ImageView loadding;

  @NonNull
  public final RelativeLayout rlErrorPage;

  @NonNull
  public final TextView tvErrorMsg;

  private InflaterWebviewJunanBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivErrorIcon,
      @NonNull LinearLayout llErrorContainerJunan, @NonNull LinearLayout llErrorMsg,
      @NonNull LinearLayout llErrorRetry, @NonNull TextView llTvErrorRetry,
      @NonNull ImageView loadding, @NonNull RelativeLayout rlErrorPage,
      @NonNull TextView tvErrorMsg) {
    this.rootView = rootView;
    this.ivErrorIcon = ivErrorIcon;
    this.llErrorContainerJunan = llErrorContainerJunan;
    this.llErrorMsg = llErrorMsg;
    this.llErrorRetry = llErrorRetry;
    this.llTvErrorRetry = llTvErrorRetry;
    this.loadding = loadding;
    this.rlErrorPage = rlErrorPage;
    this.tvErrorMsg = tvErrorMsg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflaterWebviewJunanBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached tree with no parent layout parameters; the caller must add getRoot to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflaterWebviewJunanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so the optional addView below is the only attach step; passing
    // attachToParent true with a null parent fails at that call.
    View root = inflater.inflate(R.layout.inflater_webview_junan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflaterWebviewJunanBinding bind(@NonNull View rootView) {
    int id;
    // Each break leaves id set to the lookup that failed. For example, if ll_error_msg is present
    // but ll_error_retry is not, id still holds ll_error_retry's id, and that name appears in the
    // message.
    missingId: {
      id = R.id.iv_error_icon;
      ImageView ivErrorIcon = rootView.findViewById(id);
      if (ivErrorIcon == null) {
        break missingId;
      }

      // The cast comes after the first lookup. A root missing iv_error_icon therefore gets the
      // missing-view exception, while a root of the wrong type that has the icon fails here with
      // ClassCastException.
      LinearLayout llErrorContainerJunan = (LinearLayout) rootView;

      id = R.id.ll_error_msg;
      LinearLayout llErrorMsg = rootView.findViewById(id);
      if (llErrorMsg == null) {
        break missingId;
      }

      id = R.id.ll_error_retry;
      LinearLayout llErrorRetry = rootView.findViewById(id);
      if (llErrorRetry == null) {
        break missingId;
      }

      // This id comes from an R class in a different package from the layout's own R; findViewById
      // compares only the integer value.
      id = com.uniview.app.smb.phone.uniarchlife.R.id.ll_tv_error_retry;
      TextView llTvErrorRetry = rootView.findViewById(id);
      if (llTvErrorRetry == null) {
        break missingId;
      }

      id = com.uniview.app.smb.phone.uniarchlife.R.id.loadding;
      ImageView loadding = rootView.findViewById(id);
      if (loadding == null) {
        break missingId;
      }

      id = R.id.rl_error_page;
      RelativeLayout rlErrorPage = rootView.findViewById(id);
      if (rlErrorPage == null) {
        break missingId;
      }

      // Another package's R class again; only the numeric id matters to the lookup.
      id = com.example.addxavlinkage.R.id.tv_error_msg;
      TextView tvErrorMsg = rootView.findViewById(id);
      if (tvErrorMsg == null) {
        break missingId;
      }

      // rootView is cast again and is the same object as llErrorContainerJunan.
      return new InflaterWebviewJunanBinding((LinearLayout) rootView, ivErrorIcon,
          llErrorContainerJunan, llErrorMsg, llErrorRetry, llTvErrorRetry, loadding, rlErrorPage,
          tvErrorMsg);
    }
    // The local String reuses the label's name; labels and variables occupy separate namespaces in
    // Java, so this compiles.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
