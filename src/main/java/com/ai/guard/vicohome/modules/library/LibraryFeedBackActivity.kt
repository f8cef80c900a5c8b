/*
 * Shows a library image with a list of feedback options, then sends the user's chosen option codes
 * and free text for that library id. start() puts the id and image URL into the Intent, and
 * initView() reads them back. initView() then asks LibraryViewModel to load the options and
 * observes its loaded data, its upload result and any earlier free text. CommonAdapter draws each
 * ItemBean according to its code. A row with code 0 collapses or expands the list through
 * switchStatus(), and the other rows toggle their own checked flag, which submit later reads from
 * mData. Leaving the screen goes through finishWhenCommited().
 */
package com.ai.guard.vicohome.modules.library

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import com.belvovia.common.utils.StringUtils
import com.belvovia.common.utils.ViewModelHelper
import com.ai.addx.model.response.LibraryFeedbackResponse
import com.ai.addx.model.response.LibraryFeedbackResponse.ItemBean
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbase.mvvm.WebViewActivity
import com.ai.addxbase.util.ToastUtils
import com.ai.addxbase.view.dialog.CommonCornerDialog
import com.ai.guard.vicohome.R
import com.ai.guard.vicohome.utils.AppUrlManager
import com.ai.guard.vicohome.viewmodel.LibraryViewModel
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.checkbox.MaterialCheckBox

class LibraryFeedBackActivity : BaseToolBarActivity() {

    /**
     * Set in initView(); every later call goes through ?. so nothing runs while it is null.
     */
    private var mViewModel: LibraryViewModel? = null
    /**
     * switchStatus() uses this, so it must be assigned before any code-0 row can be tapped.
     */
    lateinit var commonAdapter: CommonAdapter

    override fun getToolBarTitle(): String {
        return getString(R.string.question_reply)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_library_feedback
    }

    companion object {
        const val LIBRARY_ID = "library_id"
        const val URL_IMAGE = "url_image"
        const val AI_TAGS = "ai_tags"
        fun start(context: Context, id: Int, imageUrl: String, tags: String) {
            val i = Intent(context, LibraryFeedBackActivity::class.java)
            i.putExtra(LIBRARY_ID, id)
            i.putExtra(URL_IMAGE, imageUrl)
            i.putExtra(AI_TAGS, tags)
            context.startActivity(i)
        }
    }

    /**
     * true means the full mData list is shown; false means only its first four entries are shown.
     * The adapter also uses it to pick the header arrow and to ignore taps on option rows.
     */
    private var mStatus = true
    internal var isEditMode = true

    /**
     * Swaps the adapter data between all of mData and subList(0, 4), which needs at least four
     * entries. Example: with 10 items, collapsing shows items 0 to 3, and tapping again shows all
     * 10.
     */
    fun switchStatus() {
        if (mStatus) {
            commonAdapter.setNewData(mData?.subList(0, 4))
            mStatus = false
        } else {
            commonAdapter.setNewData(mData)
            mStatus = true
        }
    }

