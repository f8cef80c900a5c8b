/*
 * Loads and saves one device's audio settings through the API client and reports progress to
 * observers through two LiveData streams. A read posts LOADING, then either SUCCESS with the
 * device's audio block, or ERROR when the call fails or returns a negative result code. Each of
 * the four public update methods sends the full set of audio values in a single request. The
 * request is tagged with a fixed key string, so observers can tell which control a result belongs
 * to, and the key also picks which submitted value is echoed back on success.
 */
package com.ai.addxsettings.viewmodel

import android.app.Application
import android.util.Pair
import androidx.lifecycle.MutableLiveData
import com.ai.addx.model.request.SerialNumberEntry
import com.ai.addx.model.request.UpdateVoiceReiceverEntry
import com.ai.addx.model.response.BaseResponse
import com.ai.addx.model.response.VoiceReiceverResponse
import com.ai.addx.model.response.VoiceReiceverResponse.DeviceAudio
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxnet.ApiClient
import com.ai.addxnet.ResponseSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

open class VoiceSettingViewModel(application: Application) : RxViewModel(application) {
    /**
     * Holds a read state paired with the audio block; the block is null for LOADING and ERROR, and
     * can also be null on SUCCESS when the response carries no data.
     */
    val deviceReceiverVoiceLiveData =
            MutableLiveData<Pair<State, DeviceAudio?>>()
    /**
     * The first item is the key string of the update that produced the result, so a single
     * observer can route results for all four controls.
     */
    val updateVoiceReceiverResultData = MutableLiveData<Pair<String, DataResult<Int>>>()

    fun getDeviceReceiverVoice(serialNumber: String) {
        // LOADING is posted before the request is built, so observers see it even if the call
        // fails at once.
        deviceReceiverVoiceLiveData.postValue(Pair(State.LOADING, null))
        val entry = SerialNumberEntry()
        entry.serialNumber = serialNumber
        // There is no observeOn, so the callbacks may run on an IO thread; postValue is used
        // because it is allowed from any thread.
        val s = ApiClient.getInstance().queryDeviceAudio(entry)
                .subscribeOn(Schedulers.io())
                .subscribe(object : ResponseSubscriber<VoiceReiceverResponse>() {
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        deviceReceiverVoiceLiveData.postValue(Pair(State.ERROR, null))
                    }

                    override fun doOnNext(t: VoiceReiceverResponse) {
                        // A reply that arrives with a negative result code is still reported as a
                        // failure.
                        if (t.getResult() < 0) {
                            deviceReceiverVoiceLiveData.postValue(Pair(State.ERROR, null))
                        } else {
                            deviceReceiverVoiceLiveData.postValue(Pair(State.SUCCESS, t.data?.deviceAudio))
                        }
                    }
                })
        addSubscription(s)
    }

    /**
     * Every call sends all four audio values together, not only the one tied to key, so callers
     * pass current values for the settings they leave unchanged.
     */
    private  fun updateVoiceSetting(key:String,serialNumber: String,liveAudioToggleOn: Boolean,recordingAudioToggleOn: Boolean, liveSpeakerVolume: Int,
                                    doorBellRingKey: Int){
        // LOADING is tagged with the same key as the final result, so observers can match the two.
        updateVoiceReceiverResultData.postValue(Pair(key, DataResult(State.LOADING, null)))
        val entry = UpdateVoiceReiceverEntry()
        entry.serialNumber = serialNumber
        val deviceAudio = DeviceAudio()
        deviceAudio.liveAudioToggleOn = liveAudioToggleOn
        deviceAudio.recordingAudioToggleOn = recordingAudioToggleOn
        deviceAudio.liveSpeakerVolume = liveSpeakerVolume
        deviceAudio.doorBellRingKey = doorBellRingKey
        entry.deviceAudio = deviceAudio
        val subscription = ApiClient.getInstance().updateDeviceAudio(entry)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ResponseSubscriber<BaseResponse>() {
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        updateVoiceReceiverResultData.postValue(Pair(key, DataResult(State.ERROR, null)))
                    }

                    override fun doOnNext(tResponse: BaseResponse) {
                        // For example, updateLiveRecerver with volume 60 and ring key 2 posts
                        // SUCCESS carrying 2 under KEY_LIVE_RECEIVER_VOICE.
                        if (tResponse.getResult() < 0) {
                            updateVoiceReceiverResultData.postValue(Pair(key, DataResult(State.ERROR, null)))
                        } else {
                            // The volume key reports the speaker volume; every other key reports the ring key
                            when(key){
                                "KEY_SETUP_COMMUNICATION_VOICE_SIZE" -> updateVoiceReceiverResultData.postValue(Pair(key, DataResult(State.SUCCESS,liveSpeakerVolume)))
                                else -> updateVoiceReceiverResultData.postValue(Pair(key, DataResult(State.SUCCESS,doorBellRingKey)))
                            }

                        }
                    }
                })
        addSubscription(subscription)
    }

    fun updateCommunication(    serialNumber: String,
                                liveAudioToggleOn: Boolean,
                                recordingAudioToggleOn: Boolean,
                                liveSpeakerVolume: Int,
                                doorBellRingKey: Int){
        // This is the only key whose success result carries liveSpeakerVolume.
        updateVoiceSetting("KEY_SETUP_COMMUNICATION_VOICE_SIZE",serialNumber,liveAudioToggleOn,recordingAudioToggleOn,liveSpeakerVolume,doorBellRingKey)
    }

    fun updateDoorBellRingKey(    serialNumber: String,
                                  liveAudioToggleOn: Boolean,
                                  recordingAudioToggleOn: Boolean,
                                  liveSpeakerVolume: Int,
                                  doorBellRingKey: Int){
        // On success, observers receive the doorBellRingKey that was just sent.
        updateVoiceSetting("KEY_DOOR_BELL_RING_KEY",serialNumber,liveAudioToggleOn,recordingAudioToggleOn,liveSpeakerVolume,doorBellRingKey)
    }

    fun updateLiveRecerver(    serialNumber: String,
                               liveAudioToggleOn: Boolean,
                               recordingAudioToggleOn: Boolean,
                               liveSpeakerVolume: Int,
                               doorBellRingKey: Int){
        // On success, the result carries doorBellRingKey, not the live audio toggle.
        updateVoiceSetting("KEY_LIVE_RECEIVER_VOICE",serialNumber,liveAudioToggleOn,recordingAudioToggleOn,liveSpeakerVolume,doorBellRingKey)

    }

    fun updateRecordRecerver(    serialNumber: String,
                               liveAudioToggleOn: Boolean,
                               recordingAudioToggleOn: Boolean,
                               liveSpeakerVolume: Int,
                               doorBellRingKey: Int){
        // Like the live receiver update, a success here also carries doorBellRingKey rather than
        // the recording toggle.
        updateVoiceSetting("KEY_RECORD_RECEIVER_VOICE",serialNumber,liveAudioToggleOn,recordingAudioToggleOn,liveSpeakerVolume,doorBellRingKey)
    }

}
