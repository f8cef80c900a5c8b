/*
 * Stand-in for the native library a4xAI (liba4xAI.so), the light-adjustment ("MagicPix") engine
 * that com.a4x.ai.nativeinterface.VisionAlgorithmNativeInterface loads and that no package serves.
 * It has no model: it brightens the pixels it is handed with a fixed tone curve
 * (out = in + in * (255 - in) / 255: black and white stay, the dark and middle tones rise), on the
 * Y plane of YUV_I420 frames (U and V are copied) and on every byte of RGB ones, and answers
 * through the callbacks. pom.xml builds it with gcc and the JDK's JNI headers into
 * target/native/liba4xAI.so.
 */
#include <jni.h>
#include <string.h>
#include <stdlib.h>
#include <time.h>

/* com.a4x.ai.common.AlgoImageFormat values */
#define FORMAT_YUV_I420 0
#define FORMAT_RGB 1

/* > 0: a new, brightened frame; 0: the frame is unchanged; < 0: failed */
#define STATUS_ADJUSTED 1
#define STATUS_UNCHANGED 0
#define ERROR_NOT_STARTED (-1)
#define ERROR_BAD_INPUT (-2)
#define ERROR_UNSUPPORTED_FORMAT (-3)
#define ERROR_NO_MEMORY (-4)

#define PERFORMANCE_WIDTH 1280
#define PERFORMANCE_HEIGHT 720
#define PERFORMANCE_ROUNDS 20

static unsigned char curve[256];
static volatile int stream_started;
static volatile int image_started;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    for (int i = 0; i < 256; i++) {
        curve[i] = (unsigned char) (i + i * (255 - i) / 255);
    }
    return JNI_VERSION_1_6;
}

/* Bytes of one width x height frame in the format, or -1 for a format this library lacks. */
static jlong frame_size(jint format, jint width, jint height) {
    if (format == FORMAT_RGB) {
        return (jlong) width * height * 3;
    }
    if (format == FORMAT_YUV_I420) {
        return (jlong) width * height + 2 * (jlong) ((width + 1) / 2) * ((height + 1) / 2);
    }
    return -1;
}

/* Brightens count bytes of src into dst; returns how many of them changed. */
static long brighten(const unsigned char *src, unsigned char *dst, long count) {
    long changed = 0;
    for (long i = 0; i < count; i++) {
        dst[i] = curve[src[i]];
        changed += dst[i] != src[i];
    }
    return changed;
}

/* Brightens a whole frame of the format from src into dst; returns how many bytes changed. */
static long adjust_frame(jint format, const unsigned char *src, unsigned char *dst, jint width, jint height) {
    jlong size = frame_size(format, width, height);
    jlong lit = format == FORMAT_RGB ? size : (jlong) width * height;
    long changed = brighten(src, dst, (long) lit);
    memcpy(dst + lit, src + lit, (size_t) (size - lit));
    return changed;
}

/*
 * One frame: *result gets a new Java array with the brightened frame and the status is returned,
 * or *result stays NULL and a negative code is returned.
 */
static jint process(JNIEnv *env, jbyteArray data, jint width, jint height, jint data_type, jint result_type,
                    jbyteArray *result) {
    *result = NULL;
    if (data == NULL || width <= 0 || height <= 0) {
        return ERROR_BAD_INPUT;
    }
    jlong size = frame_size(data_type, width, height);
    if (size < 0 || result_type != data_type) {
        return ERROR_UNSUPPORTED_FORMAT;
    }
    /* the input may be a larger, reused buffer; only the frame at its start is read */
    if ((*env)->GetArrayLength(env, data) < size) {
        return ERROR_BAD_INPUT;
    }
    jbyteArray out = (*env)->NewByteArray(env, (jsize) size);
    if (out == NULL) {
        (*env)->ExceptionClear(env);
        return ERROR_NO_MEMORY;
    }
    jbyte *src = (*env)->GetPrimitiveArrayCritical(env, data, NULL);
    jbyte *dst = (*env)->GetPrimitiveArrayCritical(env, out, NULL);
    long changed = adjust_frame(data_type, (unsigned char *) src, (unsigned char *) dst, width, height);
    (*env)->ReleasePrimitiveArrayCritical(env, out, dst, 0);
    (*env)->ReleasePrimitiveArrayCritical(env, data, src, JNI_ABORT);
    *result = out;
    return changed > 0 ? STATUS_ADJUSTED : STATUS_UNCHANGED;
}

