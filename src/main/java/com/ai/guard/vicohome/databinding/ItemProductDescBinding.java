/*
 * Binds the item_product_desc layout, a LinearLayoutCompat holding four text views: an upper and a
 * lower text, a price, and its unit. inflate produces the detached root and passes it to bind.
 * bind looks up each text view in order and either returns a binding holding all four or throws an
 * error naming the first missing id. Once built, the binding only reads its final fields, so it
 * can be kept with the view it wraps.
 */
package com.ai.guard.vicohome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import com.ai.guard.vicohome.R;

public final class ItemProductDescBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final TextView bottomText;

  @NonNull
  public final TextView price;

  @NonNull
  public final TextView priceUnit;

  @NonNull
  public final TextView topText;

  /**
   * Private, so the only way in is bind, which has already checked all four views for null.
   */
  private ItemProductDescBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull TextView bottomText, @NonNull TextView price, @NonNull TextView priceUnit,
      @NonNull TextView topText) {
    this.rootView = rootView;
    this.bottomText = bottomText;
    this.price = price;
    this.priceUnit = priceUnit;
    this.topText = topText;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProductDescBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root has no container layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProductDescBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the result is the layout root, not the parent. If attachToParent is
    // true, parent must not be null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.item_product_desc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProductDescBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error can name the missing view.
    int id;
    missingId: {
      // Each of the four assignments casts the found view to TextView and throws
      // ClassCastException if the view under that id is some other type.
      id = com.uniview.app.smb.phone.uniarchlife.R.id.bottom_text;
      TextView bottomText = rootView.findViewById(id);
      if (bottomText == null) {
        break missingId;
      }

      id = com.uniview.app.smb.phone.uniarchlife.R.id.price;
      TextView price = rootView.findViewById(id);
      if (price == null) {
        break missingId;
      }

      id = com.uniview.app.smb.phone.uniarchlife.R.id.price_unit;
      TextView priceUnit = rootView.findViewById(id);
      if (priceUnit == null) {
        break missingId;
      }

      id = com.uniview.app.smb.phone.uniarchlife.R.id.top_text;
      TextView topText = rootView.findViewById(id);
      if (topText == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if bind receives a view that is not a
      // LinearLayoutCompat.
      return new ItemProductDescBinding((LinearLayoutCompat) rootView, bottomText, price, priceUnit,
          topText);
    }
    // Reached only after a break. If price_unit was the first absent id, the message names it, and
    // getResourceName gives it in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
