/*
 * Wraps the view tree of the fragment_vip_list layout and keeps typed references to its required
 * children. Both inflate overloads end in bind, and bind can also be called on a tree that was
 * inflated elsewhere. bind looks up each child by id and either returns a fully filled binding or
 * throws, so a returned instance never holds a null view field.
 */
package com.ai.guard.vicohome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.ai.guard.vicohome.R;

public final class FragmentVipListBinding implements ViewBinding {
  /**
   * The same object as content, since bind passes the root for both; callers reach it through
   * getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final TextView descTitle;

  @NonNull
  public final NestedScrollView scroll;

  /**
   * Typed as plain View, so the lookup accepts whatever widget class carries this id in the
   * layout.
   */
  @NonNull
  public final View toolbar;

  @NonNull
  public final LinearLayout vipList;

  private FragmentVipListBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout content,
      @NonNull TextView descTitle, @NonNull NestedScrollView scroll, @NonNull View toolbar,
      @NonNull LinearLayout vipList) {
    this.rootView = rootView;
    this.content = content;
    this.descTitle = descTitle;
    this.scroll = scroll;
    this.toolbar = toolbar;
    this.vipList = vipList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVipListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to take layout parameters from, and the new
    // tree is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVipListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes attach false and adds the view by hand afterwards; the parent still
    // supplies layout parameters, and attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_vip_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVipListBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the last id looked up, so a break from this block reports the first view
    // that was not found.
    missingId: {
      // The root itself serves as content, so a root that is not a LinearLayout fails this cast
      // with ClassCastException before any child lookup.
      LinearLayout content = (LinearLayout) rootView;

      id = com.uniview.app.smb.phone.uniarchlife.R.id.desc_title;
      TextView descTitle = rootView.findViewById(id);
      if (descTitle == null) {
        break missingId;
      }

      id = R.id.scroll;
      NestedScrollView scroll = rootView.findViewById(id);
      if (scroll == null) {
        break missingId;
      }

      id = com.ai.addx.theme2.R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = com.uniview.app.smb.phone.uniarchlife.R.id.vip_list;
      LinearLayout vipList = rootView.findViewById(id);
      if (vipList == null) {
        break missingId;
      }

      return new FragmentVipListBinding((LinearLayout) rootView, content, descTitle, scroll, toolbar,
          vipList);
    }
    // Converts the numeric id to its resource name so the exception names the missing view.
    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
