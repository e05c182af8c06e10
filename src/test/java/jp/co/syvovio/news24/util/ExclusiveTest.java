/*
 * Checks the tap guard and the activity-start guard on Robolectric's controllable clock: each
 * guarded call bumps a counter, and the expected counts after each clock step show which calls
 * ran.
 */
package jp.co.syvovio.news24.util;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ExclusiveTest {

    /** A repeated tap within the interval does nothing; reloads and screen starts are guarded apart. */
    @Test
    public void repeatedTapGuard() {
        // Moves the clock 10 s ahead first; the first tap and the first start both run, and the
        // second tap is refused.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        AtomicInteger reloads = new AtomicInteger();
        AtomicInteger starts = new AtomicInteger();

        Exclusive.Normal().tap(reloads::incrementAndGet);
        Exclusive.Normal().tap(reloads::incrementAndGet);
        Exclusive.Activity().start(starts::incrementAndGet);
        assertEquals(1, reloads.get());
        assertEquals(1, starts.get());

        // At 600 ms the tap guard allows another reload while the start guard still refuses, so
        // the start guard's interval is the longer one.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        Exclusive.Normal().tap(reloads::incrementAndGet);
        Exclusive.Activity().start(starts::incrementAndGet);
        assertEquals(2, reloads.get());
        assertEquals(1, starts.get());

        // At 1200 ms after the first start, the second start runs.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        Exclusive.Activity().start(starts::incrementAndGet);
        assertEquals(2, starts.get());
    }
}
