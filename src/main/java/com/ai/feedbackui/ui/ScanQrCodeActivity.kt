/*
 * Collects a device serial number by launching a QR scanner and then routes the user toward a
 * feedback flow. initView reads the Question and mode flags from the launching intent, wires the
 * scan area and the next button, and sets up a three-page guide pager whose indicator dots change
 * colour while scrolling. Scan results arrive in onActivityResult, are stored in mUserSN and
 * either shown or, in device mode, returned to the caller with result code 1011. The next button
 * checks the network, then opens feedback at once if history exists, or else asks ZenDeskViewModel
 * for history and lets its observer open the feedback activity.
 */
package com.ai.feedbackui.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.belvovia.common.utils.ColorUtils
import com.belvovia.common.utils.Logger
import com.belvovia.common.utils.NetworkUtil
import com.belvovia.common.utils.ViewModelUtils
import com.ai.addxbase.mvvm.BaseFragment
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbase.mvvm.DeviceViewModel
import com.ai.addxbase.util.ToastUtils
import com.ai.feedbackcore.Question
import com.ai.feedbackui.FeedbackUI
import com.ai.feedbackui.R
import com.ai.feedbackui.ZenDeskViewModel
import com.ai.feedbackui.ui.store.FeedbackStore
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import java.io.Serializable

class ScanQrCodeActivity : BaseToolBarActivity() {

    /**
     * Set from EXTRA_FEEDBACK_SCAN_DEVICE; when true, the screen only scans for its caller,
     * returning the serial and finishing.
     */
    private var mHasDevice: Boolean = false
    /**
     * Assigned in initView from the SELECTTION_QUESTION extra, so feedback() and the click
     * listeners rely on initView having run; the cast requires that extra to be present.
     */
    private lateinit var question: Question
    private var zenDeskViewModel: ZenDeskViewModel? = null
    /**
     * Last scanned serial, null until a scan returns a "result" extra; it is passed along to
     * openFeedbackPage.
     */
    private var mUserSN: String? = null
    private var mDirectJumpToFeedbackAfterScan = false

    override fun getToolBarTitle(): String {
        return resources.getString(R.string.service_center)
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The extra is read whatever the requestCode or resultCode, so a scan that returns no data
        // leaves the previous S/N text and mUserSN untouched.
        val qrResult = data?.getStringExtra("result")
        if (qrResult != null) {
            findViewById<TextView>(R.id.tv_scan).text = "S/N:$qrResult"
            findViewById<SimpleDraweeView>(R.id.iv_scan).visibility = View.GONE
            mUserSN = qrResult
        }

        super.onActivityResult(requestCode, resultCode, data)

        // In device mode the activity finishes even when qrResult is null, in which case the
        // returned extra is null.
        if (mHasDevice) {
            val resultIntent = Intent()
            resultIntent.putExtra("EXTRA_SERIALNUMBER", qrResult)
            setResult(1011, resultIntent)
            finish()
        }

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Logger.d(TAG, "onNewIntent---")
        // Replacing the stored intent lets checkFinish read the flags of the newly delivered
        // intent rather than the original one.
        setIntent(intent)
        if (checkFinish()) return
    }

    private fun checkFinish(): Boolean {
        val intent: Intent? = intent
        // This flag closes the screen both on first setup and when the activity is brought back
        // with a new intent.
        if(intent != null && intent.getBooleanExtra("IS_FEEDBACK_FIRST_FROME", false)) {
            Logger.d(TAG, "checkFinish---finish")
            finish()
            return true
        }
        return false

    }

    fun feedback() {
        if (!NetworkUtil.isConnected(this)) {
            ToastUtils.showShort(R.string.network_unavailable_and_try)
            return
        }

        // With existing history the network request is skipped and the page opens directly,
        // tagging the source from the FROM extra or "unknown".
        if (FeedbackStore.getInstance().hasRequestHistory()) {
            FeedbackUI.getInstance().openFeedbackPage(this, intent.getStringExtra("FROM") ?: "unknown", question, mUserSN)
            return
        }

        // The dialog is dismissed by the feedbackHistory observer registered in initView.
        showLoadingDialog()
        zenDeskViewModel?.getFeedbackHistory()
    }

    fun startActivityForQRReslut(context: Activity) {
        // Uses request code 1 and type 3; the scan result comes back to the passed activity's
        // onActivityResult.
        context.startActivityForResult(Intent("action.SCAN_QR_CODE").apply {
            putExtra("type", 3)
        }, 1)
    }

