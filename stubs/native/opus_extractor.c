/*
 * Stand-in for libopus-extractor.so, which is not to be had: it decodes Ogg Opus files for real
 * through libopusfile, each to raw interleaved 16-bit PCM at 48 kHz with the file's own channel
 * count (the .mwma format that the audio engine reads).
 */
#include <jni.h>
#include <opusfile.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define PCM_BUFFER_SAMPLES (120 * 48 * 8) /* the longest Opus packet, for 8 channels */
#define ERROR_WRITE (-1)

typedef struct {
    JavaVM *vm;
    jobject callback;
    jmethodID onExtractionFailed;
    jmethodID onExtractionCompleted;
    jmethodID onAllExtractionFinished;
    pthread_t thread;
    int threadStarted;
    int nbFiles;
    char **inputs;
    char **outputs;
} Extractor;

/* Decodes one file; 0, or a negative error code. A failed output is left empty. */
static int decode_file(const char *input, const char *output) {
    int error = 0;
    OggOpusFile *opusFile = op_open_file(input, &error);
    if (opusFile == NULL) {
        return error;
    }
    FILE *out = fopen(output, "wb");
    if (out == NULL) {
        op_free(opusFile);
        return ERROR_WRITE;
    }
    opus_int16 *pcm = malloc(PCM_BUFFER_SAMPLES * sizeof(opus_int16));
    int result = 0;
    for (;;) {
        int link;
        int samples = op_read(opusFile, pcm, PCM_BUFFER_SAMPLES, &link);
        if (samples <= 0) {
            result = samples;
            break;
        }
        size_t values = (size_t) samples * op_channel_count(opusFile, link);
        if (fwrite(pcm, sizeof(opus_int16), values, out) != values) {
            result = ERROR_WRITE;
            break;
        }
    }
    free(pcm);
    op_free(opusFile);
    if (fclose(out) != 0 && result == 0) {
        result = ERROR_WRITE;
    }
    if (result != 0) {
        truncate(output, 0);
    }
    return result;
}

static char **copy_strings(JNIEnv *env, jobjectArray array, int count) {
    char **strings = calloc(count, sizeof(char *));
    for (int i = 0; i < count; i++) {
        jstring jstr = (*env)->GetObjectArrayElement(env, array, i);
        const char *chars = (*env)->GetStringUTFChars(env, jstr, NULL);
        strings[i] = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, jstr, chars);
        (*env)->DeleteLocalRef(env, jstr);
    }
    return strings;
}

static void free_strings(char **strings, int count) {
    for (int i = 0; i < count; i++) {
        free(strings[i]);
    }
    free(strings);
}

/* Waits for the asynchronous extraction, if any, and frees its file lists. */
static void join_extraction(Extractor *extractor) {
    if (extractor->threadStarted) {
        pthread_join(extractor->thread, NULL);
        extractor->threadStarted = 0;
        free_strings(extractor->inputs, extractor->nbFiles);
        free_strings(extractor->outputs, extractor->nbFiles);
    }
}

static void *extract_async(void *argument) {
    Extractor *extractor = argument;
    JNIEnv *env;
    (*extractor->vm)->AttachCurrentThread(extractor->vm, (void **) &env, NULL);
    int left = extractor->nbFiles;
    for (int i = 0; i < extractor->nbFiles; i++) {
        int result = decode_file(extractor->inputs[i], extractor->outputs[i]);
        left--;
        if (result == 0) {
            (*env)->CallVoidMethod(env, extractor->callback, extractor->onExtractionCompleted,
                                   i, left, extractor->nbFiles);
        } else {
            (*env)->CallVoidMethod(env, extractor->callback, extractor->onExtractionFailed,
                                   i, result);
        }
    }
    (*env)->CallVoidMethod(env, extractor->callback, extractor->onAllExtractionFinished);
    (*extractor->vm)->DetachCurrentThread(extractor->vm);
    return NULL;
}

JNIEXPORT jlong JNICALL
Java_com_ralvalor_android_sdk_opusextractor_NativeOpusExtractorManager_nativeInit(
        JNIEnv *env, jobject thiz, jobject callback) {
    Extractor *extractor = calloc(1, sizeof(Extractor));
    jclass callbackClass = (*env)->GetObjectClass(env, callback);
    (*env)->GetJavaVM(env, &extractor->vm);
    extractor->callback = (*env)->NewGlobalRef(env, callback);
    extractor->onExtractionFailed =
            (*env)->GetMethodID(env, callbackClass, "onExtractionFailed", "(II)V");
    extractor->onExtractionCompleted =
            (*env)->GetMethodID(env, callbackClass, "onExtractionCompleted", "(III)V");
    extractor->onAllExtractionFinished =
            (*env)->GetMethodID(env, callbackClass, "onAllExtractionFinished", "()V");
    return (jlong) (intptr_t) extractor;
}

JNIEXPORT void JNICALL
Java_com_ralvalor_android_sdk_opusextractor_NativeOpusExtractorManager_nativeDestroy(
        JNIEnv *env, jobject thiz, jlong pointer) {
    Extractor *extractor = (Extractor *) (intptr_t) pointer;
    join_extraction(extractor);
    (*env)->DeleteGlobalRef(env, extractor->callback);
    free(extractor);
}

JNIEXPORT jint JNICALL
Java_com_ralvalor_android_sdk_opusextractor_NativeOpusExtractorManager_nativeExtractSyncFile(
        JNIEnv *env, jobject thiz, jlong pointer, jobjectArray inputs, jobjectArray outputs) {
    int count = (*env)->GetArrayLength(env, inputs);
    char **inputPaths = copy_strings(env, inputs, count);
    char **outputPaths = copy_strings(env, outputs, count);
    int firstFailure = 0;
    for (int i = 0; i < count; i++) {
        int result = decode_file(inputPaths[i], outputPaths[i]);
        if (result != 0 && firstFailure == 0) {
            firstFailure = result;
        }
    }
    free_strings(inputPaths, count);
    free_strings(outputPaths, count);
    return firstFailure;
}

JNIEXPORT jint JNICALL
Java_com_ralvalor_android_sdk_opusextractor_NativeOpusExtractorManager_nativeExtractAsyncFile(
        JNIEnv *env, jobject thiz, jlong pointer, jobjectArray inputs, jobjectArray outputs) {
    Extractor *extractor = (Extractor *) (intptr_t) pointer;
    join_extraction(extractor);
    extractor->nbFiles = (*env)->GetArrayLength(env, inputs);
    extractor->inputs = copy_strings(env, inputs, extractor->nbFiles);
    extractor->outputs = copy_strings(env, outputs, extractor->nbFiles);
    pthread_create(&extractor->thread, NULL, extract_async, extractor);
    extractor->threadStarted = 1;
    return 0;
}
