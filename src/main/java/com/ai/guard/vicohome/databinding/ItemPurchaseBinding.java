/*
 * Binds the item_purchase layout: a LinearLayout with a close image, a title text, a content text
 * and a picture image. inflate builds the tree detached and passes its root to bind. bind resolves
 * the four children by id in order, then wraps them in a binding whose final fields hold them for
 * the view's lifetime. The first id that matches no view ends the lookups, and an error naming
 * that id is thrown instead.
 */
package com.ai.guard.vicohome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ai.guard.vicohome.R;

public final class ItemPurchaseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView close;

  @NonNull
  public final TextView content;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final ImageView icPic;

  /**
   * Private, so instances exist only after bind has found all four views.
   */
  private ItemPurchaseBinding(@NonNull LinearLayout rootView, @NonNull ImageView close,
      @NonNull TextView content, @NonNull TextView dialogTitle, @NonNull ImageView icPic) {
    this.rootView = rootView;
    this.close = close;
    this.content = content;
    this.dialogTitle = dialogTitle;
    this.icPic = icPic;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPurchaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the layout root as the return value; attaching is a
    // separate addView that needs a non-null parent.
    View root = inflater.inflate(R.layout.item_purchase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPurchaseBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error can name the missing view.
    int id;
    missingId: {
      // Each id here is a plain int constant from one of several R classes. A lookup succeeds only
      // if the inflated layout holds a view with exactly that value.
      id = com.ai.addxbind.R.id.close;
      ImageView close = rootView.findViewById(id);
      if (close == null) {
        break missingId;
      }

      // If the view under this id is not a TextView, the implicit cast on assignment throws
      // ClassCastException.
      id = zendesk.chat.R.id.content;
      TextView content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = com.uniview.app.smb.phone.uniarchlife.R.id.dialog_title;
      TextView dialogTitle = rootView.findViewById(id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = com.uniview.app.smb.phone.uniarchlife.R.id.ic_pic;
      ImageView icPic = rootView.findViewById(id);
      if (icPic == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if rootView is not a LinearLayout.
      return new ItemPurchaseBinding((LinearLayout) rootView, close, content, dialogTitle, icPic);
    }
    // Only breaks lead here. id is the first lookup that returned null, and the message carries
    // its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
