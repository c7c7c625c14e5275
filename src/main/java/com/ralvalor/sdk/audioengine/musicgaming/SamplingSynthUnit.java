package com.ralvalor.sdk.audioengine.musicgaming;

import android.content.Context;

import com.ralvalor.sdk.samplingsynth.SamplingSynthManager;
import com.ralvalor.sdk.samplingsynth.configparser.JSONParser;
import com.ralvalor.sdk.samplingsynth.configparser.model.SynthesizerSpec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Class which will trigger instruments with minimal time of triggering.<br/>
 * They are controlled with start playing and stop playing.<br/><br/>
 *
 * It is made for fluidly triggering multiple samples of music, with a maximal access point
 * like pads on a piano keyboard, or any action leading to sound trigger.<br/><br/>
 */
public class SamplingSynthUnit {

    private final Context appContext;

    private final SamplingSynthManager samplingSynthManager;

    SamplingSynthUnit(Context applicationContext, int numberTracks, int numberSamplingSources, int numberNotePlayers, int sampleRate, int maxFramesPerCycle) {
        appContext = applicationContext;

        samplingSynthManager = new SamplingSynthManager(numberTracks, numberSamplingSources, numberNotePlayers, sampleRate, maxFramesPerCycle);
    }

    /**
     * Load an {@link InstrumentConfig}, passing its synthesizer spec to the sampling synth.
     *
     * @param instrumentConfig Instrument configuration to load.
     */
    public void load(InstrumentConfig instrumentConfig) {
        // Only the parsed spec is passed on, and nothing here extracts the note files.
        SynthesizerSpec synthesizerSpec = instrumentConfig.getSynthesizerSpec();
        samplingSynthManager.load(synthesizerSpec);
    }

    /**
     * Load a JSON instrument file from the assets and convert it into an {@link InstrumentConfig}.
     */
    public InstrumentConfig createInternalInstrument(String instrumentFilePath) {
        String jsonInstrument = JSONParser.loadJSONFromAssets(appContext.getAssets(), instrumentFilePath);
        return createInstrument(jsonInstrument, true);
    }

    /**
     * Load a JSON instrument file from the disk and convert it into an {@link InstrumentConfig}.
     */
    public InstrumentConfig createExternalInstrument(String instrumentPath) {
        String jsonInstrument = JSONParser.loadJSONFromDisk(instrumentPath);
        return createInstrument(jsonInstrument, false);
    }

    /**
     * Start note for a specific instrument, corresponding to a MIDI note number, with a velocity.<br/>
     * This may be reversed later by {@link #stopNote(int, int)}.
     * @param trackNumber Track number for labelling the playing track, the track is retrieved when you stop the note.
     * @param midiNote MIDI number of the note to be played.
     * @param velocity Integer value corresponding to the velocity of the note.<br/>
     *                 Cannot exceed 127 (MIDI standard)
     */
    public void playNote(int trackNumber, int midiNote, int velocity) {
        samplingSynthManager.receiveMidiMessage(SamplingSynthManager.MIDI_MESSAGE_NOTE_ON, trackNumber, midiNote, velocity);
    }

    /**
     * Stop note for a specific instrument, where the MIDI note number, and the velocity is not taken into account.<br/>
     * @param trackNumber Track number for retrieving the track to stop its playing note
     * @param midiNumber MIDI number of the note to be stopped
     */
    public void stopNote(int trackNumber, int midiNumber) {
        samplingSynthManager.receiveMidiMessage(SamplingSynthManager.MIDI_MESSAGE_NOTE_OFF, trackNumber, midiNumber, 0);
    }

    /**
     * Set a status of a pedal of an instrument.
     * @param trackNumber Track number to identify the pedaled track
     * @param activate Value to be applied as the pedal state
     */
    public void setPedalStatus(int trackNumber, boolean activate) {
        int messageType = activate ? SamplingSynthManager.MIDI_MESSAGE_PEDAL_ON : SamplingSynthManager.MIDI_MESSAGE_PEDAL_OFF;
        samplingSynthManager.receiveMidiMessage(messageType, trackNumber, 0, 0);
    }

    public void stopAllNotes(int trackNumber) {
        samplingSynthManager.receiveMidiMessage(SamplingSynthManager.MIDI_MESSAGE_ALL_NOTES_OFF, trackNumber, 0, 0);
    }

    /**
     * Setter on the effective number of tracks used.
     * @param number Number of tracks currently used in the instrument file.
     */
    public void setNumberOfTracks(int number) {
        samplingSynthManager.setNumberOfTracks(number);
    }

    public long getNativePointer() {
        return samplingSynthManager.getNativePointer();
    }

    /*package internal*/
    void destroy() {
        samplingSynthManager.destroy();
    }

    /**
     * The parser calls the converter for each note path. Each call records the source path in call
     * order and returns the target under the SamplingSynth group, creating an empty placeholder
     * when missing.
     */
    private InstrumentConfig createInstrument(String jsonInstrument, boolean isInternal) {
        final List<String> originalNoteFilePaths = new ArrayList<>();
        JSONParser jsonParser = new JSONParser(jsonInstrument, new JSONParser.PathConverter() {
            @Override
            public String convertSourcePathToDiskPath(String path) {
                try {
                    originalNoteFilePaths.add(path);
                    return FileUtils.convertSourcePathToTargetPath(appContext, FileGroup.SamplingSynth, path);
                } catch (IOException e) {
                    // The overridden method declares no checked exceptions, so IOException is
                    // rethrown wrapped in a RuntimeException.
                    throw new RuntimeException(e);
                }
            }
        });

        SynthesizerSpec spec = jsonParser.parseToSynthesizerSpec();
        // The spec refers to target paths, while the config keeps the source paths. An Extraction
        // request of the SamplingSynth group given these same paths resolves to the same targets.
        return new InstrumentConfig(spec, originalNoteFilePaths, isInternal);
    }

    /**
     * Contains both parsed synthesizerSpec object, and the original note file paths.
     */
    public static class InstrumentConfig {

        private final SynthesizerSpec synthesizerSpec;
        private final boolean isInternalInstrument;
        private final List<String> noteFilePaths;

        private InstrumentConfig(SynthesizerSpec synthesizerSpec, List<String> originalFilePaths, boolean isInternalInstrument) {
            this.synthesizerSpec = synthesizerSpec;
            this.isInternalInstrument = isInternalInstrument;
            // Copied so the config is not tied to the list the converter filled.
            this.noteFilePaths = new ArrayList<>(originalFilePaths);
        }

        public String[] getNoteFilePaths() {
            // Returns a new array on each call, so changing it does not affect the config.
            return noteFilePaths.toArray(new String[noteFilePaths.size()]);
        }

        /**
         * True if the instrument config was loaded from application assets. Otherwise, it was loaded from disk.
         *
         * @return True if the instrument is located on assets, otherwise false.
         */
        public boolean isInternalInstrument() {
            return isInternalInstrument;
        }

        SynthesizerSpec getSynthesizerSpec() {
            return synthesizerSpec;
        }
    }

}
