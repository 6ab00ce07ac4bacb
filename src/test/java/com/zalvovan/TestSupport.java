/*
 * Polls a condition every 10 ms for up to 10 seconds and fails with an AssertionError once that
 * time has passed.
 */
package com.zalvovan;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper: runs the main looper until an asynchronous callback has arrived.
 */
public final class TestSupport {
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Runs the tasks posted to the main looper, so callbacks that are posted there can
            // arrive before the next check.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
