/*
 * Stand-in for libmusic-gaming-audio-engine.so, the native audio engine (renderer and audio
 * device), which is not to be had: it keeps the state of the audio loop, the sampler and the
 * sampling synth, calls back the sampler's listener and prints each change on stderr, but opens
 * no audio device and renders no sound.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define SAMPLE_RATE 48000 /* the rate the opus extractor writes */
#define MIDI_NOTES 128
#define MIDI_NOTE_ON 1
#define MIDI_NOTE_OFF 2
#define MIDI_ALL_NOTES_OFF 3
#define MIDI_PEDAL_ON 4
#define MIDI_PEDAL_OFF 5

#define HANDLE(type, pointer) ((type *) (intptr_t) (pointer))

/* ---------------------------------------------------------------------------------------------
 * Audio loop
 * ------------------------------------------------------------------------------------------- */

typedef struct {
    const char *state;
    jlong sampler;
    jlong synth;
} AudioLoop;

static void set_loop_state(AudioLoop *loop, const char *state) {
    loop->state = state;
    fprintf(stderr, "audio loop %p: %s (sampler %p, synth %p)\n", (void *) loop, state,
            (void *) (intptr_t) loop->sampler, (void *) (intptr_t) loop->synth);
}

JNIEXPORT jlong JNICALL
Java_com_ralvalor_sdk_audioengine_musicgaming_NativeAudioLoop_nativeInitAudioLoop(
        JNIEnv *env, jobject thiz, jint samplingRate, jint framesPerBurst, jint nbChannels,
        jlong samplerUnitPointer, jlong samplingSynthUnitPointer, jint sharedMode) {
    AudioLoop *loop = calloc(1, sizeof(AudioLoop));
    loop->sampler = samplerUnitPointer;
    loop->synth = samplingSynthUnitPointer;
    fprintf(stderr, "audio loop %p: created at %d Hz, %d frames, %d channels, mode %d\n",
            (void *) loop, samplingRate, framesPerBurst, nbChannels, sharedMode);
    set_loop_state(loop, "stopped");
    return (jlong) (intptr_t) loop;
}

JNIEXPORT void JNICALL
Java_com_ralvalor_sdk_audioengine_musicgaming_NativeAudioLoop_nativeStartAudioLoop(
        JNIEnv *env, jobject thiz, jlong pointer) {
    set_loop_state(HANDLE(AudioLoop, pointer), "started");
}

JNIEXPORT void JNICALL
Java_com_ralvalor_sdk_audioengine_musicgaming_NativeAudioLoop_nativePauseAudioLoop(
        JNIEnv *env, jobject thiz, jlong pointer) {
    set_loop_state(HANDLE(AudioLoop, pointer), "paused");
}

JNIEXPORT void JNICALL
Java_com_ralvalor_sdk_audioengine_musicgaming_NativeAudioLoop_nativeStopAudioLoop(
        JNIEnv *env, jobject thiz, jlong pointer) {
    set_loop_state(HANDLE(AudioLoop, pointer), "stopped");
}

JNIEXPORT void JNICALL
Java_com_ralvalor_sdk_audioengine_musicgaming_NativeAudioLoop_nativeDestroy(
        JNIEnv *env, jobject thiz, jlong pointer) {
    fprintf(stderr, "audio loop %p: destroyed\n", (void *) (intptr_t) pointer);
    free(HANDLE(AudioLoop, pointer));
}

/* ---------------------------------------------------------------------------------------------
 * Sampler
 * ------------------------------------------------------------------------------------------- */

typedef struct {
    jobject listener;
    jmethodID onSampleStarted;
    jmethodID onSampleStopped;
    int nbSamples;
    jint *ids;
    long *frames;
} Sampler;

/* Index of a loaded sample id, or -1. */
static int find_sample(const Sampler *sampler, jint id) {
    for (int i = 0; i < sampler->nbSamples; i++) {
        if (sampler->ids[i] == id) {
            return i;
        }
    }
    return -1;
}

