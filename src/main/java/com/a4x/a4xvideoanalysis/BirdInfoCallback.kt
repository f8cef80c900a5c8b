package com.a4x.a4xvideoanalysis

import com.ai.addx.model.response.BirdModel
import com.ai.addxbase.CallBack
import kotlinx.android.synthetic.main.dialog_ai_bird_analysis.*

/**
 * The birds of the recording: they are listed (a tap opens a bird's wiki page); a failed query
 * ends the page.
 */
class BirdInfoCallback(private val activity: AiBirdAnalysisActivity) : CallBack<List<BirdModel>?> {

    override fun onSuccess(code: Int, msg: String?, data: List<BirdModel>?) {
        activity.birdListAdapter = BirdListAdapter(data ?: emptyList()).apply {
            setOnItemClickListener { _, _, position ->
                val bird = getItem(position) ?: return@setOnItemClickListener
                activity.currentWikiDetailPage = bird
                activity.toDetailPage(bird)
            }
        }
        activity.bird_list_list.adapter = activity.birdListAdapter
        activity.toBirdList()
    }

    override fun onError(code: Int, msg: String?) {
        activity.onQueryInfoOrPageFailed()
    }
}
