/*
 * View binding for the payment-method popup layout: inflating the layout or taking an already
 * inflated root, it looks up eight child views by id and holds them as final fields, so callers
 * can reach the price text, the two pay-way rows with their icons, the close icon and the pay
 * button without calling findViewById again. Every instance comes from bind, which either finds
 * all eight views or throws, so each field is non-null once an instance exists.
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

public final class PopwindowPaymentChoosePaywayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView choosePaymentTime;

  @NonNull
  public final ImageView closePayWay;

  @NonNull
  public final TextView goToPay;

  @NonNull
  public final LinearLayout paywayAli;

  @NonNull
  public final ImageView paywayAliIcon;

  @NonNull
  public final LinearLayout paywayWechat;

  @NonNull
  public final ImageView paywayWechatIcon;

  @NonNull
  public final TextView price;

  /**
   * Private, so bind is the only place that builds an instance, and then only after every view
   * lookup has succeeded.
   */
  private PopwindowPaymentChoosePaywayBinding(@NonNull LinearLayout rootView,
      @NonNull TextView choosePaymentTime, @NonNull ImageView closePayWay, @NonNull TextView goToPay,
      @NonNull LinearLayout paywayAli, @NonNull ImageView paywayAliIcon,
      @NonNull LinearLayout paywayWechat, @NonNull ImageView paywayWechatIcon,
      @NonNull TextView price) {
    this.rootView = rootView;
    this.choosePaymentTime = choosePaymentTime;
    this.closePayWay = closePayWay;
    this.goToPay = goToPay;
    this.paywayAli = paywayAli;
    this.paywayAliIcon = paywayAliIcon;
    this.paywayWechat = paywayWechat;
    this.paywayWechatIcon = paywayWechatIcon;
    this.price = price;
  }

  /**
   * Returns the LinearLayout that bind was given, which is the view callers add to a window or
   * container.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and nothing attached, so the root keeps no layout params from a parent
   * until a caller adds it somewhere.
   */
  @NonNull
  public static PopwindowPaymentChoosePaywayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attach set to false and then adds the root by hand, so the parent's layout
   * params still apply while the root is returned either way.
   */
  @NonNull
  public static PopwindowPaymentChoosePaywayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popwindow_payment_choose_payway, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup writes its id to the shared variable before the search, so the first view not
   * found, in this order, is the one named in the exception.
   */
  @NonNull
  public static PopwindowPaymentChoosePaywayBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.choose_payment_time;
      TextView choosePaymentTime = rootView.findViewById(id);
      if (choosePaymentTime == null) {
        break missingId;
      }

      id = com.uniview.app.smb.phone.uniarchlife.R.id.close_pay_way;
      ImageView closePayWay = rootView.findViewById(id);
      if (closePayWay == null) {
        break missingId;
      }

      id = com.uniview.app.smb.phone.uniarchlife.R.id.go_to_pay;
      TextView goToPay = rootView.findViewById(id);
      if (goToPay == null) {
        break missingId;
      }

      id = com.uniview.app.smb.phone.uniarchlife.R.id.payway_ali;
      LinearLayout paywayAli = rootView.findViewById(id);
      if (paywayAli == null) {
        break missingId;
      }

      id = com.uniview.app.smb.phone.uniarchlife.R.id.payway_ali_icon;
      ImageView paywayAliIcon = rootView.findViewById(id);
      if (paywayAliIcon == null) {
        break missingId;
      }

      id = com.uniview.app.smb.phone.uniarchlife.R.id.payway_wechat;
      LinearLayout paywayWechat = rootView.findViewById(id);
      if (paywayWechat == null) {
        break missingId;
      }

      id = com.uniview.app.smb.phone.uniarchlife.R.id.payway_wechat_icon;
      ImageView paywayWechatIcon = rootView.findViewById(id);
      if (paywayWechatIcon == null) {
        break missingId;
      }

      id = com.uniview.app.smb.phone.uniarchlife.R.id.price;
      TextView price = rootView.findViewById(id);
      if (price == null) {
        break missingId;
      }

      // The cast requires the given root to be a LinearLayout, otherwise a ClassCastException is
      // thrown instead of the missing-view exception.
      return new PopwindowPaymentChoosePaywayBinding((LinearLayout) rootView, choosePaymentTime,
          closePayWay, goToPay, paywayAli, paywayAliIcon, paywayWechat, paywayWechatIcon, price);
    }
    // getResourceName turns the failing id into its full resource name for the message and throws
    // Resources.NotFoundException if that id cannot be resolved.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
