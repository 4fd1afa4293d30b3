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
import com.google.android.gms.tasks.Tasks;
import com.jalmevik.jolt.models.DailyTotal;
import com.jalmevik.jolt.utils.JoltPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.joda.time.DateTime;

/**
 * Reads Google Fit on the service's worker thread, one intent at a time, as its "requestType" extra
 * says: 2 connects, 4 stores the latest body weight (kg), 5 the latest height (cm), and 7 reads the
 * daily totals from "extraStartDate" to "extraEndDate" (epoch ms). A connection is answered only by
 * the local broadcast "fitStatusUpdateIntent"; the other requests answer the optional
 * "result_receiver" with 0 (pending), then 1 (finished) or -1 (error).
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

        ResultReceiver receiver = intent.getParcelableExtra("result_receiver");
        send(receiver, 0, new Bundle());
        Bundle result = new Bundle();
        try {
            switch (requestType) {
                case 4: {
                    Float weight = Tasks.await(Fitness.readLatest(this, Fitness.TYPE_WEIGHT));
                    if (weight != null) {
                        JoltPreferences.setJoltUserBodyWeight(this, weight);
                    }
                    break;
                }
                case 5: {
                    // Fit keeps heights in metres.
                    Float height = Tasks.await(Fitness.readLatest(this, Fitness.TYPE_HEIGHT));
                    if (height != null) {
                        JoltPreferences.setJoltUserBodyHeight(this, height * 100);
                    }
                    break;
                }
                case 7:
                    readHistory(intent.getLongExtra("extraStartDate", 0),
                            intent.getLongExtra("extraEndDate", 0), result);
                    break;
            }
            send(receiver, 1, result);
        } catch (ExecutionException | InterruptedException e) {
            Log.e(TAG, "Google Fit request " + requestType + " failed", e);
            send(receiver, -1, result);
        }
    }

    /**
     * Puts one DailyTotal a day under "fitHistoryData", and the sums under "extraSteps" and
     * "extraCalories".
     */
    private void readHistory(long startDate, long endDate, Bundle result)
            throws ExecutionException, InterruptedException {
        List<Fitness.DailyBucket> buckets = Tasks.await(Fitness.readDailyTotals(this, startDate, endDate));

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
        result.putParcelableArrayList("fitHistoryData", dailyTotals);
        result.putInt("extraSteps", steps);
        result.putDouble("extraCalories", calories);
    }

    /**
     * Broadcasts "fitFirstConnection" when Fit can be read. Otherwise the broadcast carries the
     * status code, and the PendingIntent that resolves it when there is one.
     */
    private void connect() {
        Intent status = new Intent("fitStatusUpdateIntent");
        try {
            Tasks.await(Fitness.connect(this));
            status.putExtra("fitFirstConnection", true);
        } catch (ExecutionException | InterruptedException e) {
            Throwable cause = e.getCause();
            status.putExtra("fitExtraFailedStatusCode", cause instanceof ApiException
                    ? ((ApiException) cause).getStatusCode() : CommonStatusCodes.INTERNAL_ERROR);
            if (cause instanceof ResolvableApiException) {
                status.putExtra("fitExtraFailedIntent", ((ResolvableApiException) cause).getResolution());
            }
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(status);
    }

    private static void send(ResultReceiver receiver, int resultCode, Bundle resultData) {
        if (receiver != null) {
            receiver.send(resultCode, resultData);
        }
    }
}