JNIEXPORT jlong JNICALL
Java_com_ralvalor_sdk_audioengine_musicgaming_NativeSamplerUnit_nativeInitSamplerWithListener(
        JNIEnv *env, jobject thiz, jint samplingRate, jint nbSamplePlayer, jint maxFrames,
        jobject listener) {
    Sampler *sampler = calloc(1, sizeof(Sampler));
    jclass listenerClass = (*env)->GetObjectClass(env, listener);
    sampler->listener = (*env)->NewGlobalRef(env, listener);
    sampler->onSampleStarted = (*env)->GetMethodID(env, listenerClass, "onSampleStarted", "(I)V");
    sampler->onSampleStopped = (*env)->GetMethodID(env, listenerClass, "onSampleStopped", "(I)V");
    fprintf(stderr, "sampler %p: created at %d Hz, %d players, %d frames\n", (void *) sampler,
            samplingRate, nbSamplePlayer, maxFrames);
    return (jlong) (intptr_t) sampler;
}

JNIEXPORT void JNICALL
Java_com_ralvalor_sdk_audioengine_musicgaming_NativeSamplerUnit_nativeLoadSamples(
        JNIEnv *env, jobject thiz, jlong pointer, jobjectArray filePaths, jintArray ids,
        jint nbChannelsInput) {
    Sampler *sampler = HANDLE(Sampler, pointer);
    int count = (*env)->GetArrayLength(env, filePaths);
    jint *idValues = (*env)->GetIntArrayElements(env, ids, NULL);
    free(sampler->ids);
    free(sampler->frames);
    sampler->ids = calloc(count, sizeof(jint));
    sampler->frames = calloc(count, sizeof(long));
    sampler->nbSamples = 0;
    for (int i = 0; i < count; i++) {
        jstring jpath = (*env)->GetObjectArrayElement(env, filePaths, i);
        const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
        FILE *file = fopen(path, "rb");
        if (file != NULL && fseek(file, 0, SEEK_END) == 0) {
            long frames = ftell(file) / (2L * nbChannelsInput);
            sampler->ids[sampler->nbSamples] = idValues[i];
            sampler->frames[sampler->nbSamples] = frames;
            sampler->nbSamples++;
            fprintf(stderr, "sampler %p: sample %d loaded, %ld frames from %s\n",
                    (void *) sampler, idValues[i], frames, path);
        } else {
            fprintf(stderr, "sampler %p: sample %d not loaded, can't read %s\n",
                    (void *) sampler, idValues[i], path);
        }
        if (file != NULL) {
            fclose(file);
        }
        (*env)->ReleaseStringUTFChars(env, jpath, path);
        (*env)->DeleteLocalRef(env, jpath);
    }
    (*env)->ReleaseIntArrayElements(env, ids, idValues, JNI_ABORT);
}

static void trigger_sample(JNIEnv *env, jlong pointer, jint id, int started) {
    Sampler *sampler = HANDLE(Sampler, pointer);
    if (find_sample(sampler, id) < 0) {
        return;
    }
    fprintf(stderr, "sampler %p: sample %d %s\n", (void *) sampler, id,
            started ? "started" : "stopped");
    (*env)->CallVoidMethod(env, sampler->listener,
                           started ? sampler->onSampleStarted : sampler->onSampleStopped, id);
}

JNIEXPORT void JNICALL
Java_com_ralvalor_sdk_audioengine_musicgaming_NativeSamplerUnit_nativePlaySample(
        JNIEnv *env, jobject thiz, jlong pointer, jint id) {
    trigger_sample(env, pointer, id, 1);
}

JNIEXPORT void JNICALL
Java_com_ralvalor_sdk_audioengine_musicgaming_NativeSamplerUnit_nativeStopSample(
        JNIEnv *env, jobject thiz, jlong pointer, jint id) {
    trigger_sample(env, pointer, id, 0);
}

