package com.ai.addxsettings.ui.aiassistant

import android.content.Intent
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbase.view.CommonSettingItemView
import com.ai.guard.vicohome.R

/**
 * The AI assistant hub, opened from Mine: AI analysis (choose a camera, then its AI settings) and
 * the familiar vehicles.
 */
class AiAssistantActivity : BaseToolBarActivity() {
    override fun getLayoutId(): Int = R.layout.activity_ai_assistant

    override fun getToolBarTitle(): String = getString(R.string.home_ai_assistant)

    override fun addListeners() {
        findViewById<CommonSettingItemView>(R.id.item_ai_analysis).setOnClickListener {
            startActivity(Intent(this, AiAnalysisActivity::class.java))
        }
        findViewById<CommonSettingItemView>(R.id.item_familiar_vehicle).setOnClickListener {
            startActivity(Intent(this, CarMarkActivity::class.java))
        }
    }
}
