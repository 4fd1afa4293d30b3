package com.firebase.jobdispatcher;

/**
 * Stand-in for the Firebase job dispatcher library, which is not served here: how a failed job is
 * retried. The stand-in's scheduler retries nothing by itself.
 */
public final class RetryStrategy {

    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy();

    private RetryStrategy() {
    }
}
