/*
 * Shows a tiny overlay window for as long as the service runs. startFloatViewService checks
 * overlay permission and, after a one-second delay on the application handler, starts the service.
 * onCreate inflates the view and adds it through the window manager, and onDestroy removes it.
 * Those two lifecycle calls share the view and window manager fields. Binding is not offered,
 * since onBind returns null.
 */
package com.ai.addxbase.savelife

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.belvovia.common.utils.Logger
import com.ai.addxbase.AddxConfig
import com.ai.addxbase.R

class FloatViewService : Service() {
    private var floatView: View? = null
    private var windowManager: WindowManager? = null
    override fun onCreate() {
        super.onCreate()
        Logger.d(logTag, "onCreate---")
        showOver()
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.d(logTag, "onDestroy---")
        // Removes the same view instance that showOver passed to addView.
        windowManager?.removeView(floatView)
    }

    // Adds a 4x4 overlay view in the top-left corner
    private fun showOver() {
        Logger.d(logTag, "showOver---")
        floatView = (baseContext.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.inflater_float_view, null)
        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        val params = WindowManager.LayoutParams()
        // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlays, while older releases
        // use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        }
        params.width = 4
        params.height = 4
        params.x = 0
        params.y = 0
        params.gravity = Gravity.TOP or Gravity.LEFT
        // Not focusable, so key input keeps going to the window beneath the overlay.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        params.format = PixelFormat.TRANSLUCENT
        windowManager?.addView(floatView, params)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    companion object {
        private var logTag = "FloatViewService"

        @JvmStatic
        fun startFloatViewService(context: Context) {
            // Without overlay permission nothing is started and only a log line is written.
            if (Settings.canDrawOverlays(context)) {
                Logger.d(logTag, "to start FloatViewService")
                AddxConfig.getInstance().getmApplicationHandler().postDelayed({
                    context.startService(Intent(context, FloatViewService::class.java))
                }, 1000)
            } else {
                Logger.d(logTag, "startFloatViewService--------not has canDrawOverlays permission")
            }
        }
    }
}
