/*
 * Starts the feedback flow screens through one shared instance, putting the source, the chosen
 * question and an optional USERSN value into intent extras. toQuestionScanOrSelectDeviceActivity
 * reads the known devices and opens either the QR scan screen or, through toFeedbackSelectDevice,
 * the device selection screen. openFeedbackPage and toFeedbackActivity open the feedback form
 * directly.
 */
package com.ai.feedbackui

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.belvovia.common.utils.Logger
import com.ai.addx.model.DeviceBean
import com.ai.addxbase.DeviceManager
import com.ai.feedbackcore.Question
import com.ai.feedbackui.ui.FeedbackActivity
import com.ai.feedbackui.ui.ScanQrCodeActivity
import com.ai.feedbackui.ui.SelectionDeviceActivity

class FeedbackUI {

    companion object {
        /**
         * Built on first access under a lock, so concurrent callers of getInstance get the same
         * instance.
         */
        private val lazyInstance: FeedbackUI by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            FeedbackUI()
        }

        @JvmStatic
        fun getInstance(): FeedbackUI {
            return lazyInstance
        }
    }

    /**
     * Opens the feedback form with the given question already selected.
     */
    fun openFeedbackPage(c: Activity, source: String, question: Question, s: String?) {
        val intent = Intent(c, FeedbackActivity::class.java)
        intent.putExtra("FROM", source)
        // Puts the question's string value here, while the other methods put the enum itself as a
        // Serializable extra.
        intent.putExtra("SELECTTION_QUESTION", question.valueString)
        if (!s.isNullOrEmpty()) {
            intent.putExtra("USERSN", s)
        }
        c.startActivity(intent)
    }

    /**
     * The user SN is only passed on when it is not empty.
     */
    fun toFeedbackActivity(
        context: Context,
        s: String?,
        question: Question? = null,
        source: String,
    ) {
        val intent = Intent(context, FeedbackActivity::class.java)
        if (!s.isNullOrEmpty()) {
            intent.putExtra("USERSN", s)
        }
        intent.putExtra("FROM", source)
        intent.putExtra("SELECTTION_QUESTION", question)
        context.startActivity(intent)
    }

    fun toFeedbackSelectDevice(
        context: Context,
        dataSourceBeanList: ArrayList<DeviceBean>,
        question: Question,
    ) {
        val intent = Intent(context, SelectionDeviceActivity::class.java)
        // An empty list adds no DEVICE_BEAN_LIST extra.
        if (dataSourceBeanList.isNotEmpty()) {
            intent.putExtra("DEVICE_BEAN_LIST", dataSourceBeanList)
        }
        intent.putExtra("SELECTTION_QUESTION", question)
        context.startActivity(intent)
        Logger.d("FeedbackUI", "toFeedbackSelectDevice")
    }

    fun toQuestionScanOrSelectDeviceActivity(
        context: Context,
        checkPosition: Question,
        s: String? = null,
    ) {
        val dataSourceBeanList = DeviceManager.getInstance().all
        // Without any known device, go straight to scanning one
        if (dataSourceBeanList == null || dataSourceBeanList.isEmpty()) {
            val intent = Intent(context, ScanQrCodeActivity::class.java)
            intent.putExtra("SELECTTION_QUESTION", checkPosition)
            // Marks this as the direct jump to scanning, taken when no device is known.
            intent.putExtra("EXTRA_FEEDBACK_DIRECT_JUMP_SCAN_DEVICE", true)
            // Without a caller-supplied s, the source defaults to FIRST.
            intent.putExtra("FROM", s ?: "FIRST")
            context.startActivity(intent)
        } else {
            // Casts to ArrayList, the type that toFeedbackSelectDevice takes.
            val dataSourceBeanList1 = dataSourceBeanList as ArrayList<DeviceBean>
            toFeedbackSelectDevice(context, dataSourceBeanList1, checkPosition)
        }
    }
}
