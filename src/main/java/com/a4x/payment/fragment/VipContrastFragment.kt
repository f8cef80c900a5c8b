/*
 * Shows a free-versus-premium comparison table and reports analytics for its buttons. On view
 * creation it takes comparison data cached by a hosting PaymentFreeActivity, or else fetches it in
 * lifecycleScope. setDataToUI then inflates one header row plus one row per diffList entry into
 * item_container. A failed load swaps the scroll list for an error view, and tapping that view
 * reruns the load. Each click and page view sends a PaymentTrack event tagged with mEnterSource,
 * which is read from the host activity at the end of onViewCreated.
 */
package com.a4x.payment.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.a4x.payment.R
import com.a4x.payment.activity.PaymentFreeActivity
import com.a4x.paymentcore.track.PaymentTrack
import com.belvovia.common.utils.SharedPreferenceUtil
import com.belvovia.common.utils.NetworkUtil
import com.ai.addx.model.request.BaseEntry
import com.ai.addx.model.response.cloudsave.VimContrastResponse
import com.ai.addxbase.mvvm.BaseToobarFragment
import com.ai.addxbase.AppConfigHolder
import com.ai.addxnet.ApiClient
import com.base.resmodule.view.A4XTextView
import com.base.resmodule.view.CommonEmptyErrorView
import com.base.resmodule.view.UIType
import kotlinx.coroutines.launch
import java.util.Locale

class VipContrastFragment : BaseToobarFragment() {
  /**
   * Entry source copied from the host activity. It stays null when the host is not a
   * PaymentFreeActivity, and it drives the "source" and "property_show_num" tracking fields.
   */
  private var mEnterSource: Int? = null

