package com.firebase.jobdispatcher;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Firebase job dispatcher library, which is not served here, and in it for Play
 * services' scheduler: it keeps the scheduled jobs, one for each tag, and runs none of them. A run
 * takes the job to start with getScheduledJob, and starts its service itself.
 */
public class GooglePlayDriver implements Driver {

    /** The device's schedule, shared by every driver, as Play services' is. */
    private static final Map<String, Job> sScheduled = new HashMap<>();

    public GooglePlayDriver(Context context) {
    }

    /**
     * A job whose tag is taken replaces the scheduled one only when it asks to; otherwise it is
     * refused.
     */
    @Override
    public boolean schedule(Job job) {
        synchronized (sScheduled) {
            if (sScheduled.containsKey(job.getTag()) && !job.isReplaceCurrent()) {
                return false;
            }
            sScheduled.put(job.getTag(), job);
            return true;
        }
    }

    /**
     * The job scheduled under the tag, or null.
     */
    public static Job getScheduledJob(String tag) {
        synchronized (sScheduled) {
            return sScheduled.get(tag);
        }
    }
}
