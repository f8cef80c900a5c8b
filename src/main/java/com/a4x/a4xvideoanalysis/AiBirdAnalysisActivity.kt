/*
 * Shows a bottom-anchored panel of bird recognition results for the trace id passed in the "data"
 * extra. The panel has three panes (list, detail, feedback), and only one is visible at a time.
 * initView checks the trace id, sizes the window and puts the list pane into its loading state. It
 * then wires the adapters and click handlers and asks BirdRecognizeCore for bird info, keeping the
 * returned Cancelable for onDestroy. currentPageInfo records the visible pane and drives back
 * navigation. On the feedback pane, typing starts a debounced fuzzy search, and picking a
 * suggestion sets mSelectedStdItem, whose stdName is sent when the user submits.
 */
package com.a4x.a4xvideoanalysis

import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.Fade
import androidx.transition.Slide
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet

import com.a4x.a4xvideoanalysis.network.BirdRecognizeCore
import com.belvovia.common.ui.SpacesItemDecoration
import com.belvovia.common.utils.KeyboardUtils
import com.belvovia.common.utils.ScreenUtils
import com.ai.addx.model.response.BirdModel
import com.ai.addx.model.response.BirdSearchedModel
import com.ai.addxbase.AppConfigHolder
import com.ai.addxbase.Cancelable
import com.ai.addxbase.ThreadPools
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ai.addxbase.mvvm.BaseActivity
import com.ai.addxbase.util.ToastUtils
import com.base.resmodule.view.GlideCircleTransform
import com.bumptech.glide.Glide

import com.a4x.a4xvideoanalysis.R

import java.util.concurrent.CancellationException

