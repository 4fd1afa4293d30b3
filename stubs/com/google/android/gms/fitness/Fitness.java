package com.google.android.gms.fitness;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Google Fit client and the Fit data on the device, because play-services-fitness
 * is not served here. It has the members that GoogleFitService calls, and those with which a run
 * plays the device's part: record samples, and grant access as the user's consent would. Every
 * read answers from the recorded samples with the real play-services Task. Until access is granted,
 * reads fail as Fit does before the user consents: a ResolvableApiException with status 5000 and
 * the consent screen's PendingIntent.
 */
public final class Fitness {

    public static final String TYPE_STEPS = "steps";
    public static final String TYPE_CALORIES = "calories";
    /** Body weight in kilograms. */
    public static final String TYPE_WEIGHT = "weight";
    /** Body height in metres. */
    public static final String TYPE_HEIGHT = "height";
    /** The status of a read that lacks the user's OAuth consent. */
    public static final int NEEDS_OAUTH_PERMISSIONS = 5000;
    /** The action of the consent screen that the failed read's PendingIntent opens. */
    public static final String ACTION_CONSENT = "com.google.android.gms.fitness.CONSENT";

    private static final long DAY = TimeUnit.DAYS.toMillis(1);
    private static final List<Sample> sSamples = new ArrayList<>();
    private static boolean sAccessGranted;

    private Fitness() {
    }

    /** One day's totals, from start (epoch ms) to a day later or the end of the read. */
    public static final class DailyBucket {
        public final long start;
        public final int steps;
        public final float calories;

        DailyBucket(long start, int steps, float calories) {
            this.start = start;
            this.steps = steps;
            this.calories = calories;
        }
    }

    private static final class Sample {
        final String type;
        final long time;
        final float value;

        Sample(String type, long time, float value) {
            this.type = type;
            this.time = time;
            this.value = value;
        }
    }

    /** The consent screen's part: the user allows the app to read Fit, or takes that back. */
    public static synchronized void setAccessGranted(boolean granted) {
        sAccessGranted = granted;
    }

    /** The device's part: a sensor or an app records a sample at time (epoch ms). */
    public static synchronized void record(String type, long time, float value) {
        sSamples.add(new Sample(type, time, value));
    }

    /** Forgets every sample and the consent, as a new device would. */
    public static synchronized void clear() {
        sSamples.clear();
        sAccessGranted = false;
    }

    /** Succeeds once the app may read Fit. */
    public static synchronized Task<Void> connect(Context context) {
        return sAccessGranted ? Tasks.forResult(null) : denied(context);
    }

    /** The latest sample of the type, or null when there is none. */
    public static synchronized Task<Float> readLatest(Context context, String type) {
        if (!sAccessGranted) {
            return denied(context);
        }
        Sample latest = null;
        for (Sample sample : sSamples) {
            if (sample.type.equals(type) && (latest == null || sample.time >= latest.time)) {
                latest = sample;
            }
        }
        return Tasks.forResult(latest == null ? null : latest.value);
    }

    /** The steps and calories between start and end (epoch ms), in buckets of a day from start. */
    public static synchronized Task<List<DailyBucket>> readDailyTotals(Context context, long start, long end) {
        if (!sAccessGranted) {
            return denied(context);
        }
        List<DailyBucket> buckets = new ArrayList<>();
        for (long day = start; day < end; day += DAY) {
            int steps = 0;
            float calories = 0;
            for (Sample sample : sSamples) {
                if (sample.time >= day && sample.time < Math.min(day + DAY, end)) {
                    if (sample.type.equals(TYPE_STEPS)) {
                        steps += sample.value;
                    } else if (sample.type.equals(TYPE_CALORIES)) {
                        calories += sample.value;
                    }
                }
            }
            buckets.add(new DailyBucket(day, steps, calories));
        }
        return Tasks.forResult(buckets);
    }

    private static <T> Task<T> denied(Context context) {
        PendingIntent consent = PendingIntent.getActivity(context, 0, new Intent(ACTION_CONSENT), 0);
        return Tasks.forException(new ResolvableApiException(
                new Status(NEEDS_OAUTH_PERMISSIONS, "Fit needs the user's OAuth consent", consent)));
    }
}
