package org.renralor.android.g4partner;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * Waits up to twenty seconds for background work (AsyncTask, service threads, server calls) until
 * the condition holds, running what it posts to the main thread.
 */
public class WaitFor {

    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            idleMainLooper();
        }
        idleMainLooper();
        assertTrue(condition.getAsBoolean());
    }
}
