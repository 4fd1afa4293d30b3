/*
 * Keeps the settings that Builder sets. Unlike the library's build, which validates and makes a
 * new Job, this build checks nothing and returns the builder's one Job, which later setters
 * change.
 */
package com.firebase.jobdispatcher;

/**
 * Stand-in for the Firebase job dispatcher library, which is not served here: a job as its Builder
 * describes it. The job is also the JobParameters that its service's onStartJob gets.
 */
public class Job implements JobParameters {

    private Class<? extends JobService> service;
    private String tag;
    private int lifetime;
    private RetryStrategy retryStrategy;
    private int[] constraints;
    private boolean recurring;
    private boolean replaceCurrent;
    private Trigger trigger;

    public Class<? extends JobService> getService() {
        return service;
    }

    public String getTag() {
        return tag;
    }

    public boolean isReplaceCurrent() {
        return replaceCurrent;
    }

    public static class Builder {

        private final Job job = new Job();

        public Builder setService(Class<? extends JobService> service) {
            job.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            job.tag = tag;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            job.lifetime = lifetime;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            job.retryStrategy = retryStrategy;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            job.constraints = constraints;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            job.recurring = recurring;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            job.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            job.trigger = trigger;
            return this;
        }

        public Job build() {
            return job;
        }
    }
}
