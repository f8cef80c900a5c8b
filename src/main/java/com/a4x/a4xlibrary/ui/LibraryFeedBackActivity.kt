/*
 * Shows a feedback form for one library item: it loads an image from the intent, asks the view
 * model for feedback options by trace id, and lists them as toggleable rows. The view model posts
 * a pair of options and a lock flag; a true flag makes the form read-only until the toolbar's
 * right text is tapped. Submit sends the checked non-zero codes and the typed text through the
 * view model and closes the screen on success. The activity and its inner adapter share mData,
 * mStatus and isEditMode, and start supplies the three extras that initView reads.
 */
package com.a4x.a4xlibrary.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.util.Pair
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.a4x.a4xlibrary.R
import com.belvovia.common.utils.StringUtils
import com.belvovia.common.utils.ViewModelUtils
import com.ai.addx.model.response.FeedbackOptionBean
import com.ai.addxbase.adapter.base.BaseQuickAdapter
import com.ai.addxbase.adapter.base.BaseViewHolder
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbase.mvvm.WebViewActivity
import com.ai.addxbase.util.ConfigManager
import com.ai.addxbase.util.ToastUtils
import com.ai.guard.vicohome.viewmodel.LibraryViewModel
import com.bumptech.glide.Glide
import com.google.android.material.checkbox.MaterialCheckBox

class LibraryFeedBackActivity : BaseToolBarActivity() {

    private var mViewModel: LibraryViewModel? = null

    /**
     * True while the adapter holds the full list; switchStatus swaps the list and flips it, and
     * convert picks the header arrow from it.
     */
    private var mStatus = true
    /**
     * Read by each row's click listener at tap time, so flipping it changes row behaviour without
     * rebinding listeners.
     */
    private var isEditMode = true
    private lateinit var commonAdapter: CommonAdapter

    /**
     * The adapter is built on this same list, so rows that toggle item.checked change the entries
     * that submit later reads.
     */
    private var mData: List<FeedbackOptionBean>? = null

    override fun getToolBarTitle(): String = getString(R.string.question_reply)

    override fun onBackPressed() {
        finish()
    }

    override fun getLayoutId() = R.layout.activity_library_feedback

