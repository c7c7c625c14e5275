package com.ralvalor.sdk.samplingsynth.configparser.model;

import android.support.annotation.Keep;

/**
 * A sample file of the instrument and the MIDI note it was recorded at. Its fields are read by the native sampling synth.
 */
@Keep
public class Note {

    private final String filePath;
    private final int midiNote;

    public Note(String filePath, int midiNote) {
        this.filePath = filePath;
        this.midiNote = midiNote;
    }
}
