/*
 * Builds and runs a native audio engine from optional units: a sampler, a sampling synth and a
 * multi-player, each created only when its config is given. The constructor reads the device
 * sample rate and buffer size from DeviceFeature, creates the requested units, hands the sampler
 * and synth to an AudioLoop that starts at once, then registers an ActivityLifecycleManager. When
 * no activity stays visible, the loop stops and playing music players are paused; when an activity
 * shows again, the loop restarts and only those players resume. destroy tears everything down.
 */
package com.ralvalor.sdk.audioengine.musicgaming;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class AudioEngine {

    static {
        System.loadLibrary("music-gaming-audio-engine");
    }

    /**
     * Upper bound on frames per processing cycle given to the sampler and synth, separate from the
     * device buffer size that the loop uses.
     */
    private static final int MAX_FRAMES_PER_CYCLE = 4096;

    @Nullable
    private final SamplerUnit samplerUnit;
    @Nullable
    private final MultiPlayerUnit multiPlayerUnit;
    @Nullable
    private final SamplingSynthUnit samplingSynthUnit;
    private final AudioLoop audioLoop;
    private final ActivityLifecycleManager activityLifecycleManager;

    /**
     * Source-only annotation limiting int arguments to the two mode constants below, 0 for
     * exclusive and 1 for shared.
     */
    @IntDef({AUDIO_MODE_EXCLUSIVE, AUDIO_MODE_SHARED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AudioSharedMode {}

    public static final int AUDIO_MODE_EXCLUSIVE = 0;
    public static final int AUDIO_MODE_SHARED = 1;

    public AudioEngine(Context context,
                       AudioEngineConfig audioEngineConfig,
                       @Nullable SamplerConfig samplerConfig,
                       @Nullable SamplingSynthConfig samplingSynthConfig,
                       @Nullable MultiPlayerConfig multiPlayerConfig) {
        Context appContext = context.getApplicationContext();
        DeviceFeature deviceFeature = DeviceFeature.init(appContext);
        int sampleRate = deviceFeature.getFrameRate();
        int framesPerBuffer = deviceFeature.getFramesPerBuffer();

        // The listener reads audioLoop and multiPlayerUnit, which are still unassigned here; this
        // works because lifecycle callbacks cannot arrive until register() at the end of the
        // constructor.
        ActivityLifecycleManager.ActivityLifecycleCallbacksListener activityLifecycleCallback = createActivityLifecycleCallbacksListener();
        activityLifecycleManager = new ActivityLifecycleManager(appContext, activityLifecycleCallback);

        if (samplerConfig != null) {
            samplerUnit = createSamplerUnit(samplerConfig, appContext, sampleRate, MAX_FRAMES_PER_CYCLE);
        } else {
            samplerUnit = null;
        }

        if (samplingSynthConfig != null) {
            samplingSynthUnit = createSamplingSynthUnit(samplingSynthConfig, appContext, sampleRate, MAX_FRAMES_PER_CYCLE);
        } else {
            samplingSynthUnit = null;
        }

        if (multiPlayerConfig != null) {
            multiPlayerUnit = createMultiPlayerUnit(multiPlayerConfig, appContext);
        } else {
            multiPlayerUnit = null;
        }

        // Only the sampler and synth are given to the native loop; the multi-player unit is not
        // passed to it.
        audioLoop = new AudioLoop(sampleRate, framesPerBuffer, audioEngineConfig, samplerUnit, samplingSynthUnit);
        audioLoop.startAudioLoop();
        // Registering last means lifecycle callbacks only ever see a fully built engine whose loop
        // is already started.
        activityLifecycleManager.register();
    }

    @NonNull
    private MultiPlayerUnit createMultiPlayerUnit(@NonNull MultiPlayerConfig multiPlayerConfig, Context appContext) {
        return new MultiPlayerUnit(appContext, multiPlayerConfig.getNumberPlayers());
    }

    @NonNull
    private ActivityLifecycleManager.ActivityLifecycleCallbacksListener createActivityLifecycleCallbacksListener() {
        return new ActivityLifecycleManager.ActivityLifecycleCallbacksListener() {
            // Indexes of players this listener paused, kept so that a later visible notice resumes
            // only those and not players the app had paused itself.
            List<Integer> playerThatWerePlaying = new ArrayList<>();
            @Override
            public void onActivityVisible() {
                audioLoop.startAudioLoop();

                if (multiPlayerUnit != null) {
                    // Example: with three players where 0 and 2 were playing when the app was
                    // hidden, the list is [0, 2], so playMusic(0) then playMusic(2) run and the
                    // list is emptied for the next cycle.
                    for (int i = 0; i < playerThatWerePlaying.size(); i++) {
                        Integer playerIndex = playerThatWerePlaying.get(i);
                        multiPlayerUnit.playMusic(playerIndex);
                    }
                    playerThatWerePlaying.clear();
                }
            }

            @Override
            public void onNoActivityVisible() {
                audioLoop.stopAudioLoop();

                if (multiPlayerUnit != null) {
                    // Each player is checked by index from 0 to count - 1; a player found playing
                    // is paused and its index recorded.
                    int numberOfPlayers = multiPlayerUnit.getNumberOfPlayers();
                    for (int i = 0 ; i < numberOfPlayers; i++) {
                        if (multiPlayerUnit.isPlaying(i)) {
                            multiPlayerUnit.pauseMusic(i);
                            playerThatWerePlaying.add(i);
                        }
                    }
                }
            }
        };
    }

    @NonNull
    private SamplerUnit createSamplerUnit(@NonNull SamplerConfig samplerConfig, Context appContext, int sampleRate, int maxFramesPerSlice) {
        return new SamplerUnit(appContext, sampleRate, samplerConfig.getNbSamplePlayer(), maxFramesPerSlice, samplerConfig.getNbChannelsInput());
    }

    @NonNull
    private SamplingSynthUnit createSamplingSynthUnit(@NonNull SamplingSynthConfig samplingSynthConfig, Context appContext, int sampleRate, int maxFramesPerCycle) {
        return new SamplingSynthUnit(appContext, samplingSynthConfig.getNumberTracks(), 88, samplingSynthConfig.getMaxNumberSimultaneousNotes(), sampleRate, maxFramesPerCycle);
    }

    /**
     * Each getter throws when its config was null at construction, so callers get an error instead
     * of a null unit.
     */
    @NonNull
    public SamplerUnit getSamplerUnit() {
        if (samplerUnit == null) throw new IllegalStateException("No sampler units were configured for this AudioEngine");
        return samplerUnit;
    }

    @NonNull
    public MultiPlayerUnit getMultiPlayerUnit() {
        if (multiPlayerUnit == null) throw new IllegalStateException("No multi-player units were configured for this AudioEngine");
        return multiPlayerUnit;
    }

    @NonNull
    public SamplingSynthUnit getSamplingSynthUnit() {
        if (samplingSynthUnit == null) throw new IllegalStateException("No sampling synth units were configured for this AudioEngine");
        return samplingSynthUnit;
    }

    public void destroy()
    {
        // Unregistering first stops lifecycle notices, including a pending hidden one, from
        // touching the loop or players during teardown; the loop, which was handed the units'
        // native pointers, is destroyed before the units.
        activityLifecycleManager.unregister();
        audioLoop.destroy();
        if (samplerUnit != null) {
            samplerUnit.destroy();
        }
        if (multiPlayerUnit != null) {
            multiPlayerUnit.destroy();
        }
        if (samplingSynthUnit != null) {
            samplingSynthUnit.destroy();
        }
    }
}