JNIEXPORT jfloat JNICALL
Java_com_ralvalor_sdk_audioengine_musicgaming_NativeSamplerUnit_nativeGetDuration(
        JNIEnv *env, jobject thiz, jlong pointer, jint id) {
    Sampler *sampler = HANDLE(Sampler, pointer);
    int index = find_sample(sampler, id);
    return index < 0 ? 0.0f : (jfloat) sampler->frames[index] / SAMPLE_RATE;
}

JNIEXPORT void JNICALL
Java_com_ralvalor_sdk_audioengine_musicgaming_NativeSamplerUnit_nativeDestroy(
        JNIEnv *env, jobject thiz, jlong pointer) {
    Sampler *sampler = HANDLE(Sampler, pointer);
    fprintf(stderr, "sampler %p: destroyed\n", (void *) sampler);
    (*env)->DeleteGlobalRef(env, sampler->listener);
    free(sampler->ids);
    free(sampler->frames);
    free(sampler);
}

/* ---------------------------------------------------------------------------------------------
 * Sampling synth
 * ------------------------------------------------------------------------------------------- */

typedef struct {
    unsigned char on[MIDI_NOTES];        /* key held down */
    unsigned char sustained[MIDI_NOTES]; /* key released while the pedal is down */
    int pedal;
} Track;

typedef struct {
    int nbTracks;
    Track *tracks;
    int nbNotes;
    char **notePaths;
    int *noteMidi;
} Synth;

static void free_notes(Synth *synth) {
    for (int i = 0; i < synth->nbNotes; i++) {
        free(synth->notePaths[i]);
    }
    free(synth->notePaths);
    free(synth->noteMidi);
    synth->notePaths = NULL;
    synth->noteMidi = NULL;
    synth->nbNotes = 0;
}

static void set_tracks(Synth *synth, int nbTracks) {
    free(synth->tracks);
    synth->nbTracks = nbTracks > 0 ? nbTracks : 0;
    synth->tracks = calloc(synth->nbTracks > 0 ? synth->nbTracks : 1, sizeof(Track));
}

/* The loaded note file nearest to a MIDI note, or NULL when none is loaded. */
static const char *nearest_note_file(const Synth *synth, int midiNote) {
    int best = -1;
    for (int i = 0; i < synth->nbNotes; i++) {
        if (best < 0 || abs(synth->noteMidi[i] - midiNote) < abs(synth->noteMidi[best] - midiNote)) {
            best = i;
        }
    }
    return best < 0 ? NULL : synth->notePaths[best];
}

static int sounding_notes(const Track *track) {
    int count = 0;
    for (int i = 0; i < MIDI_NOTES; i++) {
        count += track->on[i] || track->sustained[i];
    }
    return count;
}

JNIEXPORT jlong JNICALL
Java_com_ralvalor_sdk_samplingsynth_SamplingSynthManager_init(
        JNIEnv *env, jobject thiz, jint numTracks, jint numSamplingSources, jint numNotePlayers,
        jint samplingRate, jint maxFramesPerCycle) {
    Synth *synth = calloc(1, sizeof(Synth));
    set_tracks(synth, numTracks);
    fprintf(stderr, "synth %p: created with %d tracks, %d sources, %d note players, %d Hz, "
            "%d frames\n", (void *) synth, numTracks, numSamplingSources, numNotePlayers,
            samplingRate, maxFramesPerCycle);
    return (jlong) (intptr_t) synth;
}

JNIEXPORT void JNICALL
Java_com_ralvalor_sdk_samplingsynth_SamplingSynthManager_destroy(
        JNIEnv *env, jobject thiz, jlong pointer) {
    Synth *synth = HANDLE(Synth, pointer);
    fprintf(stderr, "synth %p: destroyed\n", (void *) synth);
    free_notes(synth);
    free(synth->tracks);
    free(synth);
}

