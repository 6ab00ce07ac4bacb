/*
 * Runs JA1DataManager's version getter and setter on the Robolectric application context: the
 * 1.0.0 default before any write, a written value read back as written, and null for a null
 * context.
 */
package com.zalvovan.ja1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JA1DataManagerTest {
    @Test
    public void versionRoundTripFallsBackToDefault() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("1.0.0", JA1DataManager.getVersion(context));
        JA1DataManager.setVersion(context, "4.9.0.1.1");
        assertEquals("4.9.0.1.1", JA1DataManager.getVersion(context));
        // An empty string is not kept as the version, so the next read falls back to 1.0.0 again.
        JA1DataManager.setVersion(context, "");
        assertEquals("1.0.0", JA1DataManager.getVersion(context));
        assertNull(JA1DataManager.getVersion(null));
    }
}
