/*
 * Forwards each ApiDirect request to ApiClient's mDirectAPI and hands back the unexecuted Retrofit
 * Call. Entry-based requests go through wrapBaseEntry first, while the map-based event report goes
 * through insertReportParams first. The class is a process-wide singleton reached through get().
 */
package com.ai.addxnet

import com.ai.addx.model.request.AiEventEntry
import com.ai.addx.model.request.FindIconEntry
import com.ai.addx.model.request.PersonDetectEntry
import com.ai.addx.model.request.SNEntry
import com.ai.addx.model.request.SerialNoEntry
import com.ai.addx.model.request.ZoneGetEntry
import com.ai.addx.model.response.AiEventResponse
import com.ai.addx.model.response.BaseResponse
import com.ai.addx.model.response.FindIconResponse
import com.ai.addx.model.response.GetSingleDeviceResponse
import com.ai.addx.model.response.PersonDetectionResponse
import com.ai.addx.model.response.SettingOptionsResponse
import com.ai.addx.model.response.UserConfigResponse
import com.ai.addx.model.response.ZoneGetResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import kotlin.LazyThreadSafetyMode
import kotlin.lazy

/**
 * The private constructor means the only instance is the one created by the companion's lazy
 * holder.
 */
class Request private constructor() : ApiDirect {
    /**
     * Builds a placeholder error response with code 1000 and an empty body.
     */
    fun <T> errorResponse(): Response<T> {
        // Retrofit's Response.error accepts any code of at least 400, so 1000 is allowed;
        // isSuccessful() is false and the body is empty with no media type.
        return Response.error(1000, ResponseBody.create(null, ""))
    }

    override fun getActivityZone(entry: ZoneGetEntry): Call<ZoneGetResponse> {
        // Every entry-based override follows this order: the same entry object goes to
        // wrapBaseEntry and is then passed to mDirectAPI. The Call is returned without being run,
        // so the caller chooses execute or enqueue.
        ApiClient.getInstance().wrapBaseEntry(entry)
        return ApiClient.getInstance().mDirectAPI.getActivityZone(entry)
    }

    override fun getSingleDevice(entry: SerialNoEntry): Call<GetSingleDeviceResponse> {
        ApiClient.getInstance().wrapBaseEntry(entry)
        return ApiClient.getInstance().mDirectAPI.getSingleDevice(entry)
    }

    override fun getUserConfig(entry: SerialNoEntry): Call<UserConfigResponse> {
        ApiClient.getInstance().wrapBaseEntry(entry)
        return ApiClient.getInstance().mDirectAPI.getUserConfig(entry)
    }

    override fun loadPersonDetectionDetailInfo(orderEntry: PersonDetectEntry): Call<PersonDetectionResponse> {
        ApiClient.getInstance().wrapBaseEntry(orderEntry)
        return ApiClient.getInstance().mDirectAPI.loadPersonDetectionDetailInfo(orderEntry)
    }

    override fun queryAiEventInfo(entry: AiEventEntry): Call<AiEventResponse> {
        ApiClient.getInstance().wrapBaseEntry(entry)
        return ApiClient.getInstance().mDirectAPI.queryAiEventInfo(entry)
    }

    override fun queryFoundDeviceInfo(entry: FindIconEntry): Call<FindIconResponse> {
        ApiClient.getInstance().wrapBaseEntry(entry)
        return ApiClient.getInstance().mDirectAPI.queryFoundDeviceInfo(entry)
    }

    override fun querySettingOptions(entry: SNEntry): Call<SettingOptionsResponse> {
        ApiClient.getInstance().wrapBaseEntry(entry)
        return ApiClient.getInstance().mDirectAPI.querySettingOptions(entry)
    }

    override fun reportLocalEvent(entry: Map<String, @JvmSuppressWildcards Any?>): Call<BaseResponse> {
        // This request carries a raw map rather than an entry type, so it is prepared with
        // insertReportParams instead of wrapBaseEntry.
        ApiClient.getInstance().insertReportParams(entry)
        return ApiClient.getInstance().mDirectAPI.reportLocalEvent(entry)
    }

    companion object {

        /**
         * With SYNCHRONIZED, concurrent first calls to get() still build exactly one Request, and
         * every later call reuses it.
         */
        private val instance: Lazy<Request> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            Request()
        }

        fun get(): Request {
            return instance.value
        }
    }

}
