package com.jalmevik.jolt;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.tasks.Task;
import com.jalmevik.jolt.models.DailyTotal;
import com.jalmevik.jolt.utils.JoltPreferences;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Reads Google Fit, one intent at a time, as its "requestType" extra says: 2 connects, 4 stores the
 * latest body weight (kg), 5 the latest height (cm), and 7 reads the daily totals from
 * "extraStartDate" to "extraEndDate" (epoch ms). A connection is answered only by the local
 * broadcast "fitStatusUpdateIntent"; the other requests answer the optional "result_receiver" with
 * 0 (pending), then 1 (finished) or -1 (error). Fit's answers, and so the results, arrive on the
 * main thread.
 */
public class GoogleFitService extends IntentService {

    private static final String TAG = GoogleFitService.class.getSimpleName();
    private static final String CHANNEL_ID = "fit_sync";

    public GoogleFitService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android O, a service started with startForegroundService must call startForeground,
        // and its notification needs a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.fit_channel), NotificationManager.IMPORTANCE_LOW));
            startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.jolt_head)
                    .setContentTitle(getString(R.string.fit_channel))
                    .build());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int requestType = intent.getIntExtra("requestType", 0);
        if (requestType == 2) {
            connect();
            return;
        }

        final ResultReceiver receiver = intent.getParcelableExtra("result_receiver");
        send(receiver, 0, new Bundle());
        switch (requestType) {
            case 4:
                Fitness.readLatest(this, Fitness.TYPE_WEIGHT).addOnCompleteListener(task -> {
                    if (task.isSuccessful() && task.getResult() != null) {
                        JoltPreferences.setJoltUserBodyWeight(this, task.getResult());
                    }
                    finish(receiver, task, new Bundle());
                });
                break;
            case 5:
                Fitness.readLatest(this, Fitness.TYPE_HEIGHT).addOnCompleteListener(task -> {
                    // Fit keeps heights in metres.
                    if (task.isSuccessful() && task.getResult() != null) {
                        JoltPreferences.setJoltUserBodyHeight(this, task.getResult() * 100);
                    }
                    finish(receiver, task, new Bundle());
                });
                break;
            case 7:
                Fitness.readDailyTotals(this, intent.getLongExtra("extraStartDate", 0),
                        intent.getLongExtra("extraEndDate", 0)).addOnCompleteListener(task ->
                        finish(receiver, task, task.isSuccessful() ? history(task.getResult()) : new Bundle()));
                break;
        }
    }

    /**
     * One DailyTotal a day under "fitHistoryData", and the sums under "extraSteps" and
     * "extraCalories".
     */
    private static Bundle history(List<Fitness.DailyBucket> buckets) {
        ArrayList<DailyTotal> dailyTotals = new ArrayList<>();
        int steps = 0;
        double calories = 0;
        for (Fitness.DailyBucket bucket : buckets) {
            DailyTotal dailyTotal = new DailyTotal(new DateTime(bucket.start));
            dailyTotal.setSteps(bucket.steps);
            dailyTotal.setEnergy(bucket.calories);
            dailyTotals.add(dailyTotal);
            steps += bucket.steps;
            calories += bucket.calories;
        }
        Bundle result = new Bundle();
        result.putParcelableArrayList("fitHistoryData", dailyTotals);
        result.putInt("extraSteps", steps);
        result.putDouble("extraCalories", calories);
        return result;
    }

    /**
     * Broadcasts "fitFirstConnection" when Fit can be read. Otherwise the broadcast carries the
     * status code, and the PendingIntent that resolves it when there is one.
     */
    private void connect() {
        Fitness.connect(this).addOnCompleteListener(task -> {
            Intent status = new Intent("fitStatusUpdateIntent");
            Exception error = task.getException();
            if (error == null) {
                status.putExtra("fitFirstConnection", true);
            } else {
                status.putExtra("fitExtraFailedStatusCode", error instanceof ApiException
                        ? ((ApiException) error).getStatusCode() : CommonStatusCodes.INTERNAL_ERROR);
                if (error instanceof ResolvableApiException) {
                    status.putExtra("fitExtraFailedIntent", ((ResolvableApiException) error).getResolution());
                }
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(status);
        });
    }

    /**
     * Answers 1 with the result data when the read succeeded, and -1 when it failed.
     */
    private static void finish(ResultReceiver receiver, Task<?> task, Bundle resultData) {
        if (!task.isSuccessful()) {
            Log.e(TAG, "Google Fit read failed", task.getException());
        }
        send(receiver, task.isSuccessful() ? 1 : -1, resultData);
    }

    private static void send(ResultReceiver receiver, int resultCode, Bundle resultData) {
        if (receiver != null) {
            receiver.send(resultCode, resultData);
        }
    }
}
