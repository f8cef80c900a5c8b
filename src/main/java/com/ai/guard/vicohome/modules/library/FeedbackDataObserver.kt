package com.ai.guard.vicohome.modules.library

import android.util.Pair
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ai.addx.model.response.LibraryFeedbackResponse
import com.ai.guard.vicohome.R

/**
 * Shows the feedback options of LibraryFeedBackActivity once they have loaded. first: the
 * options; second: the user already gave feedback on this video (the screen then shows it, not
 * for editing).
 */
internal class FeedbackDataObserver(private val activity: LibraryFeedBackActivity) :
    Observer<Pair<List<LibraryFeedbackResponse.ItemBean?>, Boolean>> {

    override fun onChanged(data: Pair<List<LibraryFeedbackResponse.ItemBean?>, Boolean>) {
        val options = data.first.filterNotNull().toMutableList()
        activity.mData = options
        activity.isEditMode = !data.second
        activity.commonAdapter = activity.CommonAdapter(options)
        val list = activity.findViewById<RecyclerView>(R.id.question_tags)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = activity.commonAdapter
    }
}