    @SuppressLint("WrongConstant")
    override fun initView() {
        myToolBar.setOnLeftClickListener { finish() }
        Glide.with(this).load(intent.getStringExtra("url_image")).into(findViewById<ImageView>(R.id.icon))
        val traceId = intent.getStringExtra("trace_id")

        mViewModel = ViewModelUtils.get(LibraryViewModel::class.java, this)
        // With no trace id nothing is loaded, mData stays null, and submit returns early.
        traceId?.let { mViewModel?.loadFeedbackInfo(it) }
        // The pair's first value is the options list and its second, when true, locks the form.
        mViewModel?.mFeedbackData?.observe(this, Observer {
            mData = it.first
            if (it.second) {
                isEditMode = false
                findViewById<EditText>(R.id.et_feedback).isEnabled = isEditMode
                findViewById<TextView>(R.id.submit).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.agree_root).visibility = View.INVISIBLE
                // Tapping the right text restores the editable state: submit and agreement rows
                // visible, text field enabled, rows toggleable again.
                val toolBar = myToolBar.setRightText(R.string.edit2, R.color.theme_color)
                toolBar.rightTextView.visibility = View.VISIBLE
                toolBar.setOnRightClickListener {
                    isEditMode = true
                    findViewById<RecyclerView>(R.id.question_tags).adapter?.notifyDataSetChanged()

                    myToolBar.rightTextView.visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.submit).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.agree_root).visibility = View.VISIBLE
                    findViewById<EditText>(R.id.et_feedback).isEnabled = isEditMode
                }
            }
            // Each emission builds a new adapter on the posted list, replacing the previous one.
            findViewById<RecyclerView>(R.id.question_tags).layoutManager = LinearLayoutManager(this)
            commonAdapter = CommonAdapter(mData!!)
            findViewById<RecyclerView>(R.id.question_tags).adapter = commonAdapter
            // With more than three options the caption is formatted with the ai_tags extra;
            // otherwise the plain string is used.
            if (mData != null && mData!!.size > 3) {
                findViewById<TextView>(R.id.tag_contain).text = getString(
                    R.string.library_feedback,
                    intent.getStringExtra("ai_tags")
                )
            } else
                findViewById<TextView>(R.id.tag_contain).text = getString(R.string.library_feedback)
        })

        // A true upload result toasts success and finishes; false only toasts failure, leaving the
        // form open for another try.
        mViewModel?.mUploadFeedbackData?.observe(this, Observer {
            if (it) {
                ToastUtils.showShort(R.string.library_feedback_success)
                finish()
            } else
                ToastUtils.showShort(R.string.library_feedback_failed)
        })
        // Cleared first, so the selected image appears only once non-empty earlier text arrives
        // from the view model.
        findViewById<ImageView>(R.id.checkbox).setImageResource(0)
        mViewModel?.mFeedBackOtherData?.observe(this, Observer {
            if (!StringUtils.isEmpty(it)) {
                findViewById<EditText>(R.id.et_feedback).setText(it)
                findViewById<ImageView>(R.id.checkbox).setImageResource(R.mipmap.library_checkbox_selected)
            }
        })
        findViewById<TextView>(R.id.submit).setOnClickListener {
            if (mData == null)
                return@setOnClickListener
            // The submit view's enabled state also follows this checkbox, which is set in the
            // listener below.
            if (!findViewById<MaterialCheckBox>(R.id.cb_agreement).isChecked) {
                ToastUtils.showShort(R.string.video_feedback_check)
                return@setOnClickListener
            }
            // Example: checked items with codes 0, 3 and 105 give [3, 105]; code 0 marks the
            // expand row and is never sent.
            val list = ArrayList<Int>()
            mData!!.forEach { item ->
                if (item.checked && item.code != 0)
                    list.add(item.code)
            }
            // Without a trace id there is nothing to attach the feedback to, so the tap does
            // nothing.
            if (traceId != null && mViewModel != null)
                mViewModel!!.uploadFeedbackInfo(
                    traceId,
                    list,
                    findViewById<EditText>(R.id.et_feedback).text.toString()
                )
        }
        findViewById<MaterialCheckBox>(R.id.cb_agreement).setOnCheckedChangeListener { buttonView, isChecked ->
            findViewById<TextView>(R.id.submit).isEnabled = isChecked
        }

        // The link movement method is what lets the clickable span below receive taps.
        findViewById<TextView>(R.id.tv_agreement).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tv_agreement).text =
            StringUtils.getSingleSpan(getString(R.string.video_feedback_agree, "Example Home"),
                getString(R.string.privacy_policy),
                resources.getColor(R.color.theme_color),
                button@{
                    // Opens the privacy policy address from ConfigManager in the in-app web view.
                    WebViewActivity.start(context, ConfigManager.getInstance().privacyPolicy, getString(R.string.privacy_policy))
                })
        findViewById<EditText>(R.id.et_feedback).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Collapses doubled spaces and blank lines as the user types. Replacing
                // non-overlapping pairs turns "a   b" (three spaces) into "a  b"; setText fires
                // this listener again, which yields "a b", so longer runs shrink over repeated
                // passes until no pair remains.
                val text = findViewById<EditText>(R.id.et_feedback).text ?: return
                if (text.isEmpty())
                    return
                if (text.contains("  ") || text.contains("\n\n")) {
                    val result =
                        text.replace(Regex(" {2}"), " ").replace("\n\n", "\n")
                    findViewById<EditText>(R.id.et_feedback).setText(
                        text.replace(Regex(" {2}"), " ").replace("\n\n", "\n")
                    )
                    // setText moves the cursor, so it is placed at the end of the cleaned text.
                    findViewById<EditText>(R.id.et_feedback).setSelection(result.length)
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    /**
     * Collapses to the first four options (indices 0 to 3) when the full list shows, or restores
     * the full list otherwise.
     */
    fun switchStatus() {
        if (mStatus) {
            commonAdapter.setNewData(mData?.subList(0, 4))
        } else {
            commonAdapter.setNewData(mData)
        }
        mStatus = !mStatus
    }

    inner class CommonAdapter(data: List<FeedbackOptionBean>) :
        BaseQuickAdapter<FeedbackOptionBean, BaseViewHolder>(
            R.layout.item_library_feedback, data
        ) {
        /**
         * Rows have three styles: codes above 100 are indented sub-options in smaller text, code 0
         * is the expand and collapse header with an arrow and no checkbox, and every other code is
         * a top-level option.
         */
        override fun convert(helper: BaseViewHolder, item: FeedbackOptionBean) {
            val itemView = helper.itemView
            val checkBox = itemView.findViewById<MaterialCheckBox>(R.id.cb_library_feedback)
            val title = itemView.findViewById<TextView>(R.id.tv_library_feedback)
            val image = itemView.findViewById<ImageView>(R.id.iv_library_feedback)
            // A non-clickable checkbox leaves taps to the row listener, which keeps the checkbox,
            // the row and item.checked in step.
            checkBox.isClickable = false

            if (item.code > 100) {
                itemView.setPadding(55, 5, 6, 5)
                title.textSize = 12f
                checkBox.visibility = View.VISIBLE
                image.visibility = View.GONE
            } else if (item.code == 0) {
                itemView.setPadding(20, 5, 6, 5)
                title.textSize = 15f
                checkBox.visibility = View.GONE
                image.visibility = View.VISIBLE
                if (mStatus)
                    image.setImageResource(R.mipmap.arrow_top_grey)
                else
                    image.setImageResource(R.mipmap.arrow_below_grey)
            } else {
                itemView.setPadding(15, 5, 6, 5)
                title.textSize = 15f
                checkBox.visibility = View.VISIBLE
                image.visibility = View.GONE
            }
            // Bound from item.checked so recycled views show each item's own state.
            itemView.isSelected = item.checked
            checkBox.isChecked = item.checked
            title.text = item.title

            itemView.setOnClickListener {
                if (isEditMode) {
                    // The header row only toggles the list size and never becomes checked.
                    if (item.code == 0) {
                        switchStatus()
                        return@setOnClickListener
                    }
                    itemView.isClickable = true
                    itemView.isSelected = !itemView.isSelected
                    // Writing back to the item is what submit reads when it builds the code list.
                    item.checked = itemView.isSelected
                    checkBox.isChecked = itemView.isSelected

                } else {
                    // In read-only mode taps change nothing.
                    itemView.isClickable = false
                }
            }
        }
    }

    companion object {
        /**
         * Puts the extras under the keys initView reads: trace_id, url_image and ai_tags.
         */
        fun start(context: Context, traceId: String?, urlImage: String?, aiTags: String?) {
            val intent = Intent(context, LibraryFeedBackActivity::class.java)
            intent.putExtra("trace_id", traceId)
            intent.putExtra("url_image", urlImage)
            intent.putExtra("ai_tags", aiTags)
            context.startActivity(intent)

        }
    }
}
