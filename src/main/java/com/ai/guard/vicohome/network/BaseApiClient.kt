/*
 * Builds an OkHttp client and a Retrofit instance for the base URL from NodeUtils, and rebuilds
 * both when the shared preference key_local_base_url changes. While a user is signed in, each
 * request gets that user's token as Authorization and a JSON Content-Type, and its response body
 * is checked for a negative result to report to Countly. Requests with no user pass through
 * unchanged. Subclasses get onRetrofitReset after every rebuild.
 */
package com.ai.guard.vicohome.network

import android.content.SharedPreferences
import com.belvovia.common.utils.LogUtils
import com.ai.addx.model.UserBean
import com.ai.addxbase.AccountManager
import com.ai.addxbase.helper.SharePreManager
import com.ai.addxbase.util.BuildEnvUtils
import com.ai.addxnet.MyHttpLoggingInterceptor
import com.ai.addxnet.fastjson.FastJsonConverterFactory
import com.ai.addxvideo.track.CountlyTrackManager
import com.ai.addxvideo.track.other.TrackManager
import com.ai.guard.vicohome.MyApp
import com.ai.guard.vicohome.utils.AppUtils
import com.ai.guard.vicohome.utils.NodeUtils
import com.alibaba.fastjson.JSON
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit

open class BaseApiClient : SharedPreferences.OnSharedPreferenceChangeListener {
    lateinit var sOkHttpClient: OkHttpClient
    var mRetrofit: Retrofit? = null
    var mLoggingInterceptor: MyHttpLoggingInterceptor

    /**
     * The logging interceptor is created before reset because reset adds it to the client, and
     * registering the listener afterwards lets later preference changes call reset again.
     */
    init {
        mLoggingInterceptor = MyHttpLoggingInterceptor()
            .setLevel(MyHttpLoggingInterceptor.Level.BODY)
        reset()
        SharePreManager.getInstance(MyApp.getInstance())
            .registerChangeListener(this)
    }

    /**
     * Each call replaces both sOkHttpClient and mRetrofit, and services made from the previous
     * Retrofit keep the old client and base URL, hence onRetrofitReset runs at the end.
     */
    fun reset() {
        val baseUrl: String? =
            NodeUtils.getBaseUrl(MyApp.getInstance())
        val builder = OkHttpClient.Builder()
            .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(TIME_OUT, TimeUnit.SECONDS)
            .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
            .apply {
                // Full bodies are logged in any non-production environment, and in production only
                // for a debug build.
                if (!BuildEnvUtils.getInstance().isProdEnv || AppUtils.isAppDebug()) {
                    addInterceptor(mLoggingInterceptor)
                }

                addInterceptor(object : Interceptor {
                    @Throws(IOException::class)
                    override fun intercept(chain: Interceptor.Chain): Response {
                        val request: Request = chain.request()
                        val url: HttpUrl = request.url()
                        val user: UserBean? = AccountManager.getInstance().getUser()
                        if (user == null) {
                            LogUtils.d("ApiClient", "request $url without token")
                            return chain.proceed(request)
                        }
                        val token = user.token.token
                        // header replaces any existing Authorization or Content-Type value rather
                        // than adding a second one.
                        val locRequest: Request = request.newBuilder()
                            .header("Authorization", token)
                            .header("Content-Type","application/json")
                            .method(request.method(), request.body())
                            .build()
                        val response: Response = chain.proceed(locRequest)
                        reportCountlyInfo(locRequest.url().toString(), response)
                        return response
                    }
                })
            }
        sOkHttpClient = builder.build()
        mRetrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .addConverterFactory(FastJsonConverterFactory.create())
            .client(sOkHttpClient)
            .build()
        onRetrofitReset()
    }

    open fun onRetrofitReset() {}
    private fun reportCountlyInfo(urlStr: String, response: Response) {
        try {
            val current: String
            val source = response.body()!!.source()
            // Requesting Long.MAX_VALUE bytes buffers the whole body, and reading from a clone
            // leaves that buffer intact, so the caller still receives the full body.
            source.request(Long.Companion.MAX_VALUE) // Buffer the entire body.
            val bufferedBody: Buffer = source.buffer()
            current = bufferedBody.clone().readString(StandardCharsets.UTF_8)
            // A missing result field or a non-JSON body throws, and the empty catch ignores it;
            // for example, a result of -1 is logged as an error and reported, while 0 is only
            // logged at debug level.
            val result = JSON.parseObject(current).get("result") as Int
            LogUtils.d(TAG, current)
            if (result < 0) {
                LogUtils.e(TAG, current)
                val countlyTrackManager: CountlyTrackManager = TrackManager.get()
                // OTA status or start calls are reported as error_ota, and every other negative
                // result as error_connect.
                val event: String =
                    if (urlStr.contains("device/otastatus/") || urlStr.contains("device/otastart")) "error_ota" else "error_connect"
                val segmentation: MutableMap<String, Any> =
                    countlyTrackManager.getSegmentation(event, "00_00_00")
                segmentation["error_msg"] = current
                segmentation["API"] = urlStr
                countlyTrackManager.reportEvent(segmentation)
            }
        } catch (e: Exception) {
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if ("key_local_base_url" == key) {
            reset()
        }
    }


}
