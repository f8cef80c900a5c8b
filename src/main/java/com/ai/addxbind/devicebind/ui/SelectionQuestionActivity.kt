/*
 * Shows a single-choice list of support questions built from the R.array.question strings, and on
 * Next hands the chosen Question to BindJumpUtils.toQuestionScanQrCodeActivity. initView fills
 * list first and then wraps it in SelectionQuestionAdapter, so the activity and the adapter share
 * the same Question objects. Item taps go through checkQuestion to the adapter, which owns the
 * selected index and the check marks.
 */
package com.ai.addxbind.devicebind.ui

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbind.R
import com.ai.addxbind.devicebind.utils.BindJumpUtils
import com.ai.addxbind.devicebind.zendesk.Question
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SelectionQuestionActivity : BaseToolBarActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_select_question
    }

    companion object {

        @JvmStatic
        fun toSelectionQuestionActivity(context: Context, type: String) {
            Intent(context, SelectionQuestionActivity::class.java).apply {
                // The type argument is stored under the "FROM" extra key of the started intent.
                putExtra("FROM", type)
                context.startActivity(this)
            }
        }
    }

    lateinit var selectionQuestionAdapter: SelectionQuestionAdapter

    var list: ArrayList<Question> = ArrayList()

    override fun getToolBarTitle(): String {
        return resources.getString(R.string.service_center)
    }

    override fun initView() {
        findViewById<RecyclerView>(R.id.rv_question).layoutManager =
            LinearLayoutManager(this)
        // initData must run before the adapter is built, because the adapter is created over list
        // and shows whatever it holds at that point.
        initData()
        selectionQuestionAdapter = SelectionQuestionAdapter(this, list)
        selectionQuestionAdapter.setOnItemClickListener { adapter, view, position ->
            checkQuestion(position)
        }
        findViewById<RecyclerView>(R.id.rv_question).adapter = selectionQuestionAdapter
        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            BindJumpUtils.toQuestionScanQrCodeActivity(
                context,
                selectionQuestionAdapter.getCheckPosition()
            )
        }
        super.initView()
    }

    private fun initData() {
        val issues = listOf(
            "wifi_issue",
            "live_issue",
            "motion_issue",
            "battery_issue",
            "others",
        )
        // Each question string is paired with the issue key at the same index, so the string array
        // must have no more than five entries; a sixth would read past the end of issues.
        resources.getStringArray(R.array.question).forEachIndexed { index, s ->
            list.add(Question(index, s, false, issues[index]))
        }
    }


    private fun checkQuestion(position: Int) {
        selectionQuestionAdapter.setCheckPosition(position)
    }


    class SelectionQuestionAdapter(context: Context, list: ArrayList<Question>) :
        BaseQuickAdapter<Question, BaseViewHolder>(R.layout.item_question, list) {

        /**
         * Starts at 0 while no item is checked, so Next passes the first question if the user
         * never taps a row.
         */
        var mSelectedPos = 0

        override fun convert(viewHolder: BaseViewHolder, item: Question) {
            viewHolder.setText(R.id.question_tv, item.text).linkify(R.id.question_tv)
            viewHolder.setVisible(R.id.iv_check, item.isCheck)
        }

        /**
         * Example: with 0 selected, tapping row 2 unchecks and refreshes item 0, stores 2, then
         * checks and refreshes item 2. Tapping the already selected row skips the first block and
         * only re-checks and refreshes it.
         */
        fun setCheckPosition(position: Int) {
            if (mSelectedPos != position) {
                data[mSelectedPos].isCheck = false   //之前选中的
                notifyItemChanged(mSelectedPos)
                mSelectedPos = position
            }
            data[position].isCheck = true  //当前选中的
            notifyItemChanged(position)
        }

        fun getCheckPosition(): Question {
            return data[mSelectedPos]
        }
    }
}
