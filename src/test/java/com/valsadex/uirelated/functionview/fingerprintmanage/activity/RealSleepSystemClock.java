/*
 * Installed through the test classes' @Config shadows, so that the screens' disk-polling worker
 * threads sleep in real time while await drives the main looper in small steps.
 */
package com.valsadex.uirelated.functionview.fingerprintmanage.activity;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.time.Duration;

/** SystemClock.sleep off the main thread really waits, as on a phone: the whole time, and an interrupt stays pending for the thread (Robolectric's only moves the clock, so polling loops would flood the main looper). */
@Implements(SystemClock.class)
public class RealSleepSystemClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        // A real sleep here would block the looper the tests idle, so only the paused clock moves
        // forward, by exactly millis.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            advanceBy(Duration.ofMillis(millis));
            return;
        }
        // The deadline is fixed once, and each pass sleeps only what is left. For example, an
        // interrupt 300 ms into a 1000 ms sleep resumes with about 700 ms rather than restarting
        // or returning early.
        long end = System.currentTimeMillis() + millis;
        boolean interrupted = false;
        for (long left = millis; left > 0; left = end - System.currentTimeMillis()) {
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        // The interrupt is raised again only after the full wait, so the caller's own check of the
        // flag still sees it.
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
