/*
 * Checks that the instrument parser rejects bad input with a distinct exception type: empty or
 * unsupported-version JSON gives IllegalArgumentException, and a missing section gives
 * IllegalStateException.
 */
package com.ralvalor.sdk.samplingsynth.configparser;

import static org.junit.Assert.assertThrows;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {

    private static ThrowingRunnable parse(final String json) {
        // Paths pass through unchanged. Parsing runs only when assertThrows invokes the runnable.
        return () -> new JSONParser(json, path -> path).parseToSynthesizerSpec();
    }

    private static JSONObject instrument() throws Exception {
        return new JSONObject(JSONParser.loadJSONFromDisk("src/test/assets/instrument.json"));
    }

    @Test
    public void rejectsEmptyUnsupportedAndIncompleteInstruments() throws Exception {
        assertThrows(IllegalArgumentException.class, parse(""));
        // Only the version field is changed from the valid file, so the version alone causes the
        // rejection.
        assertThrows(IllegalArgumentException.class, parse(instrument().put("version", 4).toString()));
        JSONObject withoutReverb = instrument();
        withoutReverb.remove("reverb");
        assertThrows(IllegalStateException.class, parse(withoutReverb.toString()));
    }
}
