package com.firebase.jobdispatcher;

/**
 * Stand-in for the Firebase job dispatcher library, which is not served here: it builds jobs and
 * hands them to its driver.
 */
public class FirebaseJobDispatcher {

    private final Driver mDriver;

    public FirebaseJobDispatcher(Driver driver) {
        mDriver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * Throws ScheduleFailedException when the driver refuses the job.
     */
    public void mustSchedule(Job job) {
        if (!mDriver.schedule(job)) {
            throw new ScheduleFailedException("The scheduler refused job " + job.getTag());
        }
    }

    public static class ScheduleFailedException extends RuntimeException {
        public ScheduleFailedException(String message) {
            super(message);
        }
    }
}