    fun startDirectJumpToFeedbackAfterScan(context: Context, question: Question) {
        // Started with startActivity, so no result returns here; the scanner receives the question
        // and the direct-jump flag.
        context.startActivity(Intent("action.SCAN_QR_CODE").apply {
            putExtra("EXTRA_FEEDBACK_DIRECT_JUMP_SCAN_DEVICE", true)
            putExtra("SELECTTION_QUESTION",question)
            putExtra("type", 3)
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_scan_qr
    }

    override fun initView() {
        // Finishing here returns before question is assigned, so nothing below runs for that
        // intent.
        if (checkFinish()) return
        myToolBar.titleToMiddle()
        myToolBar.setBgResource(R.color.white)
        ViewModelUtils.get(DeviceViewModel::class.java, this)
        zenDeskViewModel = ViewModelUtils.get(ZenDeskViewModel::class.java, this)

        question=intent.getSerializableExtra("SELECTTION_QUESTION") as Question
        mDirectJumpToFeedbackAfterScan = intent.getBooleanExtra("EXTRA_FEEDBACK_DIRECT_JUMP_SCAN_DEVICE", false)
        mHasDevice = intent.getBooleanExtra("EXTRA_FEEDBACK_SCAN_DEVICE", false)
        // Device mode hides the next button and the animation and shows a camera-scan prompt
        // instead.
        if(mHasDevice){
            findViewById<TextView>(R.id.tv_next).visibility = View.GONE
            findViewById<SimpleDraweeView>(R.id.iv_scan).visibility = View.GONE
            findViewById<TextView>(R.id.tv_scan).text = getString(R.string.scan_camera_qr_code)
        }

        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            feedback()
        }

        findViewById<LinearLayout>(R.id.ly_scan).setOnClickListener {
            if (mDirectJumpToFeedbackAfterScan) {
                startDirectJumpToFeedbackAfterScan(this,question)
                return@setOnClickListener
            }
            startActivityForQRReslut(this)
        }
        val themeColorCopy = resources.getColor(R.color.theme_color)
        val greyColor = 0xFFCBCBCB.toInt()

        // While scrolling, the dot at position and the following dot are tinted with
        // calculateColor using the two colours in swapped order, so the two dots take opposite
        // blends for the same offset.
        findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                val dotView = findViewById<LinearLayout>(R.id.dot_root).getChildAt(position)
                val layoutParams = dotView.layoutParams
                dotView.backgroundTintList = ColorStateList.valueOf(
                        ColorUtils.calculateColor(positionOffset, themeColorCopy, greyColor))
                // Reassigning the same params makes the view request a new layout after the tint
                // change.
                dotView.layoutParams = layoutParams

                val nextPosition = position + 1
                // Limits the following dot to index 2, matching the three guide pages; the last
                // page has no next dot.
                if (nextPosition <= 2) {
                    val nextDotView = findViewById<LinearLayout>(R.id.dot_root).getChildAt(nextPosition)
                    val nextPositionLayoutParams = nextDotView.layoutParams
                    nextDotView.backgroundTintList = ColorStateList.valueOf(
                            ColorUtils.calculateColor(positionOffset, greyColor, themeColorCopy))
                    nextDotView.layoutParams = nextPositionLayoutParams
                }
            }
        })
        findViewById<ViewPager>(R.id.view_pager).adapter = GuidePageAdapter(supportFragmentManager)

        // A res-scheme URI whose path is the resource id lets Fresco load the animated mipmap and
        // play it automatically.
        findViewById<SimpleDraweeView>(R.id.iv_scan).controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.Builder().scheme("res").path(R.mipmap.scan_feedback.toString()).build())
                .setAutoPlayAnimations(true)
                .build()

        // The dialog is dismissed on every emission, but navigation happens only while resumed, so
        // a late response does not open screens from the background; a null value is treated as a
        // failed request.
        zenDeskViewModel!!.feedbackHistory.observe(this, Observer {
            dismissLoadingDialog()
            if(lifecycle.currentState != Lifecycle.State.RESUMED) {
                return@Observer
            }

            if (it == null) {
                ToastUtils.showShort(R.string.request_timeout_and_try)
            } else {
                FeedbackUI.getInstance().toFeedbackActivity(getContext(),null, question,"FIRST")
            }
        })

    }

    /**
     * Shows one guide page, filling its image and two texts from the PageInfo stored under "data".
     */
    class GuideFragment : BaseFragment() {

        override fun getLayoutId(): Int {
            return R.layout.fragment_cannot_question_guide
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            if (arguments != null) {
                val data = requireArguments().getSerializable("data") as PageInfo
                requireView().findViewById<ImageView>(R.id.image).setImageResource(data.image)
                requireView().findViewById<TextView>(R.id.subtitle).setText(data.content)
                requireView().findViewById<TextView>(R.id.describe).setText(data.subcontent)
            }
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }
    }

    /**
     * Inner so it can read mPageIfs; each getItem call builds a new fragment carrying its PageInfo
     * in the arguments bundle.
     */
    inner class GuidePageAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getCount(): Int {
            return mPageIfs.size
        }

        override fun getItem(position: Int): GuideFragment {
            val guideFragment = GuideFragment()
            val bundle = Bundle()
            bundle.putSerializable("data", mPageIfs[position])
            guideFragment.arguments = bundle
            return guideFragment
        }
    }

    /**
     * Holds resource ids only; Serializable so it can travel in a Bundle.
     */
    class PageInfo(var image: Int, var content: Int, var subcontent: Int) : Serializable

    /**
     * Built on first use; the three pages share one subtitle and differ in image and describing
     * text, and their count matches the dot limit in onPageScrolled.
     */
    private val mPageIfs: ArrayList<PageInfo> by lazy {
        ArrayList<PageInfo>().apply {
            add(PageInfo(R.mipmap.not_find_qr_page_1, R.string.confirm_model_number, R.string.qrcode_way1))
            add(PageInfo(R.mipmap.not_find_qr_page_2, R.string.confirm_model_number, R.string.qrcode_way2))
            add(PageInfo(R.mipmap.not_find_qr_page_3, R.string.confirm_model_number, R.string.qrcode_way3))
        }
    }
}
