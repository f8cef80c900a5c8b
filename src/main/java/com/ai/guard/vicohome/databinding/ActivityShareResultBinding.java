/*
 * Binds the share-result screen, a RelativeLayout root with a single text view, and exposes that
 * view as a field. Both inflate overloads end in bind, which either returns the holder or throws
 * an exception naming the absent ID.
 */
package com.ai.guard.vicohome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.uniview.app.smb.phone.uniarchlife.R;

public final class ActivityShareResultBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This is set once during bind and never reassigned, and it points into the view tree under the
   * root.
   */
  @NonNull
  public final TextView tvNext;

  private ActivityShareResultBinding(@NonNull RelativeLayout rootView, @NonNull TextView tvNext) {
    this.rootView = rootView;
    this.tvNext = tvNext;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShareResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShareResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because the layout is inflated detached and added by hand, bind always sees the layout's own
    // root.
    View root = inflater.inflate(R.layout.activity_share_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShareResultBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing has its ID reported.
    int id;
    missingId: {
      id = R.id.tv_next;
      TextView tvNext = rootView.findViewById(id);
      if (tvNext == null) {
        break missingId;
      }

      // A root of any type other than RelativeLayout makes this cast throw ClassCastException.
      return new ActivityShareResultBinding((RelativeLayout) rootView, tvNext);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
