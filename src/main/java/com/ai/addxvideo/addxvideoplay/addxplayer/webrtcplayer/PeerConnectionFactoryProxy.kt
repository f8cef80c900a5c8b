/*
 * Keeps one process-wide WebRTC setup: a single EGL context and a single PeerConnectionFactory,
 * both built lazily on first access through the singleton. Reading peerConnectionFactory creates
 * eglBase first, initializes WebRTC globally, builds video encoder and decoder factories on that
 * EGL context, and attaches the audio device module from initAudioModule. That module enables
 * WebRTC's own echo cancellation, gain control and noise suppression, logs platform echo-canceler
 * support, and passes each captured microphone buffer to the players held by AddxPlayerManager.
 */
package com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer

import android.media.MediaRecorder
import com.belvovia.common.utils.LogUtils
import com.ai.addxbase.A4xContext
import com.ai.addxvideo.addxvideoplay.addxplayer.AddxPlayerManager
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.PeerConnectionFactory
import org.webrtc.audio.AudioDeviceModule
import org.webrtc.audio.JavaAudioDeviceModule
import org.webrtc.voiceengine.WebRtcAudioEffects
import org.webrtc.voiceengine.WebRtcAudioUtils

/**
 * The private constructor means instances come only from instance.
 */
class PeerConnectionFactoryProxy private constructor() {
    /**
     * Built on first read; reading peerConnectionFactory forces this first, since the codec
     * factories need its context.
     */
    val eglBase by lazy { EglBase.create() }
    /**
     * The first read runs global WebRTC initialization and builds the audio module; later reads
     * return the same factory.
     */
    val peerConnectionFactory by lazy {
        createPeerConnectionFactory(eglBase.eglBaseContext)
    }

    companion object {
        /**
         * Volatile makes a thread that sees a non-null value also see the fully constructed
         * object, which the double-checked locking below relies on.
         */
        @Volatile
        private var sManager: PeerConnectionFactoryProxy? = null

        /**
         * Declared nullable, but the getter assigns before returning, so callers receive an
         * instance.
         */
        val instance: PeerConnectionFactoryProxy?
            get() {
                // The outer check skips the lock once set; the inner check stops a second
                // construction when two threads both pass the outer check.
                if (sManager == null) {
                    synchronized(PeerConnectionFactoryProxy::class.java) {
                        if (sManager == null) {
                            sManager = PeerConnectionFactoryProxy()
                        }
                    }
                }
                return sManager
            }
    }
    var webRtcMicListener: WebRtcMicListener? = null

    /**
     * Each call builds a new module; createPeerConnectionFactory calls it once per factory.
     */
    fun initAudioModule(): AudioDeviceModule {
        // These flags are set before the module is built so they are in place when audio starts.
        WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(true)
        WebRtcAudioUtils.setWebRtcBasedAutomaticGainControl(true)
        WebRtcAudioUtils.setWebRtcBasedNoiseSuppressor(true)
        // Diagnostic logging only; nothing here depends on these results.
        LogUtils.e("AudioDeviceModule",
            "isAcousticEchoCancelerSupported---.WebRtcAudioEffects.useWebRtcBasedAcousticEchoCanceler---webrtc---${WebRtcAudioUtils.useWebRtcBasedAcousticEchoCanceler()}")
        LogUtils.e("AudioDeviceModule",
            "isAcousticEchoCancelerSupported---WebRtcAudioEffects.isAcousticEchoCancelerBlacklisted---system---${WebRtcAudioEffects.isAcousticEchoCancelerBlacklisted()}")
        LogUtils.e("AudioDeviceModule",
            "isAcousticEchoCancelerSupported----WebRtcAudioEffects.isAcousticEchoCancelerSupported---system---${WebRtcAudioEffects.isAcousticEchoCancelerSupported()}")
        LogUtils.e("AudioDeviceModule",
            "isAcousticEchoCancelerSupported---.WebRtcAudioEffects.canUseAcousticEchoCanceler---system---${WebRtcAudioEffects.canUseAcousticEchoCanceler()}")

        // Uses the application context held by A4xContext.
        return JavaAudioDeviceModule.builder(A4xContext.getInstance().getmContext())
                    .setAudioTrackErrorCallback(object:  JavaAudioDeviceModule.AudioTrackErrorCallback{
                        override fun onWebRtcAudioTrackInitError(errorMessage: String?) {
                            LogUtils.e("AudioTrackErrorCallbackXXXX","onWebRtcAudioRecordStartError")
                        }

                        override fun onWebRtcAudioTrackStartError(
                            errorCode: JavaAudioDeviceModule.AudioTrackStartErrorCode?,
                            errorMessage: String?
                        ) {
                            LogUtils.e("AudioTrackErrorCallbackXXXX","onWebRtcAudioRecordStartError")
                        }

                        override fun onWebRtcAudioTrackError(errorMessage: String?) {
                            LogUtils.e("AudioTrackErrorCallbackXXXX","onWebRtcAudioRecordStartError")
                        }

                    })
                    .setAudioRecordErrorCallback(object : JavaAudioDeviceModule.AudioRecordErrorCallback {
                        // Record errors are only logged with message and code; no retry or
                        // recovery happens here.
                        override fun onWebRtcAudioRecordInitError(errorMessage: String?) {
                            LogUtils.e("AudioRecordErrorCallbackXXXX","onWebRtcAudioRecordInitError:$errorMessage")
                        }

                        override fun onWebRtcAudioRecordStartError(
                            errorCode: JavaAudioDeviceModule.AudioRecordStartErrorCode?,
                            errorMessage: String?
                        ) {
                            LogUtils.e("AudioRecordErrorCallbackXXXX","onWebRtcAudioRecordStartError:$errorMessage:$errorCode")
                        }

                        override fun onWebRtcAudioRecordError(errorMessage: String?) {
                            LogUtils.e("AudioRecordErrorCallbackXXXX", "onWebRtcAudioRecordError:$errorMessage")
                        }

                    })
                    // Hands each recorded mic frame to every active player
                    .setSamplesReadyCallback { samples ->
                        AddxPlayerManager.getInstance().allPlayer?.apply {
                            // A null player list is skipped by the safe call and an empty one by
                            // this check; only the raw bytes are passed, not the sample rate or
                            // channel count.
                            if (isNotEmpty()) {
                                forEach {
                                    it.onMicFrame(samples.data)
                                }
                            }
                        }
                    }
                    .setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION)
                    .createAudioDeviceModule()
    }


    /**
     * Order matters: initialize must run before the builder creates a factory.
     */
    private fun createPeerConnectionFactory(eglBaseContext: EglBase.Context?): PeerConnectionFactory {

        PeerConnectionFactory.initialize(
            PeerConnectionFactory.InitializationOptions.builder(A4xContext.getInstance().getmContext())
                .createInitializationOptions()
        )

        // Default options, with no network or encryption settings changed.
        val options = PeerConnectionFactory.Options()

        // The two flags enable the Intel VP8 encoder and H.264 High Profile, alongside hardware
        // encoding on the shared EGL context.
        val encoderFactory = DefaultVideoEncoderFactory(
            eglBaseContext, true, true
        )
        // Decoding uses the same EGL context, so decoded frames stay on the shared context.
        val decoderFactory = DefaultVideoDecoderFactory(eglBaseContext)

        var peerConnectionFactory = PeerConnectionFactory.builder()
            .setVideoEncoderFactory(encoderFactory)
            .setVideoDecoderFactory(decoderFactory)
            .setOptions(options)
            .setAudioDeviceModule(initAudioModule())
            .createPeerConnectionFactory()
        return peerConnectionFactory

    }

}
