package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the Firebase job dispatcher library, which is not served here: the service that
 * runs a job. onStartJob returns true while work goes on after it returns; that work ends with
 * jobFinished.
 */
public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    /**
     * Stops the service. The stand-in's scheduler keeps every job it was given, so a job to run
     * again needs nothing more.
     */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