  override fun getLayoutId(): Int =R.layout.fragment_vip_contrast

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?,
  ) {
    super.onViewCreated(view, savedInstanceState)
    // 加载服务器数据
    loadServerData()

    // 按钮点击事件
    requireView().findViewById<TextView>(R.id.constrast_continue).setOnClickListener {
      reportClickEvent("continue_free")
      // Continuing without buying closes the whole host activity, not just this fragment.
      requireActivity().finish()
    }
    requireView().findViewById<A4XTextView>(R.id.constrast_to_buy).setOnClickListener {
      reportClickEvent("try_premium")
      val activity = requireActivity()
      // The buy action is only wired when the host is a PaymentFreeActivity; elsewhere the tap is
      // reported but does nothing else.
      if (activity is PaymentFreeActivity) {
        activity.onBuyClick()
      }
    }
    // 点击事件重新加载数据
    requireView().findViewById<CommonEmptyErrorView>(R.id.empty_error_view).setItemOnClickListener {
      loadServerData()
    }
    // Assigned before any tap can be handled, so every click event carries the entry source.
    mEnterSource = (requireActivity() as? PaymentFreeActivity)?.mEnterSource
  }

  private fun loadServerData() {
    val activity = requireActivity()
    // Cached data from the host skips the network request; the early return means the coroutine is
    // never launched.
    if (activity is PaymentFreeActivity) {
      activity.getVipContrastData()?.let {
        setDataToUI(it)
        return
      }
    }
    lifecycleScope.launch {
      showLoading()
      val response =
        AppConfigHolder
          .await(
            ApiClient.getInstance().queryVipContrastInfo(
              BaseEntry(),
            ),
          )
      // Success needs both a non-null data body and result code 0; anything else, including a null
      // response, goes to the error branch.
      if (response?.data != null && response.result == 0) {
        setDataToUI(response.data!!)
      } else {
        // Connectivity picks the error type: with no network it shows ERROR_NO_NETWORK, otherwise
        // ERROR_LOAD_DATA.
        if (NetworkUtil.isNetworkAvailable(context)) {
          requireView().findViewById<CommonEmptyErrorView>(R.id.empty_error_view).setUIType(
            UIType.ERROR_LOAD_DATA,
          )
        } else {
          requireView().findViewById<CommonEmptyErrorView>(R.id.empty_error_view).setUIType(
            UIType.ERROR_NO_NETWORK,
          )
        }
        requireView().findViewById<CommonEmptyErrorView>(R.id.empty_error_view).visibility =
          View.VISIBLE
        requireView().findViewById<NestedScrollView>(R.id.vip_list_root).visibility = View.INVISIBLE
      }
      // Runs after both branches, so the indicator shown by showLoading is hidden whether the load
      // succeeded or failed.
      hideLoading()
    }
  }

  /**
   * Builds a three-column text row (feature, free, premium) without attaching it, so the caller
   * must add it. When blod is true, the row is 65 dp high and all three labels are bold and
   * auto-sized.
   */
  private fun generateTextItemView(
    activity: FragmentActivity,
    title: String,
    freeText: String,
    vipText: String,
    blod: Boolean,
  ) = LayoutInflater
    .from(activity)
    .inflate(
      R.layout.item_vip_contract,
      requireView().findViewById(R.id.item_container),
      false,
    ).apply {
      if (blod) {
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppConfigHolder.dp(65.0f))
      }
      findViewById<AppCompatTextView>(R.id.item_title).apply {
        text = title
        if (blod) {
          setTextBlodStyle(this)
        }
      }
      findViewById<AppCompatTextView>(R.id.item_free_title).apply {
        visibility = View.VISIBLE
        text = freeText
        if (blod) {
          setTextBlodStyle(this)
        }
      }
      findViewById<AppCompatTextView>(R.id.item_vip_title).apply {
        visibility = View.VISIBLE
        text = vipText
        if (blod) {
          setTextBlodStyle(this)
        }
      }
    }

  override fun onDismiss() {
    reportClickEvent("back_btn")
    super.onDismiss()
  }

  private fun reportClickEvent(clickType: String) {
    // Click types sent from this fragment are "continue_free", "try_premium" and "back_btn".
    PaymentTrack.Event("page_plan_compare_click").with("click_type", clickType)
      .with(
        "source",
        PaymentTrack.get().parsePaymentSource(mEnterSource),
      ).apply {
        // Only entry source 1 adds property_show_num: the stored count under
        // key_purchase_dialog_show_times, defaulting to 0 and sent as a string.
        if (mEnterSource?.equals(1) == true) {
          this.with(
            "property_show_num",
            SharedPreferenceUtil.getInstance(context)
              .getInt("key_purchase_dialog_show_times", 0).toString(),
          )
        }
      }.report()
  }

  /**
   * The hex literal is a Long, and toInt() keeps its low 32 bits as the signed Int ARGB colour.
   */
  override fun getStatusBarColor(): Int? = 0xFFF6F7F9.toInt()

  override fun onVisibleFragmentResume() {
    super.onVisibleFragmentResume()
    // Carries the same source fields as reportClickEvent, but is reported as a page view each time
    // the visible fragment resumes.
    PaymentTrack.Event("page_plan_compare_view")
      .with(
        "source",
        PaymentTrack.get().parsePaymentSource(mEnterSource),
      ).apply {
        if (mEnterSource?.equals(1) == true) {
          this.with(
            "property_show_num",
            SharedPreferenceUtil.getInstance(context)
              .getInt("key_purchase_dialog_show_times", 0).toString(),
          )
        }
      }.reportPage()
  }

  /**
   * Shows the list and hides the error view, then appends a bold header row and one row per
   * diffList entry. Entries with a null or empty title are skipped.
   */
  private fun setDataToUI(data: VimContrastResponse.DataBean) {
    // 显示数据
    requireView().findViewById<CommonEmptyErrorView>(R.id.empty_error_view).visibility =
      View.INVISIBLE
    requireView().findViewById<NestedScrollView>(R.id.vip_list_root).visibility = View.VISIBLE
    val activity = requireActivity()
    val titleView =
      generateTextItemView(
        activity,
        AppConfigHolder.string(R.string.vip_compare_feature_title, activity),
        AppConfigHolder.string(R.string.vip_compare_free_title, activity),
        AppConfigHolder.string(R.string.plan_plus, activity),
        true,
      )
    requireView().findViewById<LinearLayout>(R.id.item_container).addView(
      titleView,
    )
    data.diffList?.forEach {
      if (it?.title.isNullOrEmpty()) return@forEach
      val container = requireView().findViewById<LinearLayout>(R.id.item_container)
      val iconItemView: View =
        container.run {
          // typeText() selects a text row; any other entry gets the icon layout.
          if (it!!.typeText()) {
            generateTextItemView(
              activity,
              AppConfigHolder.stringValue(
                it.title!!,
                activity,
              ),
              String.format(
                Locale.US,
                it.value?.let { value ->
                  AppConfigHolder.stringValue(
                    value,
                    activity,
                  )
                } ?: "",
                data.storageDayCount?.toString() ?: "7",
              ),
              String.format(
                Locale.US,
                it.vipValue?.let { vipValue ->
                  AppConfigHolder.stringValue(
                    vipValue,
                    activity,
                  )
                } ?: "",
                "30",
              ),
              false,
            )
          } else {
            val title = AppConfigHolder.stringValue(it.title!!, activity)
            // Icon rows read value and vipValue as flags: only the exact string "true" counts as
            // included, while null or any other text draws the unselected background.
            val isFree = "true" == it.value
            val isVip = "true" == it.vipValue
            LayoutInflater
              .from(activity)
              .inflate(R.layout.item_vip_contract, this, false)
              .apply {
                findViewById<TextView>(R.id.item_title).text = title
                findViewById<View>(R.id.item_free_icon).apply {
                  visibility = View.VISIBLE
                  background =
                    ResourcesCompat.getDrawable(
                      activity.resources,
                      if (isFree) {
                        R.drawable
                          .bg_free_contract_select_free
                      } else {
                        R.drawable.bg_vip_contrack_unselect_free
                      },
                      null,
                    )
                }
                // Unlike item_free_icon, this view's visibility is left as the layout sets it.
                findViewById<View>(R.id.item_vip_icon).apply {
                  background =
                    ResourcesCompat.getDrawable(
                      activity.resources,
                      if (isVip) {
                        R.drawable
                          .bg_vip_contract_select_vip
                      } else {
                        R.drawable.bg_vip_contrack_unselect_free
                      },
                      null,
                    )
                }
              }
          }
        }

      container.addView(iconItemView)
    }
  }

  private fun setTextBlodStyle(text: AppCompatTextView) {
    text.apply {
      // Auto-sizes between 10 and 16 sp in 1 sp steps, so long bold header text shrinks to fit its
      // bounds.
      setAutoSizeTextTypeUniformWithConfiguration(
        10,
        16,
        1,
        TypedValue.COMPLEX_UNIT_SP,
      )
      typeface = Typeface.DEFAULT_BOLD
    }
  }
}
