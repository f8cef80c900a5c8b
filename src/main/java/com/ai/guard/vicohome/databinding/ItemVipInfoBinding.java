/*
 * Binds the item_vip_info layout, a LinearLayout holding a title text and a content text. inflate
 * builds the tree detached and passes its root to bind. bind resolves both texts by id and returns
 * a binding with final references to them, or throws an error naming the first id that matched no
 * view.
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

public final class ItemVipInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemContent;

  @NonNull
  public final TextView itemTitle;

  /**
   * Private, so both text fields are known non-null whenever an instance exists.
   */
  private ItemVipInfoBinding(@NonNull LinearLayout rootView, @NonNull TextView itemContent,
      @NonNull TextView itemTitle) {
    this.rootView = rootView;
    this.itemContent = itemContent;
    this.itemTitle = itemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVipInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root has no container layout params and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVipInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the returned view is the layout root. Attaching is a separate
    // addView call, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_vip_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVipInfoBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error can name the missing view.
    int id;
    missingId: {
      // findViewById searches rootView and its descendants. The content text is looked up before
      // the title, so if both are missing, item_content is the id reported.
      id = com.uniview.app.smb.phone.uniarchlife.R.id.item_content;
      TextView itemContent = rootView.findViewById(id);
      if (itemContent == null) {
        break missingId;
      }

      id = com.uniview.app.smb.phone.uniarchlife.R.id.item_title;
      TextView itemTitle = rootView.findViewById(id);
      if (itemTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view handed to bind is not a LinearLayout.
      return new ItemVipInfoBinding((LinearLayout) rootView, itemContent, itemTitle);
    }
    // Only the breaks reach here. id holds the failed lookup, and getResourceName turns it into
    // the name shown in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
