package jp.co.syvovio.news24.util;

import android.os.SystemClock;

/**
 * Repeated-tap guard: an action runs only if no action of the same kind ran within the kind's
 * interval, so a double tap reloads once and opens one screen.
 */
public class Exclusive {

    private static final Exclusive NORMAL = new Exclusive(500L);
    private static final Exclusive ACTIVITY = new Exclusive(1000L);

    private final long intervalMillis;
    private long lastRunAt = -1L;

    private Exclusive(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    /** For taps that start work on this screen (reloads). */
    public static Exclusive Normal() {
        return NORMAL;
    }

    /** For taps that open another screen. */
    public static Exclusive Activity() {
        return ACTIVITY;
    }

    /**
     * Runs the action unless one ran within the interval; returns whether it ran.
     */
    public synchronized boolean tap(Runnable action) {
        long now = SystemClock.elapsedRealtime();
        long elapsed = now - lastRunAt;
        if (lastRunAt >= 0 && elapsed >= 0 && elapsed < intervalMillis) {
            return false;
        }
        lastRunAt = now;
        action.run();
        return true;
    }

    public boolean start(Runnable action) {
        return tap(action);
    }
}