import kotlinx.android.synthetic.main.dialog_ai_bird_analysis.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AiBirdAnalysisActivity : BaseActivity() {
    /**
     * Names the visible pane; every pane switch sets it, and clickBack and onWikiClick read it.
     */
    enum class PageInfo {
        LIST,
        DETAIL,
        FEEDBACK,
    }

    /**
     * Handle returned by getBirdInfo in initView, cancelled in onDestroy; stays null if initView
     * returned early.
     */
    private var cancel: Cancelable? = null
    /**
     * Read by onWikiClick, which does nothing while this is null.
     */
    internal var currentWikiDetailPage: BirdModel? = null
    internal lateinit var birdSearchedAdapter: BirdFeedbackSearchAdapter
    /**
     * lateinit and not assigned in this class, so it must be set before onSubmitFeedback reads
     * getFirstItem, or Kotlin throws.
     */
    internal lateinit var birdListAdapter: BirdListAdapter

    /**
     * Suggestion the user picked; afterTextChanged clears it on any edit, so a retyped name never
     * keeps a stale pick.
     */
    private var mSelectedStdItem: BirdSearchedModel? = null

    private var currentPageInfo: PageInfo = PageInfo.LIST

    /**
     * Falls back to an empty string when the extra is missing, and initView treats that as a
     * failure.
     */
    private val traceId: String by lazy {
        intent.getStringExtra("data") ?: ""
    }

    /**
     * Debounces the input: each edit cancels the pending search job and clears the selection and
     * the suggestions. Typing "ro" and then "rob" within a second cancels the first job during its
     * delay, so only "rob" is searched. Blank or whitespace-only text leaves the list empty.
     */
    private val textWatcher = object : TextWatcher {
        var delayLaunch: Job? = null
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            delayLaunch?.cancel(CancellationException("reset input cancel"))
            mSelectedStdItem = null
            birdSearchedAdapter.setNewData(null)
            if (s?.trim().isNullOrEmpty()) return
            delayLaunch = setFeedbackListInfo()
        }
    }

    /**
     * Slide and fade run together on every pane switch.
     */
    private val transition = TransitionSet()
        .addTransition(Slide())
        .addTransition(Fade())

    /**
     * Returns the Job so the watcher can cancel it; the input is read again after the 1000 ms
     * wait, so it searches the text as it stands then.
     */
    private fun setFeedbackListInfo() = lifecycleScope.launch(ThreadPools.main()) {
        delay(1000)
        val birdName = bird_feedback_input.text.trim().toString()
        if (birdName.isEmpty()) {
            return@launch
        }
        val colorItem = birdName
        birdSearchedAdapter.setColorItem(colorItem)
        // The search runs on the worker pool; its result is applied back on the main pool below.
        val searchedReturn = withContext(ThreadPools.worker()) {
            BirdRecognizeCore.getInstance().fuzzySearchBirdName(birdName, 10)
        }
        launch(ThreadPools.main()) {
            if (searchedReturn.isNullOrEmpty()) {
                birdSearchedAdapter.setNewData(null)
            } else {
                // A non-empty result gets a first row built from the user's own text with
                // localTypeNormal set, followed by the search results; a null or empty result
                // clears the list.
                val list = arrayListOf<BirdSearchedModel?>()
                val model = BirdSearchedModel().apply {
                    localTypeName = bird_feedback_input.text.trim().toString()
                    matchName =
                        AppConfigHolder.resConfig(R.string.bird_feedback_mark)
                            .configWith(localTypeName)
                    localTypeNormal = true
                }
                list.add(model)
                list.addAll(searchedReturn)
                birdSearchedAdapter.setNewData(list)
            }
        }
    }

    /**
     * Fills the detail pane with a circle-cropped icon, the title and the description parsed as
     * HTML (blank when missing), then shows only that pane and hides and clears the header title.
     */
    internal fun toDetailPage(item: BirdModel) {
        Glide.with(this@AiBirdAnalysisActivity).load(item.wikiBirdIcon)
            .transform(GlideCircleTransform(this@AiBirdAnalysisActivity))
            .into(bird_detail_icon)
        bird_detail_title.text = item.matchName
        bird_detail_content.text = if (item.wikiBirdDesc.isNullOrEmpty()) {
            ""
        } else {
            Html.fromHtml(item.wikiBirdDesc)
        }

        currentPageInfo = PageInfo.DETAIL
        // Must run before the visibility changes so that they animate.
        TransitionManager.beginDelayedTransition(root_view, transition)
        ai_bird_title.visibility = View.INVISIBLE
        ai_bird_title.text = ""
        bird_list_root.visibility = View.GONE
        bird_detail_root.visibility = View.VISIBLE
        bird_feedback_root.visibility = View.GONE
    }

    private fun toFeedback() {
        currentPageInfo = PageInfo.FEEDBACK
        TransitionManager.beginDelayedTransition(root_view, transition)
        ai_bird_title.visibility = View.VISIBLE
        ai_bird_title.setText(R.string.question_reply)
        bird_list_root.visibility = View.GONE
        bird_detail_root.visibility = View.GONE
        bird_feedback_root.visibility = View.VISIBLE
    }

    /**
     * From LIST the back action closes the activity; from DETAIL or FEEDBACK it returns to the
     * list, and on FEEDBACK it hides the soft keyboard first if it is showing.
     */
    private fun clickBack() {
        when (currentPageInfo) {
            PageInfo.LIST -> {
                finish()
            }

            PageInfo.DETAIL -> {
                toBirdList()
            }

            PageInfo.FEEDBACK -> {
                if (KeyboardUtils.isSoftInputVisible(this)) {
                    hideSoftInput()
                    toBirdList()
                } else {
                    toBirdList()
                }
            }
        }
    }

    private fun onSearchItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        hideSoftInput()
        // The watcher is detached around setText so the programmatic text does not clear the
        // selection just made or start a new search.
        bird_feedback_input.removeTextChangedListener(textWatcher)
        val item = adapter.data[position] as BirdSearchedModel
        mSelectedStdItem = item
        // The synthetic user-text row shows its raw text; search rows show matchName.
        val showName = if (item.localTypeNormal) item.localTypeName else item.matchName
        bird_feedback_input.setText(showName)
        // Puts the cursor at the end; a null name gives position 0.
        bird_feedback_input.setSelection(showName?.length ?: 0)
        bird_feedback_input.addTextChangedListener(textWatcher)
    }


    private fun onCloseClick(it: View) {
        finish()
    }

    private fun onBackClick(it: View) {
        clickBack()
    }

    /**
     * Sends the trace id, the trimmed input, the picked stdName and the first list item's stdName,
     * each falling back to an empty string; the loading dialog is not dismissed here.
     */
    private fun onSubmitFeedback(it: View) {
        showLoadingDialog()
        BirdRecognizeCore.getInstance().commitBirdName(
            traceId,
            bird_feedback_input.text.toString().trim(),
            mSelectedStdItem?.stdName ?: "",
            birdListAdapter.getFirstItem()?.stdName ?: "",
            CommitBirdNameCallback(this)
        )
    }

    private fun onWikiClick(it: View) {
        // Only acts on the detail pane with a model set.
        if (null === currentWikiDetailPage || currentPageInfo != PageInfo.DETAIL) return
        BirdRecognizeCore.getInstance()
            .toWikiBrower(this, currentWikiDetailPage?.matchName ?: "")
    }

    /**
     * Shows a toast, then closes after 2 s; the delay runs in lifecycleScope, so it is dropped if
     * the activity is destroyed first.
     */
    internal fun onQueryInfoOrPageFailed() {
        ToastUtils.showShort(R.string.failed_information)
        lifecycleScope.launch {
            delay(2000)
            finish()
        }
    }


    /**
     * With loading true, the list and title become INVISIBLE (keeping their layout space) and the
     * spinner shows; otherwise the reverse.
     */
    internal fun toBirdList(loading: Boolean = false) {
        currentPageInfo = PageInfo.LIST
        TransitionManager.beginDelayedTransition(root_view, transition)
        ai_bird_title.text = AppConfigHolder.string(R.string.bird_list_title)
        bird_detail_root.visibility = View.GONE
        bird_feedback_root.visibility = View.GONE
        if (loading) {
            bird_list_root.visibility = View.INVISIBLE
            ai_bird_title.visibility = View.INVISIBLE
            bird_loading.visibility = View.VISIBLE
        } else {
            bird_list_root.visibility = View.VISIBLE
            ai_bird_title.visibility = View.VISIBLE
            bird_loading.visibility = View.GONE
        }
    }


    override fun finish() {
        super.finish()
        // Applies the slide-out animation for every close path, since the back and close buttons
        // and the failure path all call finish.
        overridePendingTransition(R.anim.bottom_menu_enter, R.anim.bottom_menu_exit)
    }

    override fun onDestroy() {
        super.onDestroy()
        cancel?.cancel()
    }

    /**
     * Routes the base back hook through the pane-aware clickBack and reports it handled.
     */
    override fun clickBackButton(): Boolean {
        clickBack()
        return true
    }

    override fun getLayoutId() = R.layout.dialog_ai_bird_analysis

    override fun initView() {
        // With no trace id, nothing is wired and the failure path closes the activity.
        if (traceId.isEmpty()) {
            onQueryInfoOrPageFailed()
            return
        }
        window.decorView.setPadding(0, 0, 0, 0)
        window.apply {
            attributes = attributes.also {
                it.width = WindowManager.LayoutParams.MATCH_PARENT
                // Full width, 80% of screen height, pinned to the bottom; a 2000 px screen gives
                // 1600 px.
                it.height = (ScreenUtils.getScreenHeight(context) * 0.8f).toInt()
                it.gravity = Gravity.BOTTOM
            }
        }
        overridePendingTransition(R.anim.bottom_menu_enter, R.anim.bottom_menu_exit)

        toBirdList(true)

        bird_list_list.layoutManager = LinearLayoutManager(this)
        // The suggestion adapter starts empty and is filled only by setFeedbackListInfo.
        birdSearchedAdapter = BirdFeedbackSearchAdapter(emptyList()).apply {
            setOnItemClickListener { adapter, view, position ->
                onSearchItemClick(adapter, view, position)
            }
        }
        bird_feedback_list.apply {
            layoutManager = LinearLayoutManager(this@AiBirdAnalysisActivity)
            addItemDecoration(
                SpacesItemDecoration(
                    0, 0xFFF7F7F7.toInt(), AppConfigHolder.dp(1f), 0
                )
            )
            adapter = birdSearchedAdapter
        }

        toBirdList(true)
        // The callback holds this activity; the request is cancelled in onDestroy through cancel.
        cancel = BirdRecognizeCore.getInstance().getBirdInfo(
            traceId,
            BirdInfoCallback(this)
        )
        // 事件
        bird_list_feedback.setOnClickListener { toFeedback() }
        ai_bird_back.setOnClickListener { onBackClick(it) }
        ai_bird_close.setOnClickListener { onCloseClick(it) }

        bird_feedback_click.setOnClickListener {
            onSubmitFeedback(it)
        }
        bird_detail_wiki.setOnClickListener { onWikiClick(it) }
        // Attached last, once birdSearchedAdapter exists, because afterTextChanged uses it.
        bird_feedback_input.addTextChangedListener(textWatcher)
    }

    override fun canLoadingCancel(): Boolean = false

}
