/*
 * Checks that Robolectric, starting the app from its manifest, creates a GuitarApplication under
 * package com.ralvalor.guitar.extension. The test fails if the manifest names another application
 * class or package.
 */
package com.ralvalor.guitar.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuitarApplicationTest {

    @Test
    public void manifestStartsGuitarApplication() {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof GuitarApplication);
        assertEquals("com.ralvalor.guitar.extension", application.getPackageName());
    }
}
