package com.ralvalor.sdk.samplingsynth.configparser;

import android.content.res.AssetManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvalor.sdk.samplingsynth.configparser.model.AttackPoints;
import com.ralvalor.sdk.samplingsynth.configparser.model.Compressor;
import com.ralvalor.sdk.samplingsynth.configparser.model.Equalizer;
import com.ralvalor.sdk.samplingsynth.configparser.model.GainPoints;
import com.ralvalor.sdk.samplingsynth.configparser.model.Note;
import com.ralvalor.sdk.samplingsynth.configparser.model.Reverb;
import com.ralvalor.sdk.samplingsynth.configparser.model.SynthesizerSpec;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the version 5 instrument JSON into a SynthesizerSpec. Every key read below is required. A
 * missing key or a wrong type raises JSONException, which is rethrown as IllegalStateException.
 */
public class JSONParser {

    /** Interface to convert the sample file path provided in the JSON into a disk accessible path. */
    public interface PathConverter {

        /**
         * Convert the sample file path provided in the JSON into a disk accessible path.
         *
         * @param fileName The file path found in the JSON string
         * @return The file path accessible by the instrument
         */
        @NonNull
        String convertSourcePathToDiskPath(@NonNull String fileName);
    }

    /** The JSON string to parse. */
    private final String jsonString;
    private final PathConverter pathConverter;

    /**
     * Constructor.
     *
     * @param jsonString    The JSON string in the version 5 format.
     * @param pathConverter A file path converter
     */
    public JSONParser(@NonNull String jsonString, @NonNull PathConverter pathConverter) {
        // @NonNull is not enforced at runtime, so the converter is checked here. jsonString is not
        // checked; a null only fails later, at isEmpty().
        if (pathConverter == null) {
            throw new NullPointerException("path converter cannot be null");
        }

        this.jsonString = jsonString;
        this.pathConverter = pathConverter;
    }

    /**
     * Parse the JSON string given by the constructor and return the instrument specs to initialize
     * a {@link com.ralvalor.sdk.samplingsynth.SamplingSynthManager}.
     *
     * @return The synthesizer specs parsed out of the JSON
     * @throws IllegalArgumentException if the JSON string is empty or its version is not supported
     * @throws IllegalStateException    if the JSON string is wrong
     */
    public SynthesizerSpec parseToSynthesizerSpec() {
        // Checked before parsing so an empty string gives IllegalArgumentException. A
        // whitespace-only string passes this check and fails in JSONObject instead.
        if (this.jsonString.isEmpty()) {
            throw new IllegalArgumentException("The given JSON string is empty.");
        }

        try {
            JSONObject pianoJsonObject = new JSONObject(this.jsonString);
            // "files" is read before the version check, so a document missing "files" reports as
            // wrong JSON even when its version is unsupported.
            JSONArray filesJsonArray = pianoJsonObject.getJSONArray("files");
            int version = pianoJsonObject.getInt("version");
            // Only exactly 5 is accepted. This exception is not a JSONException, so it passes
            // through the catch below unchanged.
            if (version != 5) {
                throw new IllegalArgumentException("Not supported version: " + version);
            }

            // Create the sample notes
            Note[] notes = extractNotes(filesJsonArray, this.pathConverter);
            float releaseTime = (float) pianoJsonObject.getDouble("releaseTime");
            float backToTopTime = (float) pianoJsonObject.getDouble("backToTopTime");
            float[][] cutoffLogControlPoints = extractCutoffLogControlPoints(pianoJsonObject);
            float[] cutoffMidi = extractFloatArray(pianoJsonObject, "cutoffMidi");
            float[] cutoffVelocity = extractCutoffVelocity(pianoJsonObject);
            GainPoints gainPoints = extractGainPoints(pianoJsonObject);
            Reverb reverb = extractReverb(pianoJsonObject);
            Compressor compressor = extractCompressor(pianoJsonObject);
            Equalizer equalizer = extractEqualizer(pianoJsonObject);
            AttackPoints attackPoints = extractAttackPoints(pianoJsonObject);
            String sustainPedalMode = pianoJsonObject.getString("sustainPedalMode");

            // The sample count is the files array length, which equals notes.length.
            return new SynthesizerSpec(
                    notes,
                    filesJsonArray.length(),
                    cutoffLogControlPoints,
                    cutoffMidi,
                    cutoffVelocity,
                    releaseTime,
                    backToTopTime,
                    gainPoints,
                    reverb,
                    compressor,
                    equalizer,
                    attackPoints,
                    sustainPedalMode,
                    version);
        } catch (JSONException e) {
            throw new IllegalStateException("The given JSON string is wrong.", e);
        }
    }

