package com.firebase.jobdispatcher;

/**
 * Stand-in for the Firebase job dispatcher library, which is not served here: the job that a
 * JobService is asked to run.
 */
public interface JobParameters {
}
