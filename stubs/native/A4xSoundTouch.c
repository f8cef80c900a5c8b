/*
 * Stand-in for the native library A4xSoundTouch (libA4xSoundTouch.so) that
 * com.a4x.player.internal.A4xSoundTouch loads: the talk-back voice changer. It hands the work on to
 * Debian's SoundTouch (libsoundtouch-dev, its C interface SoundTouchDLL.h): one SoundTouch
 * instance per handle, fed and read as 16-bit PCM from direct ByteBuffers. Only the members the app
 * calls are here (new/delete, the audio format, the pitch in semitones, process and receive).
 * pom.xml builds it with gcc and the JDK's JNI headers, linked to libSoundTouchDll, into
 * target/native/libA4xSoundTouch.so.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <SoundTouchDLL.h>

/* One voice changer: the SoundTouch instance and the channels of the audio it is handed. */
typedef struct {
    HANDLE touch;
    int channels;
} Changer;

JNIEXPORT jlong JNICALL Java_com_a4x_player_internal_A4xSoundTouch_newInstance(JNIEnv *env, jclass cls) {
    Changer *changer = calloc(1, sizeof(Changer));
    if (changer == NULL) {
        return 0;
    }
    changer->touch = soundtouch_createInstance();
    changer->channels = 1;
    return (jlong) (intptr_t) changer;
}

JNIEXPORT void JNICALL Java_com_a4x_player_internal_A4xSoundTouch_deleteInstance(JNIEnv *env, jobject self, jlong handle) {
    Changer *changer = (Changer *) (intptr_t) handle;
    if (changer != NULL) {
        soundtouch_destroyInstance(changer->touch);
        free(changer);
    }
}

/* The audio handed in: its sample rate and channels; only 16-bit PCM is taken. */
JNIEXPORT void JNICALL Java_com_a4x_player_internal_A4xSoundTouch_setAudioInfo(JNIEnv *env, jobject self, jlong handle,
                                                                             jint rate, jint channel, jint bit, jstring encode) {
    Changer *changer = (Changer *) (intptr_t) handle;
    if (changer == NULL || channel <= 0 || rate <= 0) {
        return;
    }
    changer->channels = channel;
    soundtouch_setSampleRate(changer->touch, (unsigned int) rate);
    soundtouch_setChannels(changer->touch, (unsigned int) channel);
}

JNIEXPORT void JNICALL Java_com_a4x_player_internal_A4xSoundTouch_setPitchSemiTones(JNIEnv *env, jobject self, jlong handle, jfloat tune) {
    Changer *changer = (Changer *) (intptr_t) handle;
    if (changer != NULL) {
        soundtouch_setPitchSemiTones(changer->touch, tune);
    }
}

/* Samples (per channel) a direct buffer holds, or -1 when it is not one. */
static jlong frames_in(JNIEnv *env, Changer *changer, jobject buffer, void **data) {
    *data = buffer == NULL ? NULL : (*env)->GetDirectBufferAddress(env, buffer);
    if (*data == NULL) {
        return -1;
    }
    return (*env)->GetDirectBufferCapacity(env, buffer) / ((jlong) sizeof(short) * changer->channels);
}

/* Takes the whole buffer (16-bit samples, nbBytesPerSample bytes each); the samples taken, or -1. */
JNIEXPORT jint JNICALL Java_com_a4x_player_internal_A4xSoundTouch_processAudioData(JNIEnv *env, jobject self, jlong handle,
                                                                                 jobject buffer, jint nbBytesPerSample) {
    Changer *changer = (Changer *) (intptr_t) handle;
    void *data;
    if (changer == NULL || nbBytesPerSample != (jint) sizeof(short)) {
        return -1;
    }
    jlong frames = frames_in(env, changer, buffer, &data);
    if (frames < 0) {
        return -1;
    }
    soundtouch_putSamples_i16(changer->touch, (const short *) data, (unsigned int) frames);
    return (jint) frames;
}

/* Writes up to maxSamples processed samples (per channel) into the buffer; how many it wrote, or -1. */
JNIEXPORT jint JNICALL Java_com_a4x_player_internal_A4xSoundTouch_getProcessedAudio(JNIEnv *env, jobject self, jlong handle,
                                                                                  jobject buffer, jint maxSamples) {
    Changer *changer = (Changer *) (intptr_t) handle;
    void *data;
    if (changer == NULL) {
        return -1;
    }
    jlong frames = frames_in(env, changer, buffer, &data);
    if (frames < 0) {
        return -1;
    }
    if (maxSamples < frames) {
        frames = maxSamples;
    }
    return (jint) soundtouch_receiveSamples_i16(changer->touch, (short *) data, (unsigned int) frames);
}
