/*
 * Request body pairing a device with a DeviceAudio from VoiceReiceverResponse.
 */
package com.ai.addx.model.request;

import com.ai.addx.model.response.VoiceReiceverResponse;

public class UpdateVoiceReiceverEntry extends BaseEntry {
    public String serialNumber;
    public VoiceReiceverResponse.DeviceAudio deviceAudio;
}
