package com.zeus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Lets the SDK's background work (HTTP, executor) finish: runs what it posted to the main thread
 * until the condition holds.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void await(String what, BooleanSupplier condition) {
        // A ten-second wall-clock limit on the whole wait.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idle before each check so work already posted to the main thread runs first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // A short sleep lets the background threads advance without a busy spin.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before failing.
                Thread.currentThread().interrupt();
                fail("interrupted");
            }
        }
    }
}
