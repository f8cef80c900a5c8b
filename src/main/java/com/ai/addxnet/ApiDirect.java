package com.ai.addxnet;

import com.ai.addx.model.request.AiEventEntry;
import com.ai.addx.model.request.FindIconEntry;
import com.ai.addx.model.request.PersonDetectEntry;
import com.ai.addx.model.request.SNEntry;
import com.ai.addx.model.request.SerialNoEntry;
import com.ai.addx.model.request.ZoneGetEntry;
import com.ai.addx.model.response.AiEventResponse;
import com.ai.addx.model.response.BaseResponse;
import com.ai.addx.model.response.FindIconResponse;
import com.ai.addx.model.response.GetSingleDeviceResponse;
import com.ai.addx.model.response.PersonDetectionResponse;
import com.ai.addx.model.response.SettingOptionsResponse;
import com.ai.addx.model.response.UserConfigResponse;
import com.ai.addx.model.response.ZoneGetResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Cloud calls made synchronously (Retrofit Calls, executed by the caller on its own thread), for
 * code that already runs off the main thread. Each path is the one of the ApiService call of the
 * same name, so the cloud (and its stand-in) answers both alike. Reached through Request.
 */
public interface ApiDirect {

    @POST("zone/get")
    Call<ZoneGetResponse> getActivityZone(@Body ZoneGetEntry entry);

    @POST("device/single")
    Call<GetSingleDeviceResponse> getSingleDevice(@Body SerialNoEntry entry);

    @POST("device/userConfig")
    Call<UserConfigResponse> getUserConfig(@Body SerialNoEntry entry);

    @POST("ai/personDetection")
    Call<PersonDetectionResponse> loadPersonDetectionDetailInfo(@Body PersonDetectEntry entry);

    @POST("ai/eventInfo")
    Call<AiEventResponse> queryAiEventInfo(@Body AiEventEntry entry);

    @POST("bind/foundDevices")
    Call<FindIconResponse> queryFoundDeviceInfo(@Body FindIconEntry entry);

    @POST("device/settingOptions")
    Call<SettingOptionsResponse> querySettingOptions(@Body SNEntry entry);

    @POST("report/event")
    Call<BaseResponse> reportLocalEvent(@Body Map<String, Object> params);
}