/* Calls callback.name(byte[] data, int width, int height, int status); on a failure the input goes back. */
static void answer(JNIEnv *env, jobject callback, const char *name, jbyteArray input, jbyteArray result,
                   jint width, jint height, jint status) {
    if (callback == NULL) {
        return;
    }
    jclass type = (*env)->GetObjectClass(env, callback);
    jmethodID method = (*env)->GetMethodID(env, type, name, "([BIII)V");
    if (method == NULL) {
        return; /* NoSuchMethodError is pending and reaches the caller */
    }
    (*env)->CallVoidMethod(env, callback, method, result != NULL ? result : input, width, height, status);
}

JNIEXPORT jint JNICALL
Java_com_a4x_ai_nativeinterface_VisionAlgorithmNativeInterface_startLightAdjustmentForStream(
        JNIEnv *env, jclass clazz, jobject asset_manager) {
    /* no model to read from the assets */
    stream_started = 1;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_a4x_ai_nativeinterface_VisionAlgorithmNativeInterface_startLightAdjustmentForImage(
        JNIEnv *env, jclass clazz, jobject asset_manager) {
    image_started = 1;
    return 0;
}

/* Times the stream adjustment on a 1280x720 I420 frame; the callback gets the status and the
 * average microseconds a frame. */
JNIEXPORT jint JNICALL
Java_com_a4x_ai_nativeinterface_VisionAlgorithmNativeInterface_testMagicPixPerformance(
        JNIEnv *env, jclass clazz, jobject asset_manager, jobject callback) {
    jlong size = frame_size(FORMAT_YUV_I420, PERFORMANCE_WIDTH, PERFORMANCE_HEIGHT);
    unsigned char *src = malloc((size_t) size);
    unsigned char *dst = malloc((size_t) size);
    jint status = 0;
    jlong average_us = 0;
    if (src == NULL || dst == NULL) {
        status = ERROR_NO_MEMORY;
    } else {
        for (jlong i = 0; i < size; i++) {
            src[i] = (unsigned char) (i % 256);
        }
        struct timespec start, end;
        clock_gettime(CLOCK_MONOTONIC, &start);
        for (int round = 0; round < PERFORMANCE_ROUNDS; round++) {
            adjust_frame(FORMAT_YUV_I420, src, dst, PERFORMANCE_WIDTH, PERFORMANCE_HEIGHT);
        }
        clock_gettime(CLOCK_MONOTONIC, &end);
        jlong elapsed_us = (jlong) (end.tv_sec - start.tv_sec) * 1000000 + (end.tv_nsec - start.tv_nsec) / 1000;
        average_us = elapsed_us / PERFORMANCE_ROUNDS;
    }
    free(src);
    free(dst);
    if (callback != NULL) {
        jclass type = (*env)->GetObjectClass(env, callback);
        jmethodID method = (*env)->GetMethodID(env, type, "onPerformanceTestFinished", "(IJ)V");
        if (method != NULL) {
            (*env)->CallVoidMethod(env, callback, method, status, average_us);
        }
    }
    return status;
}

/* streamName names the caller's stream; this library keeps no state per stream. */
JNIEXPORT jint JNICALL
Java_com_a4x_ai_nativeinterface_VisionAlgorithmNativeInterface_processStreamLightness(
        JNIEnv *env, jclass clazz, jbyteArray data, jint width, jint height, jobject callback,
        jstring stream_name, jint data_type, jint result_type) {
    jbyteArray result = NULL;
    jint status = stream_started ? process(env, data, width, height, data_type, result_type, &result)
                                 : ERROR_NOT_STARTED;
    answer(env, callback, "onVideoStreamProcessed", data, result, width, height, status);
    return status;
}

JNIEXPORT jint JNICALL
Java_com_a4x_ai_nativeinterface_VisionAlgorithmNativeInterface_processImgLightness(
        JNIEnv *env, jclass clazz, jbyteArray data, jint width, jint height, jobject callback,
        jint data_type, jint result_type) {
    jbyteArray result = NULL;
    jint status = image_started ? process(env, data, width, height, data_type, result_type, &result)
                                : ERROR_NOT_STARTED;
    answer(env, callback, "onImageProcessed", data, result, width, height, status);
    return status;
}
