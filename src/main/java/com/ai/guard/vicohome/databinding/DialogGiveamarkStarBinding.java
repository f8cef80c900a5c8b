/*
 * Binds the star-rating and feedback dialog layout. Its FrameLayout root holds star images, choice
 * rows, a remark field, picture slots, and views named as normal, feedback and loading pages.
 * Callers get an instance from inflate or bind. bind resolves twenty-three children by ID in
 * alphabetical field order and treats the root itself as rlStarFeedback, so every field of a
 * constructed instance is non-null.
 */
package com.ai.guard.vicohome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import com.ai.addxbase.view.CommonChooseItemView;
import com.uniview.app.smb.phone.uniarchlife.R;

/**
 * All twenty-four public view fields are final and are set only by the private constructor, which
 * only bind calls.
 */
public final class DialogGiveamarkStarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The five CommonChooseItemView choice rows are found by ID like every other child and kept as
   * separate fields.
   */
  @NonNull
  public final CommonChooseItemView chooseBattery;

  @NonNull
  public final CommonChooseItemView chooseLive;

  @NonNull
  public final CommonChooseItemView chooseMotion;

  @NonNull
  public final CommonChooseItemView chooseOther;

  @NonNull
  public final CommonChooseItemView chooseWifiSetup;

  @NonNull
  public final TextView feedbackCancel;

  /**
   * feedbackPage is a LinearLayoutCompat while normalPage is a plain LinearLayout. Each declared
   * type must match the view in the layout, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayoutCompat feedbackPage;

  @NonNull
  public final TextView feedbackSubmit;

  /**
   * The five star images are held as five separate fields, ivStar1 through ivStar5, and each one
   * is found by its own ID.
   */
  @NonNull
  public final AppCompatImageView ivStar1;

  @NonNull
  public final AppCompatImageView ivStar2;

  @NonNull
  public final AppCompatImageView ivStar3;

  @NonNull
  public final AppCompatImageView ivStar4;

  @NonNull
  public final AppCompatImageView ivStar5;

  @NonNull
  public final LinearLayout llStarContainer;

  @NonNull
  public final FrameLayout loadingPage;

  @NonNull
  public final LinearLayout normalPage;

  /**
   * R.id.pb_loading is the same constant the notification-click binding uses. Lookups stay within
   * this root, so the two layouts do not clash.
   */
  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final FrameLayout picAddItem;

  @NonNull
  public final LinearLayout picContainer;

  @NonNull
  public final FrameLayout picNormal;

  @NonNull
  public final AppCompatEditText remarkText;

  /**
   * This holds the root view itself rather than a looked-up child, so this field and getRoot
   * return the same FrameLayout.
   */
  @NonNull
  public final FrameLayout rlStarFeedback;

  @NonNull
  public final TextView tvCommit;

  @NonNull
  public final TextView tvNocommit;

  /**
   * The parameters follow the field order exactly. Because many of them share a type, swapping two
   * would still compile but bind the wrong views.
   */
  private DialogGiveamarkStarBinding(@NonNull FrameLayout rootView,
      @NonNull CommonChooseItemView chooseBattery, @NonNull CommonChooseItemView chooseLive,
      @NonNull CommonChooseItemView chooseMotion, @NonNull CommonChooseItemView chooseOther,
      @NonNull CommonChooseItemView chooseWifiSetup, @NonNull TextView feedbackCancel,
      @NonNull LinearLayoutCompat feedbackPage, @NonNull TextView feedbackSubmit,
      @NonNull AppCompatImageView ivStar1, @NonNull AppCompatImageView ivStar2,
      @NonNull AppCompatImageView ivStar3, @NonNull AppCompatImageView ivStar4,
      @NonNull AppCompatImageView ivStar5, @NonNull LinearLayout llStarContainer,
      @NonNull FrameLayout loadingPage, @NonNull LinearLayout normalPage,
      @NonNull ProgressBar pbLoading, @NonNull FrameLayout picAddItem,
      @NonNull LinearLayout picContainer, @NonNull FrameLayout picNormal,
      @NonNull AppCompatEditText remarkText, @NonNull FrameLayout rlStarFeedback,
      @NonNull TextView tvCommit, @NonNull TextView tvNocommit) {
    this.rootView = rootView;
    this.chooseBattery = chooseBattery;
    this.chooseLive = chooseLive;
    this.chooseMotion = chooseMotion;
    this.chooseOther = chooseOther;
    this.chooseWifiSetup = chooseWifiSetup;
    this.feedbackCancel = feedbackCancel;
    this.feedbackPage = feedbackPage;
    this.feedbackSubmit = feedbackSubmit;
    this.ivStar1 = ivStar1;
    this.ivStar2 = ivStar2;
    this.ivStar3 = ivStar3;
    this.ivStar4 = ivStar4;
    this.ivStar5 = ivStar5;
    this.llStarContainer = llStarContainer;
    this.loadingPage = loadingPage;
    this.normalPage = normalPage;
    this.pbLoading = pbLoading;
    this.picAddItem = picAddItem;
    this.picContainer = picContainer;
    this.picNormal = picNormal;
    this.remarkText = remarkText;
    this.rlStarFeedback = rlStarFeedback;
    this.tvCommit = tvCommit;
    this.tvNocommit = tvNocommit;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGiveamarkStarBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's own layout attributes have no container to apply to, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGiveamarkStarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching, so the view handed to bind is this layout's
    // FrameLayout root; it is then attached to the parent only on request. The parent must be
    // non-null in that case.
    View root = inflater.inflate(R.layout.dialog_giveamark_star, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGiveamarkStarBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing has its ID reported.
    int id;
    missingId: {
      // This is checked first, so if several views are missing, choose_battery is the one
      // reported, because the block is left at the earliest failure.
      id = R.id.choose_battery;
      CommonChooseItemView chooseBattery = rootView.findViewById(id);
      if (chooseBattery == null) {
        break missingId;
      }

      id = R.id.choose_live;
      CommonChooseItemView chooseLive = rootView.findViewById(id);
      if (chooseLive == null) {
        break missingId;
      }

      id = R.id.choose_motion;
      CommonChooseItemView chooseMotion = rootView.findViewById(id);
      if (chooseMotion == null) {
        break missingId;
      }

      id = R.id.choose_other;
      CommonChooseItemView chooseOther = rootView.findViewById(id);
      if (chooseOther == null) {
        break missingId;
      }

      id = R.id.choose_wifi_setup;
      CommonChooseItemView chooseWifiSetup = rootView.findViewById(id);
      if (chooseWifiSetup == null) {
        break missingId;
      }

      id = R.id.feedback_cancel;
      TextView feedbackCancel = rootView.findViewById(id);
      if (feedbackCancel == null) {
        break missingId;
      }

      id = R.id.feedback_page;
      LinearLayoutCompat feedbackPage = rootView.findViewById(id);
      if (feedbackPage == null) {
        break missingId;
      }

      id = R.id.feedback_submit;
      TextView feedbackSubmit = rootView.findViewById(id);
      if (feedbackSubmit == null) {
        break missingId;
      }

      // Each star has its own ID and null check. A layout missing only the fifth star fails at
      // iv_star5, after twelve successful lookups.
      id = R.id.iv_star1;
      AppCompatImageView ivStar1 = rootView.findViewById(id);
      if (ivStar1 == null) {
        break missingId;
      }

      id = R.id.iv_star2;
      AppCompatImageView ivStar2 = rootView.findViewById(id);
      if (ivStar2 == null) {
        break missingId;
      }

      id = R.id.iv_star3;
      AppCompatImageView ivStar3 = rootView.findViewById(id);
      if (ivStar3 == null) {
        break missingId;
      }

      id = R.id.iv_star4;
      AppCompatImageView ivStar4 = rootView.findViewById(id);
      if (ivStar4 == null) {
        break missingId;
      }

      id = R.id.iv_star5;
      AppCompatImageView ivStar5 = rootView.findViewById(id);
      if (ivStar5 == null) {
        break missingId;
      }

      id = R.id.ll_star_container;
      LinearLayout llStarContainer = rootView.findViewById(id);
      if (llStarContainer == null) {
        break missingId;
      }

      // loadingPage and normalPage are found like the other children; this binding does not set
      // their visibility.
      id = R.id.loading_page;
      FrameLayout loadingPage = rootView.findViewById(id);
      if (loadingPage == null) {
        break missingId;
      }

      id = R.id.normal_page;
      LinearLayout normalPage = rootView.findViewById(id);
      if (normalPage == null) {
        break missingId;
      }

      id = R.id.pb_loading;
      ProgressBar pbLoading = rootView.findViewById(id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.pic_add_item;
      FrameLayout picAddItem = rootView.findViewById(id);
      if (picAddItem == null) {
        break missingId;
      }

      id = R.id.pic_container;
      LinearLayout picContainer = rootView.findViewById(id);
      if (picContainer == null) {
        break missingId;
      }

      id = R.id.pic_normal;
      FrameLayout picNormal = rootView.findViewById(id);
      if (picNormal == null) {
        break missingId;
      }

      id = R.id.remark_text;
      AppCompatEditText remarkText = rootView.findViewById(id);
      if (remarkText == null) {
        break missingId;
      }

      // The root is used directly, so id is not updated and no check can fail here. id still names
      // remark_text, but it is overwritten before the next possible break.
      FrameLayout rlStarFeedback = (FrameLayout) rootView;

      id = R.id.tv_commit;
      TextView tvCommit = rootView.findViewById(id);
      if (tvCommit == null) {
        break missingId;
      }

      id = R.id.tv_nocommit;
      TextView tvNocommit = rootView.findViewById(id);
      if (tvNocommit == null) {
        break missingId;
      }

      // This is reached only after all twenty-three lookups succeed, and the root is passed both
      // as rootView and as rlStarFeedback.
      return new DialogGiveamarkStarBinding((FrameLayout) rootView, chooseBattery, chooseLive,
          chooseMotion, chooseOther, chooseWifiSetup, feedbackCancel, feedbackPage, feedbackSubmit,
          ivStar1, ivStar2, ivStar3, ivStar4, ivStar5, llStarContainer, loadingPage, normalPage,
          pbLoading, picAddItem, picContainer, picNormal, remarkText, rlStarFeedback, tvCommit,
          tvNocommit);
    }
    // id names whichever lookup failed first. For example, if only tv_nocommit is missing, it is
    // reached after twenty-two successful lookups and the message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