    // --------------------------------------------------------------------------------------------
    // Static public
    // --------------------------------------------------------------------------------------------

    /**
     * Used to load the JSON string from a file.
     *
     * @param assetManager The asset manager, to load it.
     * @param jsonFileName The asset filename to open.
     * @return The JSON in a string format.
     */
    @Nullable
    public static String loadJSONFromAssets(@NonNull AssetManager assetManager, @NonNull String jsonFileName) {
        // Either the file contents are returned or IllegalStateException is thrown. Read errors
        // are wrapped inside loadJSON.
        try {
            InputStream is = assetManager.open(jsonFileName);
            return loadJSON(is);
        } catch (IOException e) {
            throw new IllegalStateException("loadJSONFromAssets failed", e);
        }
    }

    /**
     * Used to load the JSON string from a file.
     *
     * @param filePath The file path.
     * @return The JSON in a string format.
     */
    @Nullable
    public static String loadJSONFromDisk(@NonNull String filePath) {
        try {
            // Only the open failure is caught here. Read failures are wrapped by loadJSON.
            InputStream is = new FileInputStream(filePath);
            return loadJSON(is);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException("loadJSONFromDisk failed", e);
        }
    }

    // --------------------------------------------------------------------------------------------
    // Static private
    // --------------------------------------------------------------------------------------------

    /**
     * Preferred method to load a JSON is to use the assets directory. However,
     * it can be loaded from disk.
     *
     * @param inputStream The input stream to load the data from.
     * @return The JSON object in a String format.
     */
    @Nullable
    private static String loadJSON(@NonNull InputStream inputStream) {
        // The stream is closed on success and when a read fails.
        try (InputStream closedAtEnd = inputStream) {
            // available() is used as the expected total size. If it reports 0, the loop never runs
            // and an empty string is returned, which parseToSynthesizerSpec then rejects.
            int size = inputStream.available();

            int byteOffset = 0;
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            while (byteOffset < size) {
                // Reads in chunks of up to 1024 bytes until the size is reached or EOF. For
                // example, 2500 bytes take reads of 1024, 1024 and 452.
                int count = inputStream.read(buffer);
                if (count == -1)
                    break;
                result.write(buffer, 0, count);
                byteOffset += count;
            }
            // Decoding happens once all bytes are collected, so a UTF-8 character split across two
            // chunks still decodes correctly.
            return result.toString("UTF-8");
        } catch (IOException ex) {
            throw new IllegalStateException("loadJSON failed", ex);
        }
    }

    /**
     * JSON parsing method for the notes list
     *
     * @param files The JSON array of sample files
     * @return The generated list of {@link Note}, with their MIDI value.
     */
    private static Note[] extractNotes(JSONArray files, PathConverter pathConverter) throws JSONException {
        // Notes keep the order of the files array. An empty array gives zero notes.
        int numberOfFiles = files.length();

        // preparing the list to be returned
        Note[] notes = new Note[numberOfFiles];

        // fill the list of notes
        for (int i = 0; i < numberOfFiles; i++) {
            JSONObject jsonObject = files.getJSONObject(i);
            int nMidi = jsonObject.getInt("nMIDI");
            String assetPath = jsonObject.getString("name");
            // Each "name" goes through the converter, and its result is used as the note's path
            // without further checks.
            String diskPath = pathConverter.convertSourcePathToDiskPath(assetPath);
            Note note = new Note(diskPath, nMidi);
            notes[i] = note;
        }

        return notes;
    }

