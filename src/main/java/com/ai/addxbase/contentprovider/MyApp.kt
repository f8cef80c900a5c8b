/*
 * Captures the application Context when ContextProvider is created, and MyApp and AppHolder hand
 * out that same Context. Android creates content providers before Application.onCreate runs, so
 * code that runs later can rely on the Context being set. Capturing the Context also initializes
 * Fresco. initCountly reads the Countly key and server from A4xContext's app config and starts
 * Countly's shared instance. Every accessor, and initCountly, needs init to have run first; if it
 * has not, the lateinit field throws UninitializedPropertyAccessException.
 */
package com.ai.addxbase.contentprovider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

import com.belvovia.common.utils.LogUtils
import com.ai.addxbase.A4xContext
import com.base.resmodule.BuildConfig
import com.facebook.drawee.backends.pipeline.Fresco

import java.util.HashMap

import ly.count.android.sdk.Countly
import ly.count.android.sdk.CountlyConfig
import ly.count.android.sdk.DeviceId
import ly.count.android.sdk.RemoteConfig

class MyApp {

    companion object {
        /**
         * Assigned only by init; read before that assignment, it throws.
         */
        private lateinit var application: Context

        private fun init(context: Context) {
            application = context
            Fresco.initialize(application)
        }

        @JvmStatic
        fun getInstance(): Context {
            return application
        }

        val instance: Context
            @JvmName("instanceContext") get() = application

        /**
         * init countly
         */
        @JvmStatic
        fun initCountly() {
            val key = A4xContext.getInstance().getmAppConfig()?.countlyKey
            val server = A4xContext.getInstance().getmAppConfig()?.countlyServer
            // A key or server that is null or blank only logs a warning and returns, so Countly is
            // never initialized in that case.
            if (key.isNullOrBlank() || server.isNullOrBlank()) {
                LogUtils.w("MyApp", "please init countly key , and server")
                return
            }
            val map = HashMap<String, String>()
            map["addx"] = "addx"
            // Feature names passed to setConsentEnabled; because setRequiresConsent(true) is set
            // below, these are the features granted consent at init.
            val consent = arrayOf(
                "push",
                "sessions",
                "location",
                "attribution",
                "crashes",
                "events",
                "star-rating",
                "users",
                "views"
            )
            val config = CountlyConfig()
                .setContext(application)
                .setServerURL(server)
                .setAppKey(key)
                .setIdMode(DeviceId.Type.OPEN_UDID)
                .enableCrashReporting()
                .setLoggingEnabled(BuildConfig.DEBUG)
                .enableCrashReporting()
                .setAutoTrackingUseShortName(true)
                .setRequiresConsent(true)
                .setConsentEnabled(consent)
                .addCustomNetworkRequestHeaders(map)
                .setPushIntentAddMetadata(true)
                .setRemoteConfigAutomaticDownload(true, RemoteConfig.RemoteConfigCallback { })
                .setRemoteConfigAutomaticDownload(true, null)
            // Countly reads everything from this config in a single call, so each setting has to
            // be chained above this line.
            Countly.sharedInstance().init(config)
        }
    }


    /** The application Context captured by ContextProvider, under the name other modules use. */
    object AppHolder {
        /**
         * Returns the same private companion field that MyApp.getInstance() returns, so both names
         * give the same Context.
         */
        @JvmStatic
        fun getInstance(): Context = application

        val instance: Context
            @JvmName("instanceContext") get() = application
    }

    /**
     * Exists only to be created early enough to capture the Context; every data method returns 0
     * or null, so it serves no data.
     */
    class ContextProvider : ContentProvider() {
        override fun onCreate(): Boolean {
            // If context is null, init is skipped and the application Context stays unset, but
            // onCreate still returns true.
            context?.let {
                LogUtils.d("MyApp", "ContextProvider init")
                init(it.applicationContext)
            }
            return true
        }

        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
            return 0
        }

        override fun getType(uri: Uri): String? {
            return null
        }

        override fun insert(uri: Uri, values: ContentValues?): Uri? {
            return null
        }

        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
            return null
        }

        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
            return 0
        }
    }
}
