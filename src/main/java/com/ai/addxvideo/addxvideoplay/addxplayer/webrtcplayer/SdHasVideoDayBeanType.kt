/*
 * A fastjson TypeReference that captures GetSdHasVideoDayResponse.DataBean as the target type for
 * parsing.
 */
package com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer

import com.ai.addx.model.response.GetSdHasVideoDayResponse
import com.alibaba.fastjson.TypeReference

internal class SdHasVideoDayBeanType : TypeReference<GetSdHasVideoDayResponse.DataBean>()