    /**
     * @param pianoJsonObject The JSON object
     * @return The low-pass cut off non-linear control point presets
     * @throws JSONException The JSON file is wrong
     */
    private static float[][] extractCutoffLogControlPoints(JSONObject pianoJsonObject) throws JSONException {
        JSONArray cutoffLogControlPointsJSON = pianoJsonObject.getJSONArray("cutoffLogControlPoints");
        int cutoffLogControlPointsLength = cutoffLogControlPointsJSON.length();
        // Rows may differ in length. Each row's length comes from the JSON and is not validated.
        float[][] cutoffLogControlPoints = new float[cutoffLogControlPointsLength][];
        for (int i = 0; i < cutoffLogControlPointsLength; i++) {
            JSONArray cutoffLogControlPointsLineJSON = cutoffLogControlPointsJSON.getJSONArray(i);
            int cutoffLogControlPointsLineLength = cutoffLogControlPointsLineJSON.length();
            cutoffLogControlPoints[i] = new float[cutoffLogControlPointsLineLength];
            for (int j = 0; j < cutoffLogControlPointsLineLength; j++) {
                cutoffLogControlPoints[i][j] = (float) cutoffLogControlPointsLineJSON.getDouble(j);
            }
        }
        return cutoffLogControlPoints;
    }

    /**
     * @param pianoJsonObject The JSON object
     * @return The velocity impact on cutoff
     * @throws JSONException The JSON file is wrong
     */
    private static float[] extractCutoffVelocity(JSONObject pianoJsonObject) throws JSONException {
        JSONArray cutoffVelocityJSON = pianoJsonObject.getJSONArray("cutoffVelocity");
        int cutoffVelocityLength = cutoffVelocityJSON.length();
        float[] cutoffVelocity = new float[cutoffVelocityLength];
        for (int i = 0; i < cutoffVelocityLength; i++) {
            cutoffVelocity[i] = (float) cutoffVelocityJSON.getDouble(i);
        }
        return cutoffVelocity;
    }

    /**
     * @param pianoJsonObject The JSON object
     * @return The gain points
     * @throws JSONException The JSON file is wrong
     */
    private static GainPoints extractGainPoints(JSONObject pianoJsonObject) throws JSONException {
        JSONObject gainPointsJSON = pianoJsonObject.getJSONObject("gainPoints");
        int vMini = gainPointsJSON.getInt("vMini");
        int vMaxi = gainPointsJSON.getInt("vMaxi");
        float gMini = (float) gainPointsJSON.getDouble("gMini");
        float gMaxi = (float) gainPointsJSON.getDouble("gMaxi");
        float x1 = (float) gainPointsJSON.getDouble("x1");
        float x2 = (float) gainPointsJSON.getDouble("x2");
        float y1 = (float) gainPointsJSON.getDouble("y1");
        float y2 = (float) gainPointsJSON.getDouble("y2");
        // The constructor order differs from the read order: vMini, gMini, x1, y1, x2, y2, vMaxi,
        // gMaxi.
        return new GainPoints(vMini, gMini, x1, y1, x2, y2, vMaxi, gMaxi);
    }

    /**
     * @param pianoJsonObject The JSON object
     * @return The reverb settings
     * @throws JSONException The JSON file is wrong
     */
    private static Reverb extractReverb(JSONObject pianoJsonObject) throws JSONException {
        JSONObject reverb = pianoJsonObject.getJSONObject("reverb");
        // The active flag must be numeric (for example 0 or 1). getInt on a JSON boolean throws
        // JSONException.
        int reverbActive = reverb.getInt("reverbActive");
        int reverbHPCutoff = reverb.getInt("reverbHPCutoff");
        int reverbLPCutoff = reverb.getInt("reverbLPCutoff");
        float reverbColor = (float) reverb.getDouble("reverbColor");
        float reverbLength = (float) reverb.getDouble("reverbLength");
        float reverbWet = (float) reverb.getDouble("reverbWet");
        return new Reverb(reverbActive, reverbHPCutoff, reverbLPCutoff, reverbColor, reverbLength, reverbWet);
    }