    inner class CommonAdapter(data: MutableList<LibraryFeedbackResponse.ItemBean>) :
        BaseQuickAdapter<ItemBean, BaseViewHolder>(R.layout.item_library_feedback, data) {


        /**
         * The row layout is chosen by code: above 100 is an indented sub-option, 0 is the collapse
         * header, and anything else is a top-level option.
         */
        override fun convert(helper: BaseViewHolder, item: ItemBean) {
            val v = helper.itemView

            val cb = v.findViewById<MaterialCheckBox>(R.id.cb_library_feedback)
            val tv = v.findViewById<TextView>(R.id.tv_library_feedback)
            val iv = v.findViewById<ImageView>(R.id.iv_library_feedback)
            // The row's click listener does the toggling, which keeps item.checked and the
            // checkbox in step.
            cb.isClickable = false

            if (item.code > 100) {
                // setPadding takes pixels, so these offsets do not scale with screen density.
                v.setPadding(55, 5, 6, 5)
                tv.textSize = 12f
                cb.visibility = View.VISIBLE
                iv.visibility = View.GONE
            } else if (item.code == 0) {
                v.setPadding(20, 5, 6, 5)
                tv.textSize = 15f
                cb.visibility = View.GONE
                iv.visibility = View.VISIBLE
                // Arrow up while expanded (mStatus true), arrow down while collapsed.
                if (mStatus) {
                    iv.setImageResource(R.mipmap.arrow_top_grey)
                } else {
                    iv.setImageResource(R.mipmap.arrow_below_grey)
                }
            } else {
                v.setPadding(15, 5, 6, 5)
                tv.textSize = 15f
                cb.visibility = View.VISIBLE
                iv.visibility = View.GONE
            }

            // Recycled views are reset from item.checked on every bind.
            v.setSelected(item.checked)
            cb.isChecked = item.checked
            tv.text = item.title

            v.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {


                    if (item.code == 0) {
                        // setNewData rebinds the rows, which redraws the arrow for the new
                        // mStatus.
                        switchStatus()
                        return
                    }
                    if (item.code != 0) {
                        // While the list is collapsed, taps on option rows change nothing.
                        if (!mStatus) {
                            return
                        }
                        // The flag lives on the bean itself, so submit sees it in mData.
                        item.checked = !item.checked
                        v.setSelected(item.checked)
                        cb.isChecked = item.checked

                        // A checked box is drawn at half alpha; an unchecked one at full alpha.
                        if (cb.isChecked) {
                            cb.setAlpha(0.5f);
                        } else {
                            cb.setAlpha(1f)
                        }
                    }
                }
            })

        }
    }

    /**
     * The full option list; while it is null, submit does nothing.
     */
    internal var mData: MutableList<ItemBean>? = null
    private var mNotCommit = false

    override fun onBackPressed() {
        finishWhenCommited()
    }

    /**
     * Used by both the back key and the toolbar's left button. When mNotCommit is true, a dialog
     * appears, and only its right button has a listener, which finishes.
     */
    private fun finishWhenCommited() {
        if (mNotCommit) {
            CommonCornerDialog(this@LibraryFeedBackActivity).setMessage(R.string.library_feedback_not_complete)
                .setRightText(R.string.yes).setLeftText(R.string.no)
                .setRightClickListener(View.OnClickListener {
                    finish()
                }).show()
        } else {
            finish()
        }
    }

    override fun initView() {
        super.initView()
        myToolBar.setOnLeftClickListener {
            finishWhenCommited()
        }
        val url = intent.getStringExtra(URL_IMAGE)
        findViewById<ImageView>(R.id.icon).let {
            Glide.with(this)
                .load(url)
                .into(it)
        }
        // The id falls back to 0 if the extra is missing, and it is used for both loading and
        // uploading.
        val id = intent.getIntExtra(LIBRARY_ID, 0)
        mViewModel = ViewModelHelper.get(LibraryViewModel::class.java, this)
        mViewModel?.loadFeedbackInfo(id)
        mViewModel?.mFeedbackData?.observe(this, FeedbackDataObserver(this))
        // On a false result, a failure toast is shown and the screen stays open. On true, a
        // success toast is shown and the activity finishes.
        mViewModel?.mUploadFeedbackData?.observe(this, Observer {
            if (!it) {
                ToastUtils.showShort(R.string.library_feedback_failed)
                return@Observer
            }
            ToastUtils.showShort(R.string.library_feedback_success)
            finish()
        })

        // The icon starts blank and shows as selected only when earlier free text arrives below.
        findViewById<ImageView>(R.id.checkbox).setImageResource(0)

        mViewModel?.mFeedBackOtherData?.observe(this, Observer {
            if (!StringUtils.isEmpty(it)) {
                findViewById<EditText>(R.id.et_feedback).setText(it)
                findViewById<ImageView>(R.id.checkbox).setImageResource(R.mipmap.library_checkbox_selected)
            }
        })

        findViewById<TextView>(R.id.submit).setOnClickListener {
            if (mData == null) {
                return@setOnClickListener
            }
            val cb = findViewById<MaterialCheckBox>(R.id.cb_agreement)
            if (!cb.isChecked) {
                ToastUtils.showShort(R.string.video_feedback_check)
                return@setOnClickListener
            }
            // Only checked, non-header codes are sent. Example: checked rows with codes 0, 3 and
            // 105 give [3, 105].
            val feedback = ArrayList<Int>()
            for (bean in mData!!) {
                if (bean.checked && bean.code != 0) {
                    feedback.add(bean.code)
                }
            }


            mViewModel?.uploadFeedbackInfo(
                id,
                feedback,
                findViewById<EditText>(R.id.et_feedback).text.toString()
            )
        }

        // Submit is enabled only while the agreement box is checked; the click handler checks the
        // box again as well.
        findViewById<MaterialCheckBox>(R.id.cb_agreement).setOnCheckedChangeListener { buttonView, isChecked ->
            findViewById<TextView>(R.id.submit).setEnabled(isChecked)
        }
        // The clickable span in this text needs LinkMovementMethod to receive taps.
        findViewById<TextView>(R.id.tv_agreement).setMovementMethod(LinkMovementMethod.getInstance())
        findViewById<TextView>(R.id.tv_agreement).setText(
            StringUtils.getSingleSpan(
                getString(
                    R.string.video_feedback_agree,
                    "Sample Cam"
                ),
                getString(R.string.privacy_policy),
                resources.getColor(R.color.theme_color)
            ) {
                WebViewActivity.start(
                    context,
                    AppUrlManager.getInstance().privacyPolicy,
                    getString(R.string.privacy_policy)
                )
            }
        )

        findViewById<EditText>(R.id.et_feedback).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Each pass turns each pair of spaces into one space and each pair of newlines into
            // one newline. setText fires this watcher again, so passes repeat until no pair is
            // left. Example: "a   b" with three spaces becomes "a  b" and then "a b". The cursor
            // is then moved to the end of the new text.
            override fun afterTextChanged(s: Editable?) {
                val text: CharSequence? = findViewById<EditText>(R.id.et_feedback).text
                if (text == null || text.isEmpty()) {
                    return
                }
                if (text.contains("  ") || text.contains("\n\n")) {
                    val replace = text.replace(" {2}".toRegex(), " ").replace("\n\n", "\n")
                    findViewById<EditText>(R.id.et_feedback).setText(
                        text.replace(
                            " {2}".toRegex(),
                            " "
                        ).replace("\n\n", "\n")
                    )
                    findViewById<EditText>(R.id.et_feedback).setSelection(replace.length)
                }
            }
        })

    }
}
