/*
 * Sends media-library requests to one of two Retrofit proxies of LibraryApi. The cloud proxy is
 * built on ApiClient's current base URL. The local proxy points at a fixed loopback HTTPS port and
 * serves SD-card requests. Calls that can use either one check the entry's SD-card flag. Before
 * any cloud request is sent, the entry goes through wrapBaseEntry.
 */
package com.a4x.a4xlibrary

import com.a4x.a4xlibrary.model.request.LibraryOptionRequest
import com.a4x.a4xlibrary.model.request.LibraryP2PConnectRequest
import com.a4x.a4xlibrary.model.response.LibraryDeleteRecordResponse
import com.a4x.a4xlibrary.model.response.LibraryRecordEventResponse
import com.a4x.a4xlibrary.model.response.LibraryRecordResponse
import com.a4x.a4xlibrary.model.response.LibraryStatusResponse
import com.a4x.a4xlibrary.model.response.SingleLibraryResponse
import com.ai.addx.model.request.DeleteRecordEntry
import com.ai.addx.model.request.FilterEntry
import com.ai.addx.model.request.SetMarkEntry
import com.ai.addx.model.request.SetReadStatueEntry
import com.ai.addx.model.request.TraceIdEntry
import com.ai.addx.model.response.BaseResponse
import com.ai.addx.model.response.UserAllAZResponse
import com.ai.addx.model.response.VideoSearchOptionResponse
import com.ai.addxnet.ApiClient
import com.ai.addxnet.UrlChangeCallback
import rx.Observable

class LibraryApiClient : LibraryApi {

    /**
     * This is a var because the URL-change callback replaces it, so later calls use the proxy
     * built for the newest base URL.
     */
    private var mAPI: LibraryApi

    private var mSDCardAPI: LibraryApi

    companion object {
        /**
         * The instance is created once, on first access and under a lock, so the init block
         * registers its callback only once.
         */
        val sInstance: LibraryApiClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            return@lazy LibraryApiClient()
        }
    }

    init {
        mAPI = ApiClient.instance.getRetrofit(ApiClient.instance.mBaseUrl).create(LibraryApi::class.java)
        // This base URL is fixed, and nothing here rebuilds this proxy afterwards.
        mSDCardAPI = ApiClient.instance.getSDCardRetrofit("https://127.0.0.1:58888").create(LibraryApi::class.java)

        ApiClient.instance.registerUrlChangeCallback(object : UrlChangeCallback {
            override fun onUrlChange(newUrl: String) {
                // Only the cloud proxy is rebuilt, using ApiClient's mBaseUrl; the newUrl argument
                // itself is not read.
                mAPI = ApiClient.instance.getRetrofit(ApiClient.instance.mBaseUrl).create(LibraryApi::class.java)
            }

        })
    }

    /**
     * Opening and closing P2P always go through the local proxy, and the entry is never wrapped.
     */
    override fun openP2PConnection(entry: LibraryP2PConnectRequest): Observable<Any?> {
        return mSDCardAPI.openP2PConnection(entry)
    }

    override fun closeP2PConnection(entry: LibraryP2PConnectRequest): Observable<Any?> {
        return mSDCardAPI.closeP2PConnection(entry)
    }

    override fun getLibraryStatus(entry: FilterEntry): Observable<LibraryStatusResponse> {
        // SD-card requests go to the local proxy as they are; only requests bound for the cloud
        // pass through wrapBaseEntry first.
        return if (entry.isFromSDCard()) {
            mSDCardAPI.getLibraryStatus(entry)
        } else {
            ApiClient.instance.wrapBaseEntry(entry)
            mAPI.getLibraryStatus(entry)
        }
    }

    override fun getEventRecordByFilter(entry: FilterEntry): Observable<LibraryRecordEventResponse> {
        return if (entry.isFromSDCard()) {
            mSDCardAPI.getEventRecordByFilter(entry)
        } else {
            ApiClient.instance.wrapBaseEntry(entry)
            mAPI.getEventRecordByFilter(entry)
        }
    }

    override fun getEventDetail(entry: FilterEntry): Observable<LibraryRecordResponse> {
        return if (entry.isFromSDCard()) {
            mSDCardAPI.getEventDetail(entry)
        } else {
            ApiClient.instance.wrapBaseEntry(entry)
            mAPI.getEventDetail(entry)
        }
    }

    override fun getLibraryByTraceId(entry: TraceIdEntry): Observable<SingleLibraryResponse> {
        // This and the next three calls have no SD-card branch; they always wrap the entry and go
        // to the cloud proxy.
        ApiClient.instance.wrapBaseEntry(entry)
        return mAPI.getLibraryByTraceId(entry)
    }

    override fun deleteRecord(entry: DeleteRecordEntry): Observable<LibraryDeleteRecordResponse> {
        ApiClient.instance.wrapBaseEntry(entry)
        return mAPI.deleteRecord(entry)
    }

    override fun setReadStatus(entry: SetReadStatueEntry): Observable<BaseResponse> {
        ApiClient.instance.wrapBaseEntry(entry)
        return mAPI.setReadStatus(entry)
    }

    override fun setMarkStatus(entry: SetMarkEntry): Observable<BaseResponse> {
        ApiClient.instance.wrapBaseEntry(entry)
        return mAPI.setMarkStatus(entry)
    }

    override fun queryVideoSearchOption(entry: LibraryOptionRequest): Observable<VideoSearchOptionResponse> {
        // The flag is a property here, while FilterEntry uses an isFromSDCard() method, but the
        // routing is the same.
        return if (entry.isFromSDCard) {
            mSDCardAPI.queryVideoSearchOption(entry)
        } else {
            ApiClient.instance.wrapBaseEntry(entry)
            mAPI.queryVideoSearchOption(entry)
        }
    }

    /**
     * There is no entry to wrap, so the call goes straight to the cloud proxy.
     */
    override fun queryUserActivityZone(): Observable<UserAllAZResponse> {
        return mAPI.queryUserActivityZone()
    }

}