    /**
     * @param pianoJsonObject The JSON object
     * @return The compressor settings
     * @throws JSONException The JSON file is wrong
     */
    private static Compressor extractCompressor(JSONObject pianoJsonObject) throws JSONException {
        JSONObject compressor = pianoJsonObject.getJSONObject("compressor");
        int compressorActive = compressor.getInt("compressorActive");
        float compressorAttack = (float) compressor.getDouble("compressorAttack");
        // These three are ints. getInt truncates a fractional value, so 12.7 becomes 12, while
        // attack, ratio and output gain keep their fractions as floats.
        int compressorRelease = compressor.getInt("compressorRelease");
        int compressorKneeWidth = compressor.getInt("compressorKneeWidth");
        int compressorThreshold = compressor.getInt("compressorThreshold");
        float compressorRatio = (float) compressor.getDouble("compressorRatio");
        float compressorOutputGain = (float) compressor.getDouble("compressorOutputGain");
        return new Compressor(compressorActive, compressorAttack, compressorRelease, compressorKneeWidth, compressorThreshold, compressorRatio, compressorOutputGain);
    }

    /**
     * @param pianoJsonObject The JSON object
     * @return The equalizer settings
     * @throws JSONException The JSON file is wrong
     */
    private static Equalizer extractEqualizer(JSONObject pianoJsonObject) throws JSONException {
        JSONObject equalizer = pianoJsonObject.getJSONObject("equalizer");
        int equalizerActive = equalizer.getInt("equalizerActive");
        float[] equalizerCenterFrequencies = extractFloatArray(equalizer, "equalizerCenterFrequencies");
        // Frequencies and gains are read independently, and their lengths are not checked against
        // each other.
        float[] equalizerGains = extractFloatArray(equalizer, "equalizerGains");
        return new Equalizer(equalizerActive, equalizerCenterFrequencies, equalizerGains);
    }

    /**
     * @param pianoJsonObject The JSON object
     * @return The attack points
     * @throws JSONException The JSON file is wrong
     */
    private static AttackPoints extractAttackPoints(JSONObject pianoJsonObject) throws JSONException {
        JSONObject attackPoints = pianoJsonObject.getJSONObject("attackPoints");
        // JSON keys vAttMini, attMini, vAttMaxi and attMaxi map to the shorter local names. The
        // constructor order is vAttMin, attMin, vAttMax, attMax, ax1, ay1, ax2, ay2.
        int vAttMin = attackPoints.getInt("vAttMini");
        float attMin = (float) attackPoints.getDouble("attMini");
        int vAttMax = attackPoints.getInt("vAttMaxi");
        float attMax = (float) attackPoints.getDouble("attMaxi");
        float ax1 = (float) attackPoints.getDouble("ax1");
        float ay1 = (float) attackPoints.getDouble("ay1");
        float ax2 = (float) attackPoints.getDouble("ax2");
        float ay2 = (float) attackPoints.getDouble("ay2");
        return new AttackPoints(vAttMin, attMin, vAttMax, attMax, ax1, ay1, ax2, ay2);
    }

    /**
     * Narrows each element to float. A missing key or a non-numeric element throws JSONException.
     */
    private static float[] extractFloatArray(JSONObject jsonObject, String name) throws JSONException {
        JSONArray jsonArray = jsonObject.getJSONArray(name);
        int size = jsonArray.length();
        float[] array = new float[size];
        for (int i = 0; i < size; i++) {
            array[i] = (float) jsonArray.getDouble(i);
        }
        return array;
    }
}
