package com.ralvalor.sdk.samplingsynth;

import android.support.annotation.IntDef;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.ralvalor.sdk.samplingsynth.configparser.model.SynthesizerSpec;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Class used to provide the sound synthesis logic by using sample PCM file.
 */
public class SamplingSynthManager {

    /**
     * Public value meant for maxFramesPerCycle. Nothing here checks the constructor argument
     * against it.
     */
    public static final int MAX_FRAMES_PER_CYCLE = 4096;

    /** Note on, value is {@value} */
    public static final int MIDI_MESSAGE_NOTE_ON = 1;
    /** Note off, value is {@value} */
    public static final int MIDI_MESSAGE_NOTE_OFF = 2;
    /**  All notes off, value is {@value} */
    public static final int MIDI_MESSAGE_ALL_NOTES_OFF = 3;
    /** Pedal on, value is {@value} */
    public static final int MIDI_MESSAGE_PEDAL_ON = 4;
    /** Pedal off, value is {@value} */
    public static final int MIDI_MESSAGE_PEDAL_OFF = 5;

    /**
     * Source retention makes this a lint-only check. At runtime any int reaches the native code.
     */
    @IntDef({
            MIDI_MESSAGE_NOTE_ON,
            MIDI_MESSAGE_NOTE_OFF,
            MIDI_MESSAGE_ALL_NOTES_OFF,
            MIDI_MESSAGE_PEDAL_ON,
            MIDI_MESSAGE_PEDAL_OFF
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface MidiMessage {
    }

    /** The native Synth pointer */
    @Keep
    private final long nativePointer;

    /**
     * Construct a sampling synth manager.
     *
     * @param numTracks          The number of tracks
     * @param numSamplingSources The number of sampling sources
     * @param numNotePlayers     The number of note players
     * @param samplingRate       The sample rate in Hz, e.g. 44100 Hz
     * @param maxFramesPerCycle  The max number of frames to be rendered per audio callback
     */
    public SamplingSynthManager(int numTracks,
                                int numSamplingSources,
                                int numNotePlayers,
                                int samplingRate,
                                int maxFramesPerCycle) {
        // The native side allocates the synth and returns its handle. Every other call passes this
        // handle, and destroy() must be called once to free it.
        this.nativePointer = init(numTracks, numSamplingSources, numNotePlayers, samplingRate, maxFramesPerCycle);
    }

    /**
     * Used to free the allocated memory.
     * <br/>
     * Note : The synth should not be used after this call. A new instantiation
     * is required.
     */
    public void destroy() {
        destroy(this.nativePointer);
    }

    /**
     * Load a {@link SynthesizerSpec} to prepare the synth.
     *
     * @param synthesizerSpec The synthesizer specs.
     */
    public void load(@NonNull SynthesizerSpec synthesizerSpec) {
        load(this.nativePointer, synthesizerSpec);
    }

    /**
     * Used to set the number of available tracks.
     *
     * @param numberOfTracks The number of tracks
     */
    public void setNumberOfTracks(int numberOfTracks) {
        setNumberOfTracks(this.nativePointer, numberOfTracks);
    }

    /**
     * Receive a MIDI message.
     * Typically when an user press on a piano key.
     *
     * @param message  The MIDI message. @see MidiMessage
     * @param track    The track. From 0 to numberOfTracks - 1
     * @param midiNote The MIDI description of the note
     * @param velocity The velocity in the range 0 to 127
     */
    public void receiveMidiMessage(@MidiMessage int message, int track, int midiNote, int velocity) {
        // Unlike the other native calls, the handle is passed last here.
        receiveMidiMessage(message, track, midiNote, velocity, this.nativePointer);
    }

    /** @return The native pointer of the instantiated CPP class. */
    public long getNativePointer() {
        // The handle is only valid between construction and destroy(). The field keeps its value
        // after destroy().
        return this.nativePointer;
    }

    // --------------------------------------------------------------------------------------------
    // Private
    // --------------------------------------------------------------------------------------------
    private native long init(int numTracks,
                             int numSamplingSources,
                             int numNotePlayers,
                             int samplingRate,
                             int maxFramesPerCycle);

    private native void destroy(long nativePointer);

    private native void load(long nativePointer, SynthesizerSpec synthesizerSpec);

    private native void setNumberOfTracks(long nativePointer, int numberOfTracks);

    /**
     * The parameter order, with the pointer last, must match the native signature.
     */
    private native void receiveMidiMessage(@MidiMessage int message, int track, int midiNote, int velocity, long nativePointer);
}
