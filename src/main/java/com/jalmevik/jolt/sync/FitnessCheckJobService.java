/*
 * Runs as a scheduled background job that brings the user's goal progress up to date. It fetches
 * the current goal from the server and saves it, then asks GoogleFitService for activity data
 * between the goal's start and end dates. It uploads the daily totals, then turns steps and
 * calories into move points, stores them and uploads them. Each step starts the next from its
 * success callback, and network failures end the run with a reschedule request. mJob, mUser and
 * mRequestQueue are set in onStartJob and shared by those callbacks until onStopJob clears them.
 */
package com.jalmevik.jolt.sync;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.jalmevik.jolt.GoogleFitService;
import com.jalmevik.jolt.models.DailyTotal;
import com.jalmevik.jolt.models.Goal;
import com.jalmevik.jolt.models.User;
import com.jalmevik.jolt.network.ActiveGoalRequest;
import com.jalmevik.jolt.network.CheckGoalRequest;
import com.jalmevik.jolt.network.DailyTotalRequest;
import com.jalmevik.jolt.utils.JoltPreferences;

import java.util.List;

public class FitnessCheckJobService extends JobService {

    private static final String TAG = FitnessCheckJobService.class.getSimpleName();
    /**
     * Kept so the asynchronous callbacks can call jobFinished; onStopJob sets it to null, and the
     * Fit result receiver checks for that before acting.
     */
    private JobParameters mJob;
    private User mUser;
    private RequestQueue mRequestQueue;

    @Override
    public boolean onStartJob(final JobParameters job) {
        Log.d(TAG, "onStartJob");

        mJob = job;

        mUser = new User(this);

        mRequestQueue = Volley.newRequestQueue(this);

        // Fetch the active goal
        CheckGoalRequest checkGoal = new CheckGoalRequest(Integer.valueOf(mUser.getUserId()),
                new Response.Listener<Goal>() {
                    // A valid active goal goes on to the Fit query, a valid goal that is not
                    // active ends the run without a reschedule, and an invalid goal ends it asking
                    // for a retry; a valid goal is saved before the branch.
                    @Override
                    public void onResponse(Goal goal) {
                        if (goal.isValid()) {
                            goal.save(FitnessCheckJobService.this);

                            // Calculate goal progress
                            if (goal.isActive()) {
                                calculateGoalProgress(goal);
                            } else {
                                // An ended goal has nothing to sync, so the run is done.
                                jobFinished(mJob, false);
                            }
                        } else {
                            jobFinished(mJob, true);
                        }
                        Log.d(TAG, "Got goal from api: " + goal);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed goal fetch ends the run and asks the dispatcher to try again later.
                jobFinished(mJob, true);
            }
        });
        mRequestQueue.add(checkGoal);
        // Returning true tells the dispatcher that the work continues asynchronously, so the job
        // stays open until a callback calls jobFinished.
        return true;
    }

    private void calculateGoalProgress(final Goal currentGoal) {
        // new Handler() binds to the calling thread's looper; this runs from a Volley response,
        // which Volley delivers on the main thread, so Fit results arrive there too.
        FitResultReceiver goalProgressReceiver = new FitResultReceiver(new Handler());
        goalProgressReceiver.setReceiver(new FitResultReceiver.Receiver() {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                // The job may have been stopped before Fit answered.
                if (mJob == null) {
                    return;
                }
                // Result code -1 ends the run with a reschedule, 1 carries the history, and any
                // other code is ignored here.
                switch (resultCode) {
                    case -1:
                        jobFinished(mJob, true);
                        break;
                    case 1:
                        // Without the history list nothing is uploaded; steps and calories are
                        // read only when it is present, and they default to 0 if their extras are
                        // missing.
                        if (resultData.containsKey("fitHistoryData")) {
                            List<DailyTotal> dailyTotals = resultData.getParcelableArrayList("fitHistoryData");
                            if (dailyTotals != null) {
                                int steps = resultData.getInt("extraSteps", 0);
                                float calories = (float) resultData.getDouble("extraCalories", 0.0);
                                sendGoalUpdates(dailyTotals, calories, steps);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        Intent fitIntent = new Intent(this, GoogleFitService.class);
        fitIntent.putExtra("requestType", 7);
        fitIntent.putExtra("result_receiver", goalProgressReceiver);
        fitIntent.putExtra("extraStartDate", currentGoal.getStartDate().getMillis());
        fitIntent.putExtra("extraEndDate", currentGoal.getEndDate().getMillis());
        // From Android O a background app may not start a plain service, so the foreground variant
        // is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(fitIntent);
        } else {
            startService(fitIntent);
        }
    }

    /**
     * Uploads the Fit daily totals; points are computed and sent only after the server accepts
     * them, and the same steps and calories are carried forward.
     */
    private void sendGoalUpdates(List<DailyTotal> dailyTotals, final float calories, final int steps) {
        // Update goal info
        DailyTotalRequest dailyTotalRequest = new DailyTotalRequest(mUser, dailyTotals, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                updateGoalTotals(steps, calories);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                jobFinished(mJob, true);
            }
        });
        mRequestQueue.add(dailyTotalRequest);
    }

    private void updateGoalTotals(final int steps, float calories) {
        // The float result is truncated, not rounded, so 385.15 becomes 385 points.
        int movePoints = (int) JoltPreferences.calculateMovePoints(steps, calories, mUser.getBodyWeight(), mUser.getBodyHeight());
        // Update shared preferences
        Goal currentGoal = new Goal(this);
        // Stored locally first, so the new points are kept on the device even if the upload below
        // fails.
        currentGoal.setCurrentPoints(movePoints);
        currentGoal.save(this);
        // Update goal points online
        ActiveGoalRequest activeGoalRequest = new ActiveGoalRequest(mUser.getUserId(), currentGoal.getCurrentPoints(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Successfully updated goal: " + new Goal(FitnessCheckJobService.this));
                        jobFinished(mJob, false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                jobFinished(mJob, true);
            }
        });
        mRequestQueue.add(activeGoalRequest);
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        Log.d(TAG, "onStopJob");
        // With mJob cleared, a late Fit result returns early instead of calling jobFinished for a
        // stopped job.
        mJob = null;
        mUser = null;
        // Requests still in flight are cancelled, so their callbacks don't run.
        mRequestQueue.cancelAll(request -> true);
        mRequestQueue.stop();
        // Nulling the queue keeps onDestroy from stopping it a second time.
        mRequestQueue = null;
        // Returning true asks the dispatcher to reschedule the interrupted job.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
    }
}
