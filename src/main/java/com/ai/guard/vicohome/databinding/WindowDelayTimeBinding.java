/*
 * View binding for a floating card layout: it finds twelve child views under a CardView root and
 * exposes them as final fields. These include a cancel icon, a content text, the two function
 * areas and their parent, and text buttons for moving, screenshot, time reset and state, mode
 * change, clear and copy. Instances come only from bind, reached directly or through inflate, and
 * bind either resolves every view or throws with the name of the first missing one.
 */
package com.ai.guard.vicohome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.ai.guard.vicohome.R;

public final class WindowDelayTimeBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView cancel;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final ConstraintLayout function1;

  @NonNull
  public final RecyclerView function2;

  /**
   * Container that holds the two function areas, function1 and function2.
   */
  @NonNull
  public final FrameLayout functionParent;

  @NonNull
  public final TextView moveDialog;

  @NonNull
  public final TextView screenShot;

  @NonNull
  public final TextView timeReset;

  @NonNull
  public final TextView timeState;

  @NonNull
  public final TextView tvChangeMode;

  @NonNull
  public final TextView tvClear;

  @NonNull
  public final TextView tvCopy;

  /**
   * Private, so the only way to get an instance is through bind, which has already checked every
   * view.
   */
  private WindowDelayTimeBinding(@NonNull CardView rootView, @NonNull ImageView cancel,
      @NonNull TextView contentText, @NonNull ConstraintLayout function1,
      @NonNull RecyclerView function2, @NonNull FrameLayout functionParent,
      @NonNull TextView moveDialog, @NonNull TextView screenShot, @NonNull TextView timeReset,
      @NonNull TextView timeState, @NonNull TextView tvChangeMode, @NonNull TextView tvClear,
      @NonNull TextView tvCopy) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.contentText = contentText;
    this.function1 = function1;
    this.function2 = function2;
    this.functionParent = functionParent;
    this.moveDialog = moveDialog;
    this.screenShot = screenShot;
    this.timeReset = timeReset;
    this.timeState = timeState;
    this.tvChangeMode = tvChangeMode;
    this.tvClear = tvClear;
    this.tvCopy = tvCopy;
  }

  /**
   * Returns the CardView root that bind cast from its argument.
   */
  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Shorthand for the three-argument inflate with no parent and no attaching, so the returned root
   * has no parent layout params.
   */
  @NonNull
  public static WindowDelayTimeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated against the parent but never attached by the inflater; when
   * attachToParent is true the root is added explicitly after inflation, so parent-based layout
   * params apply in both cases.
   */
  @NonNull
  public static WindowDelayTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.window_delay_time, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves the views one by one in a labelled block; any null result breaks out with id still
   * set to the id that failed, so only one view is reported even if several are absent.
   */
  @NonNull
  public static WindowDelayTimeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.cancel;
      ImageView cancel = rootView.findViewById(id);
      if (cancel == null) {
        break missingId;
      }

      // Lookups search the whole subtree under rootView, so a view nested inside functionParent is
      // found as well as direct children.
      id = com.ai.addxbind.R.id.content_text;
      TextView contentText = rootView.findViewById(id);
      if (contentText == null) {
        break missingId;
      }

      id = R.id.function_1;
      ConstraintLayout function1 = rootView.findViewById(id);
      if (function1 == null) {
        break missingId;
      }

      id = R.id.function_2;
      RecyclerView function2 = rootView.findViewById(id);
      if (function2 == null) {
        break missingId;
      }

      id = R.id.function_parent;
      FrameLayout functionParent = rootView.findViewById(id);
      if (functionParent == null) {
        break missingId;
      }

      id = R.id.move_dialog;
      TextView moveDialog = rootView.findViewById(id);
      if (moveDialog == null) {
        break missingId;
      }

      id = R.id.screen_shot;
      TextView screenShot = rootView.findViewById(id);
      if (screenShot == null) {
        break missingId;
      }

      id = R.id.time_reset;
      TextView timeReset = rootView.findViewById(id);
      if (timeReset == null) {
        break missingId;
      }

      id = R.id.time_state;
      TextView timeState = rootView.findViewById(id);
      if (timeState == null) {
        break missingId;
      }

      id = R.id.tv_change_mode;
      TextView tvChangeMode = rootView.findViewById(id);
      if (tvChangeMode == null) {
        break missingId;
      }

      id = R.id.tv_clear;
      TextView tvClear = rootView.findViewById(id);
      if (tvClear == null) {
        break missingId;
      }

      id = R.id.tv_copy;
      TextView tvCopy = rootView.findViewById(id);
      if (tvCopy == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeed; the cast needs the root to be a CardView or
      // it throws ClassCastException.
      return new WindowDelayTimeBinding((CardView) rootView, cancel, contentText, function1,
          function2, functionParent, moveDialog, screenShot, timeReset, timeState, tvChangeMode,
          tvClear, tvCopy);
    }
    // The message carries the resource name of the id that failed, which is quicker to trace than
    // the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
