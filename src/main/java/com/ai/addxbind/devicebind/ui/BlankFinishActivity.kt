/*
 * Acts as an invisible trampoline driven by the "data" int extra, which holds a Type ordinal.
 * START_BIND opens AddDevice1Activity for a result with the rebind and register flags, and
 * finishes once any result comes back. FINISH_ALL, BLANK, a missing extra or an unknown value all
 * finish at once. An intent delivered through onNewIntent finishes the activity without reading
 * its type.
 */
package com.ai.addxbind.devicebind.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.belvovia.common.utils.LogUtils
import com.ai.addxbase.mvvm.BaseActivity

class BlankFinishActivity : BaseActivity() {
    companion object {
        /**
         * Only the ordinals travel in the extra, so reordering these constants changes what
         * senders and this reader mean by each number.
         */
        enum class Type {
            START_BIND,
            FINISH_ALL,
            BLANK,
        }

        @JvmStatic
        fun startBind(context: Context) {
            // Both flags default to false.
            startBind(context, false, false)
        }

        @JvmStatic
        fun startBind(context: Context, isRegister: Boolean, isRebind: Boolean) {
            val intent = Intent(context, BlankFinishActivity::class.java)
            intent.putExtra("data", Type.START_BIND.ordinal)
            intent.putExtra("IS_REBIND_WIFI", isRebind)
            intent.putExtra("EXTRA_IS_FLOW_REGISTER", isRegister)
            context.startActivity(intent)
        }

        /**
         * Carries only FINISH_ALL, which checkIntentType answers by finishing.
         */
        fun clearBind(context: Context) {
            val intent = Intent(context, BlankFinishActivity::class.java)
            intent.putExtra("data", Type.FINISH_ALL.ordinal)
            context.startActivity(intent)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.d(
            TAG,
            "onCreate type = ${intent?.getIntExtra("data", Type.BLANK.ordinal)}"
        )
        checkIntentType()
    }

    /**
     * setIntent is not called, so getIntent still returns the launching intent, and the activity
     * finishes whatever the new type is.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        LogUtils.d(
            TAG,
            "onNewIntent type = ${intent?.getIntExtra("data", Type.BLANK.ordinal)}"
        )
        finish()
    }

    fun checkIntentType() {
        // A missing extra reads as BLANK, and a null intent gives null, which matches no type and
        // ends in finish.
        val type = intent?.getIntExtra("data", Type.BLANK.ordinal)
        if (type == Type.BLANK.ordinal) {
            finish()
        } else if (type == Type.START_BIND.ordinal) {
            val isRegister = intent.getBooleanExtra("EXTRA_IS_FLOW_REGISTER", false)
            val isRebind = intent.getBooleanExtra("IS_REBIND_WIFI", false)
            val adx = Intent(this, AddDevice1Activity::class.java)
            adx.putExtra("IS_REBIND_WIFI", isRebind)
            adx.putExtra("EXTRA_IS_FLOW_REGISTER", isRegister)
            // Request code 0; onActivityResult checks neither the code nor the result.
            startActivityForResult(adx, 0)
        } else if (type == Type.FINISH_ALL.ordinal) {
            finish()
        } else {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.d(
            TAG,
            "onActivityResult type = ${intent?.getIntExtra("data", Type.BLANK.ordinal)}"
        )
        // Checks the launching intent, so any result from the bind flow closes a START_BIND
        // instance.
        if (intent.getIntExtra("data", Type.BLANK.ordinal) == Type.START_BIND.ordinal) {
            finish()
        }
    }
}
