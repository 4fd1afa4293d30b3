package com.firebase.jobdispatcher;

/**
 * Stand-in for the Firebase job dispatcher library, which is not served here: the scheduler
 * behind a FirebaseJobDispatcher.
 */
public interface Driver {

    /**
     * Returns false when the scheduler refuses the job.
     */
    boolean schedule(Job job);
}
