/*
 * Shows a service-center list of feedback question categories, taken from a string-array resource
 * and paired by index with the Question values in mType. Tapping a row marks it checked in the
 * inner adapter, and the row's Question goes to FeedbackUI to open the next screen. If the current
 * intent carries IS_FEEDBACK_FIRST_FROME as true, the activity finishes rather than building its
 * view, both in initView and on onNewIntent. A feedback email line is shown only when
 * AppFuntionHelper gives a non-empty address.
 */
package com.ai.feedbackui.ui

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvovia.common.utils.Logger
import com.ai.addxbase.adapter.base.BaseQuickAdapter
import com.ai.addxbase.adapter.base.BaseViewHolder
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbase.util.AppFuntionHelper
import com.ai.feedbackcore.Question
import com.ai.feedbackui.FeedbackUI
import com.ai.feedbackui.R
import kotlinx.android.synthetic.main.activity_select_question.*

class SelectionQuestionActivity : BaseToolBarActivity() {
    override fun getToolBarTitle(): String {
        return resources.getString(R.string.service_center)
    }

    // Returns true only after calling finish(), when the flag extra is true; a null intent or an
    // absent or false flag returns false, so callers go on with setup.
    private fun checkFinish():Boolean {
        intent?.apply{
            if(getBooleanExtra("IS_FEEDBACK_FIRST_FROME",false)){
                Logger.d(TAG,"checkFinish---finish")
                finish()
                return true
            }
        } ?: return false
        return false
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Logger.d(TAG,"onNewIntent---")
        // checkFinish reads the activity's intent property, so the new intent replaces it first.
        setIntent(intent)
        if(checkFinish()){
            return
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_select_question
    }

    private fun initData() {
    }

    override fun initView() {
        if(checkFinish()){
            return
        }
        initData()
        rv_question.layoutManager = LinearLayoutManager(this)
        // Each string takes its type from mType at the same index, so the array needs at most five
        // entries in matching order; the fifth gets Question.OTHERS.
        val lists = resources.getStringArray(R.array.question)
        var index = 0
        for (item in lists) {
            list.add(QuestionSelectData().apply {
                position = index
                isCheck = false
                text = item
                type = mType[index]
            })
            index++
        }
        selectionQuestionAdapter = SelectionQuestionAdapter(this, list).apply {
            // The check position is set first because listQuestion reads data[mSelectedPos], which
            // is -1 before any selection.
            setOnItemClickListener { _, _, position ->
                selectionQuestionAdapter.setCheckPosition(position)
                FeedbackUI.getInstance().toQuestionScanOrSelectDeviceActivity(this@SelectionQuestionActivity, selectionQuestionAdapter.listQuestion)
            }
        }
        rv_question.adapter = selectionQuestionAdapter


        val tv_feedback_email = feedback_email
        tv_feedback_email.apply {
            val email = AppFuntionHelper.feedbackEmail
            // An empty address maps to null, so the let block is skipped and the view keeps its
            // layout visibility.
            if (email.isNotEmpty()) {
                email
            } else {
                null
            }?.let {
                visibility = View.VISIBLE
                text =it
            }
        }
    }

    inner class SelectionQuestionAdapter(context: Context, list: ArrayList<QuestionSelectData>) : BaseQuickAdapter<QuestionSelectData, BaseViewHolder>(R.layout.item_question, list) {
        /**
         * Gives the Question of the row last passed to setCheckPosition.
         */
        val listQuestion: Question
            get() = data[mSelectedPos].type

        /**
         * Example: with row 2 selected, tapping row 4 unchecks row 2, stores 4 and checks row 4;
         * tapping the same row again only re-sets its check. Rows are not redrawn here.
         */
        fun setCheckPosition(position: Int) {
            if (mSelectedPos != position) {
                if (mSelectedPos >= 0) {
                    data[mSelectedPos].isCheck = false
                }
                mSelectedPos = position
            }
            data[position].isCheck = true
        }

        /**
         * Resets to no selection and redraws every row so the cleared checks show.
         */
        fun clearAllCheckPosition() {
            mSelectedPos = -1
            for (questionSelectData in data) {
                questionSelectData.isCheck = false
            }
            notifyDataSetChanged()
        }

        override fun convert(viewHolder: BaseViewHolder, item: QuestionSelectData) {
            viewHolder.setText(R.id.question_tv, item.text).linkify(R.id.question_tv)
           // Only the row typed as mType[4] hides its divider line.
           if(item.type == mType[4]){
                viewHolder.setVisible(R.id.line,false)
            }
        }

        /**
         * -1 means no row is selected.
         */
        var mSelectedPos = -1

    }

    //定义问题
    class QuestionSelectData {
        var position = 0
        var isCheck = false
        var text = "other"
        var type = Question.OTHERS
        /**
         * Sets all four fields in one call.
         */
        fun create(position: Int, text: String, check: Boolean, type: Question) {
            this.position = position
            this.text = text
            this.isCheck = check
            this.type = type
        }

    }

    companion object {
        @JvmStatic
        fun toSelectionQuestionActivity(context: Context, from: String?) {
            context.startActivity(Intent(context, SelectionQuestionActivity::class.java).apply { putExtra("FROM", from) })
        }

        fun toSelectionQuestionActivity(context: Context) {
            context.startActivity(Intent(context, SelectionQuestionActivity::class.java).apply { putExtra("FROM", "MY") })
        }
    }

    // Index order here must match the order of the question string array.
    val mType = listOf(
            Question.WIFI,
            Question.LIVE,
            Question.MOTION,
            Question.BATTERY,
            Question.OTHERS
    )
    lateinit var selectionQuestionAdapter: SelectionQuestionAdapter
    var list = ArrayList<QuestionSelectData>()
}