JNIEXPORT void JNICALL
Java_com_ralvalor_sdk_samplingsynth_SamplingSynthManager_load(
        JNIEnv *env, jobject thiz, jlong pointer, jobject spec) {
    Synth *synth = HANDLE(Synth, pointer);
    jfieldID notesField = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, spec), "notes",
            "[Lcom/ralvalor/sdk/samplingsynth/configparser/model/Note;");
    jobjectArray notes = (*env)->GetObjectField(env, spec, notesField);
    free_notes(synth);
    synth->nbNotes = (*env)->GetArrayLength(env, notes);
    synth->notePaths = calloc(synth->nbNotes, sizeof(char *));
    synth->noteMidi = calloc(synth->nbNotes, sizeof(int));
    for (int i = 0; i < synth->nbNotes; i++) {
        jobject note = (*env)->GetObjectArrayElement(env, notes, i);
        jclass noteClass = (*env)->GetObjectClass(env, note);
        jstring jpath = (*env)->GetObjectField(env, note,
                (*env)->GetFieldID(env, noteClass, "filePath", "Ljava/lang/String;"));
        const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
        synth->notePaths[i] = strdup(path);
        synth->noteMidi[i] = (*env)->GetIntField(env, note,
                (*env)->GetFieldID(env, noteClass, "midiNote", "I"));
        (*env)->ReleaseStringUTFChars(env, jpath, path);
        fprintf(stderr, "synth %p: note %d loaded from %s\n", (void *) synth,
                synth->noteMidi[i], synth->notePaths[i]);
    }
}

JNIEXPORT void JNICALL
Java_com_ralvalor_sdk_samplingsynth_SamplingSynthManager_setNumberOfTracks(
        JNIEnv *env, jobject thiz, jlong pointer, jint numberOfTracks) {
    Synth *synth = HANDLE(Synth, pointer);
    set_tracks(synth, numberOfTracks);
    fprintf(stderr, "synth %p: %d tracks\n", (void *) synth, synth->nbTracks);
}

JNIEXPORT void JNICALL
Java_com_ralvalor_sdk_samplingsynth_SamplingSynthManager_receiveMidiMessage(
        JNIEnv *env, jobject thiz, jint message, jint trackNumber, jint midiNote, jint velocity,
        jlong pointer) {
    Synth *synth = HANDLE(Synth, pointer);
    if (trackNumber < 0 || trackNumber >= synth->nbTracks
            || midiNote < 0 || midiNote >= MIDI_NOTES) {
        fprintf(stderr, "synth %p: message %d on track %d, note %d ignored\n", (void *) synth,
                message, trackNumber, midiNote);
        return;
    }
    Track *track = &synth->tracks[trackNumber];
    switch (message) {
        case MIDI_NOTE_ON: {
            const char *file = nearest_note_file(synth, midiNote);
            track->on[midiNote] = 1;
            track->sustained[midiNote] = 0;
            fprintf(stderr, "synth %p: track %d note %d on, velocity %d, sounds %s\n",
                    (void *) synth, trackNumber, midiNote, velocity, file ? file : "nothing");
            break;
        }
        case MIDI_NOTE_OFF:
            track->sustained[midiNote] = track->on[midiNote] && track->pedal;
            track->on[midiNote] = 0;
            fprintf(stderr, "synth %p: track %d note %d off\n", (void *) synth, trackNumber,
                    midiNote);
            break;
        case MIDI_ALL_NOTES_OFF:
            memset(track->on, 0, sizeof(track->on));
            memset(track->sustained, 0, sizeof(track->sustained));
            fprintf(stderr, "synth %p: track %d all notes off\n", (void *) synth, trackNumber);
            break;
        case MIDI_PEDAL_ON:
            track->pedal = 1;
            fprintf(stderr, "synth %p: track %d pedal on\n", (void *) synth, trackNumber);
            break;
        case MIDI_PEDAL_OFF:
            track->pedal = 0;
            memset(track->sustained, 0, sizeof(track->sustained));
            fprintf(stderr, "synth %p: track %d pedal off\n", (void *) synth, trackNumber);
            break;
        default:
            fprintf(stderr, "synth %p: unknown message %d\n", (void *) synth, message);
            return;
    }
    fprintf(stderr, "synth %p: track %d has %d notes sounding\n", (void *) synth, trackNumber,
            sounding_notes(track));
}
