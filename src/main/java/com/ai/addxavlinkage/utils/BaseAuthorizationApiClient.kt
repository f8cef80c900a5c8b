/*
 * Builds an OkHttp client and a Retrofit instance for the base URL that ApiClient holds, and
 * rebuilds both when told that the "key_local_base_url" preference changed. reset runs once from
 * init and again on each such change. It replaces sOkHttpClient and mRetrofit, and then calls
 * onRetrofitReset so a subclass can recreate its services from the new mRetrofit.
 */
package com.ai.addxavlinkage.utils

import android.content.SharedPreferences

import com.ai.addxbase.util.AppUtils
import com.ai.addxbase.util.BuildEnvUtils
import com.ai.addxnet.ApiClient
import com.ai.addxnet.MyHttpLoggingInterceptor
import com.ai.addxnet.fastjson.FastJsonConverterFactory

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory

open class BaseAuthorizationApiClient() : SharedPreferences.OnSharedPreferenceChangeListener {
    lateinit var sOkHttpClient: OkHttpClient
    /**
     * One body-level logging interceptor is created per instance and reused by every reset.
     */
    private val mLoggingInterceptor =
        MyHttpLoggingInterceptor().setLevel(MyHttpLoggingInterceptor.Level.BODY)!!

    var mRetrofit: Retrofit? = null

    init {
        // Because this runs during construction, the first onRetrofitReset call happens before a
        // subclass's own property initializers have run.
        reset()
    }

    fun reset() {
        val baseUrl = ApiClient.getInstance().getmBaseUrl()

        val builder = OkHttpClient.Builder()
            .retryOnConnectionFailure(true)
            .connectTimeout(300, TimeUnit.SECONDS)
            .readTimeout(300, TimeUnit.SECONDS)
            .writeTimeout(300, TimeUnit.SECONDS)
            .followRedirects(false)
            .followSslRedirects(false)

        // Logging is added off production or in a debuggable app, so a debug build pointed at
        // production still logs bodies.
        if (!BuildEnvUtils.getInstance().isProdEnv() || AppUtils.isAppDebug()) {
            builder.addInterceptor(mLoggingInterceptor)
        }

        builder.addInterceptor { chain -> chain.proceed(chain.request()) }

        sOkHttpClient = builder.build()
        sOkHttpClient.writeTimeoutMillis()
        sOkHttpClient.followRedirects()

        // The base URL is captured when reset runs, so a changed URL applies only to calls made
        // through the rebuilt instance.
        mRetrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .addConverterFactory(FastJsonConverterFactory.create())
            .client(sOkHttpClient).build()

        onRetrofitReset()
    }

    override fun onSharedPreferenceChanged(pref: SharedPreferences?, key: String?) {
        // Any other key, or a null key, leaves the current client in place.
        if ("key_local_base_url" == key) {
            reset()
        }
    }

    /**
     * This hook does nothing by default and is called after every rebuild.
     */
    open fun onRetrofitReset() {

    }

}
