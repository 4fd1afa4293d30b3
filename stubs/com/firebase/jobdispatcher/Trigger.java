package com.firebase.jobdispatcher;

/**
 * Stand-in for the Firebase job dispatcher library, which is not served here: when a job may run.
 */
public final class Trigger {

    private final int windowStart;
    private final int windowEnd;

    private Trigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }

    /**
     * The job may run between windowStart and windowEnd seconds from now.
     */
    public static Trigger executionWindow(int windowStart, int windowEnd) {
        return new Trigger(windowStart, windowEnd);
    }
}
