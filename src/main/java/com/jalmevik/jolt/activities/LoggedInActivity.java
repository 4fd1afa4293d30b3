/*
 * Runs the screen that connects to Google Fit through GoogleFitService and, for a user not yet on
 * boarded, uploads profile and step history before opening FinalActivity. On start it asks the
 * service to connect. The service answers with a local broadcast that mFitStatusReceiver sees only
 * while the activity is resumed. A failure either starts Fit's resolution screen or stores the
 * ConnectionResult for the sync button. A success runs fitHandleConnection, which chains these
 * steps: POST fb_app_id, save the returned user id, ask the service for body mass and height, then
 * either go straight to FinalActivity or upload the user and 30 days of totals and mark the
 * tracker connected. isSyncing keeps that chain from starting twice, and its error paths clear it.
 * authInProgress is kept in the saved state across recreation.
 */
package com.jalmevik.jolt.activities;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.fitness.Fitness;
import com.jalmevik.jolt.Constants;
import com.jalmevik.jolt.GoogleFitService;
import com.jalmevik.jolt.R;
import com.jalmevik.jolt.models.DailyTotal;
import com.jalmevik.jolt.models.User;
import com.jalmevik.jolt.network.DailyTotalRequest;
import com.jalmevik.jolt.network.TrackerConnectedRequest;
import com.jalmevik.jolt.sync.FitResultReceiver;
import com.jalmevik.jolt.utils.FontLoader;
import com.jalmevik.jolt.utils.JoltPreferences;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class LoggedInActivity extends AppCompatActivity {

    public static final String TAG = LoggedInActivity.class.getSimpleName();
    /**
     * Request code passed to every startResolutionForResult call here; onActivityResult acts only
     * on results that carry it.
     */
    private static final int REQUEST_OAUTH = 1431;

    /**
     * Returned by ButterKnife.bind and released in onDestroy, after which the bound view fields
     * are null.
     */
    private Unbinder unbinder;
    /**
     * Key under which authInProgress is written to the saved instance state and read back from it.
     */
    private static final String AUTH_PENDING = "auth_state_pending";

    @BindView(R.id.text_sync_title) TextView mTextTitle;
    @BindView(R.id.text_sync_body) TextView mTextBody;
    @BindView(R.id.button_sync_data) Button mButtonSync;
    @BindView(R.id.progress_syncing) ProgressBar mProgressView;
    @BindView(R.id.image_jolt_body) ImageView mJoltBody;

    private RequestQueue mRequestQueue;
    /**
     * True while a resolution screen started by this activity is open. While it is set,
     * fitHandleFailedConnection neither launches another screen nor replaces mFitResultResolution.
     * onActivityResult clears it when a REQUEST_OAUTH result arrives.
     */
    private boolean authInProgress = false;
    /**
     * Last failed connection that has a resolution and is not an OAuth-permission failure. Both
     * the sync button and a cancelled OAuth result reopen its resolution. It stays null until such
     * a failure arrives.
     */
    private ConnectionResult mFitResultResolution;
    /**
     * Set when the on-boarding chain starts, so repeated success broadcasts don't send the chain
     * again. Each error path resets it so a later connection can retry.
     */
    private boolean isSyncing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored before anything else so a resolution screen still open across recreation is
            // not launched a second time.
            authInProgress = savedInstanceState.getBoolean(AUTH_PENDING);
        }
        setContentView(R.layout.activity_loggedin);
        unbinder = ButterKnife.bind(this);

        mRequestQueue = Volley.newRequestQueue(this);
        setFonts(this);

        String imageUrl = JoltPreferences.getJoltUserTeamImage(this);

        // With an empty preference Glide is not called and the image view keeps whatever the
        // layout gives it; otherwise the team image is loaded at 200x200, center-cropped.
        if(!imageUrl.isEmpty()) {
            Glide.with(this)
                    .load(JoltPreferences.getJoltUserTeamImage(this))
                    .placeholder(R.drawable.jolt_head)
                    .override(200, 200)
                    .centerCrop()
                    .into(mJoltBody);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only the first. The reply comes back as a broadcast, which
        // mFitStatusReceiver sees only between onResume and onPause.
        requestFitConnection();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mFitStatusReceiver,
                new IntentFilter("fitStatusUpdateIntent"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so broadcasts are ignored while the screen is
        // paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFitStatusReceiver);
    }

    private void setFonts(Context context) {
        Typeface latoBlack = FontLoader.getTypeFace(context, FontLoader.LATO_BLACK);
        mTextTitle.setTypeface(latoBlack);

        Typeface latoBold = FontLoader.getTypeFace(context, FontLoader.LATO_BOLD);
        mTextBody.setTypeface(latoBold);
    }

    @OnClick(R.id.button_sync_data)
    void handleSyncData() {
        // With no resolution stored, the tap opens nothing and authInProgress stays as it is.
        try {
            if (mFitResultResolution != null) {
                authInProgress = true;
                // authInProgress is set before launching, so failure broadcasts that arrive while
                // the screen is open are ignored.
                mFitResultResolution.startResolutionForResult(this, REQUEST_OAUTH);
            }
        } catch (IntentSender.SendIntentException e) {
            Log.e(TAG, "Activity Thread Google Fit Exception while starting resolution activity", e);
        }
    }

    /**
     * Not calling super keeps the back key from finishing this screen.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }

    private void requestFitConnection() {
        Intent intent = new Intent(this, GoogleFitService.class);
        // Request type 2 is sent without a result receiver; its outcome arrives only as a
        // broadcast.
        intent.putExtra("requestType", 2);
        startService(intent);
    }

    /**
     * On success it marks the tracker connected, which leads on to FinalActivity. On failure it
     * hides progress, shows a toast and clears isSyncing, so the next connection starts again.
     */
    private void sendDailyTotalsToServer(List<DailyTotal> dailyTotalList) {

        // The User is built from stored values, so it carries the id saved by fitHandleConnection.
        DailyTotalRequest dailyTotalRequest = new DailyTotalRequest(new User(this), dailyTotalList, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "successfully synced 30 day history " + response);
                setTrackerConnected();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);
                isSyncing = false;
            Toast.makeText(LoggedInActivity.this, "Error occurred while syncing data, please try again", Toast.LENGTH_SHORT).show();
        }
    });
            mRequestQueue.add(dailyTotalRequest);
    }

    private void fitHandleConnection() {
        // A success broadcast that arrives while a sync is running is dropped here.
        if(!isSyncing) {

            // Users already on boarded skip the network chain and go straight to FinalActivity
            // with CLEAR_TOP.
            if (!JoltPreferences.getCompletedOnBoarding(this)) {

                isSyncing = true;
                String url = Constants.API + ":8080/v1/user";

                StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.d(TAG, response);
                                boolean tracker_connected = false;
                                try {
                                    JSONObject JSONResponse = new JSONObject(response);
                                    JSONObject JSONUser = JSONResponse.getJSONObject("user");
                                    JSONObject JSONProfile = JSONResponse.getJSONObject("profile");

                                    // The flag is true only when the key exists and its int value
                                    // is 1; a missing key gives false. A value that can't be read
                                    // as an int throws JSONException and ends the chain in the
                                    // catch below.
                                    tracker_connected = JSONProfile.has("tracker_connected") && (JSONProfile.getInt("tracker_connected") == 1);

                                    Log.d(TAG, "tracker_connected: " + tracker_connected);

                                    User localUser = new User(LoggedInActivity.this);
                                    // The id is saved before Fit is queried, because updateUser
                                    // and setTrackerConnected read it back later through new
                                    // User(this).
                                    localUser.setUserId(JSONUser.getString("id"));
                                    localUser.save(LoggedInActivity.this);

                                    // Body mass is requested with no receiver and is not waited
                                    // for. The height reply alone decides the next step, using the
                                    // tracker flag.
                                    getBodyMass();
                                    getHeight(tracker_connected);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    isSyncing = false;
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                                isSyncing = false;
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();

                        User u = new User(LoggedInActivity.this);
                        params.put("fb_app_id", u.getFacebookUserId());
                        params.put("platform", "android");

                        return params;
                    }

                };
                mRequestQueue.add(postRequest);
            } else {
                Log.d(TAG, "user is on boarded, redirecting to final");
                Intent myIntent = new Intent(this, FinalActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
                overridePendingTransition (R.anim.enter, R.anim.exit);
            }
        }

    }
    /**
     * Posts the whole stored User as JSON to /v1/user/add. Both listeners are empty, so the result
     * is not checked, and the caller carries on with the history sync without waiting.
     */
    private void updateUser() {
        User user = new User(this);

        String url = Constants.API + ":8080/v1/user/add";
        // Built once before the request is queued, so getBody sends this snapshot even if the
        // stored User changes later.
        final JSONObject requestBody = user.toJson();

        try {
            // An indent of 1 only pretty-prints the body for the log.
            Log.d(TAG, requestBody.toString(1));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringRequest requestObject = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                byte[] body = null;
                try {
                    body = requestBody.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                }
                return body;
            }
        };

        mRequestQueue.add(requestObject);

    }

    /**
     * The progress bar and the sync button are never visible at the same time.
     */
    private void showProgress(final boolean show) {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mButtonSync.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * On success this opens FinalActivity without clearing the stack. On error it hides progress,
     * shows a toast and clears isSyncing.
     */
    private void setTrackerConnected() {
        User user = new User(this);

        // Uses the user id saved when the /v1/user response was parsed.
        TrackerConnectedRequest trackerConnectedRequest = new TrackerConnectedRequest(user.getUserId(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showProgress(false);

                Log.d(TAG, "fb_app_connected response: " + response);

                Intent intent = new Intent(LoggedInActivity.this, FinalActivity.class);

                // Unlike the on-boarded path, no CLEAR_TOP flag is set, so this screen stays under
                // FinalActivity.
                startActivity(intent);
                overridePendingTransition (R.anim.enter, R.anim.exit);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);
                isSyncing = false;

                Toast.makeText(LoggedInActivity.this, "Error occurred during sync, please try again", Toast.LENGTH_SHORT).show();
            }
        });

        mRequestQueue.add(trackerConnectedRequest);
    }

    /**
     * Asks the service (request type 7) for daily totals between two instants, passed as epoch
     * milliseconds. It gets the answer back through a FitResultReceiver whose Handler is created
     * on the calling thread.
     */
    private void calculateDailyTotals(DateTime startDate, DateTime endDate) {

        // Start background service to fetch history
        FitResultReceiver fitHistoryReceiver = new FitResultReceiver(new Handler());
        fitHistoryReceiver.setReceiver(new FitResultReceiver.Receiver() {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                // The screen may be gone by the time Fit answers.
                if (isDestroyed()) {
                    return;
                }

                // 1 = finished, -1 = error, 0 = pending
                switch (resultCode) {
                    case 1: {
                        // If the key is missing, nothing is sent and the progress bar stays as it
                        // is.
                        if (resultData.containsKey("fitHistoryData")) {
                            List<DailyTotal> dailyTotals = resultData.getParcelableArrayList("fitHistoryData");
                            if (dailyTotals == null) {
                                showProgress(false);
                                break;
                            }
                            // A non-null list, empty or not, goes on to the upload, which leads to
                            // setTrackerConnected.
                            sendDailyTotalsToServer(dailyTotals);
                        }
                        break;
                    }
                    case -1:
                        showProgress(false);
                        isSyncing = false;
                        break;
                    case 0:
                        // A pending report only turns on the progress bar; a later result of 1 or
                        // -1 follows.
                        showProgress(true);
                        break;
                    default:
                        break;
                }
            }
        });

        // create intent request for daily totals.
        Intent mServiceIntent = new Intent(this, GoogleFitService.class);
        mServiceIntent.putExtra("requestType", 7);
        mServiceIntent.putExtra("result_receiver", fitHistoryReceiver);
        // Epoch milliseconds are used because the intent carries plain longs, not DateTime
        // objects.
        mServiceIntent.putExtra("extraStartDate", startDate.getMillis());
        mServiceIntent.putExtra("extraEndDate", endDate.getMillis());
        Log.d(TAG, "Calculating steps from " + startDate + " to " + endDate);


        startService(mServiceIntent);
    }

    private void getBodyMass() {
        // create intent request for user weight mass.
        Intent mServiceIntent = new Intent(this, GoogleFitService.class);
        mServiceIntent.putExtra("requestType", 4);
        startService(mServiceIntent);
    }

    /**
     * Asks the service (request type 5) for height. A finished reply is what moves on-boarding
     * forward, and trackerConnected, taken from the /v1/user response, picks the branch.
     */
    private void getHeight(final boolean trackerConnected){
        // create intent request for user height.
        FitResultReceiver fitHeightReceiver = new FitResultReceiver(new Handler());
        Intent mServiceIntent = new Intent(this, GoogleFitService.class);
        mServiceIntent.putExtra("requestType", 5);
        mServiceIntent.putExtra("result_receiver", fitHeightReceiver);

        fitHeightReceiver.setReceiver(new FitResultReceiver.Receiver() {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                // The screen may be gone by the time Fit answers.
                if (isDestroyed()) {
                    return;
                }
                switch (resultCode) {
                    case 1: {
                        if (!trackerConnected) {
                            Log.d(TAG, "New user, on boarding");
                            try {

                                updateUser();
                                // Example: if now is day D, start is D minus 30 days and end is
                                // start plus 30 days, which is D again, so the window is the last
                                // 30 days up to the current moment.
                                DateTime startDateTime = DateTime.now().minusDays(30);
                                DateTime endDateTime = startDateTime.plusDays(30);

                                calculateDailyTotals(startDateTime, endDateTime);
                                // Progress is shown after the service has been started; a pending
                                // report of 0 from the service shows it as well.
                                showProgress(true);

                            } catch (Exception e) {
                                e.printStackTrace();
                                isSyncing = false;
                            }
                        } else {
                            // The tracker is already linked on the server, so the history upload
                            // is skipped.
                            Intent myIntent = new Intent(LoggedInActivity.this, FinalActivity.class);
                            LoggedInActivity.this.startActivity(myIntent);
                            overridePendingTransition (R.anim.enter, R.anim.exit);
                        }
                        break;
                    }
                    case -1:
                        //something went wrong or problem communicating with GFit
                        isSyncing = false;
                        showProgress(false);
                        break;
                    default:
                        break;
                }
            }
        });

        startService(mServiceIntent);
    }

    /* ---- Fit Code ---
    --------------------*/

    private BroadcastReceiver mFitStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.hasExtra("fitExtraFailedStatusCode")) {

                int statusCode = intent.getIntExtra("fitExtraFailedStatusCode", 0);
                PendingIntent pendingIntent = intent.getParcelableExtra("fitExtraFailedIntent");
                // Rebuilds a ConnectionResult from the status code and PendingIntent in the
                // broadcast, so hasResolution and startResolutionForResult can be used here.
                ConnectionResult connectionResult = new ConnectionResult(statusCode, pendingIntent);
                Log.d(TAG, "Fit connection failed - opening connect screen.");
                fitHandleFailedConnection(connectionResult);
            }

            if (intent.hasExtra("fitFirstConnection")) {
                Log.d(TAG, "Fit connection successful - closing connect screen if it's open.");
                fitHandleConnection();
            }
        }
    };

    /**
     * There are three outcomes. With no resolution, an error dialog and a toast are shown. An
     * OAuth-permission failure opens the consent screen at once. Any other failure is stored for
     * the sync button. The last two happen only when no resolution screen is already open.
     */
    private void fitHandleFailedConnection(ConnectionResult result) {
        Log.i(TAG, "Activity Thread Google Fit Connection failed. Cause: " + result.toString());

        if (!result.hasResolution()) {
            // Show the localized error dialog
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0).show();
            Toast.makeText(this, result.getErrorMessage(), Toast.LENGTH_LONG).show();

        } else {
            if (!authInProgress) {
                // 5000: Google Fit OAuth permissions are needed
                if(result.getErrorCode() == Fitness.NEEDS_OAUTH_PERMISSIONS) {
                    try {
                        Log.d(TAG, "Google Fit connection failed with OAuth failure.  Trying to ask for consent (again)");
                        result.startResolutionForResult(this, REQUEST_OAUTH);
                    } catch (IntentSender.SendIntentException e) {
                        Log.e(TAG, "Activity Thread Google Fit Exception while starting resolution activity", e);
                    }
                } else {
                    //Store PendingIntent to be passed when the user resolves the error
                    Log.i(TAG, "Activity Thread Google Fit Attempting to resolve failed connection");
                    mFitResultResolution = result;
                }

            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        fitSaveInstanceState(outState);
    }

    private void fitSaveInstanceState(Bundle outState) {
        // Only authInProgress is saved; mFitResultResolution and isSyncing start over after
        // recreation.
        outState.putBoolean(AUTH_PENDING, authInProgress);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, such as 0 from the error dialog, are ignored.
        if (requestCode == REQUEST_OAUTH) {
            // Cleared first, so any path that does not relaunch a screen leaves future failures
            // free to be handled.
            authInProgress = false;
            if (resultCode == RESULT_OK) {
                Log.d(TAG, "Fit auth completed.  Asking for data.");
                fitHandleConnection();
            } else {
                try {
                    if (mFitResultResolution != null) {
                        authInProgress = true;
                        mFitResultResolution.startResolutionForResult(this,
                                REQUEST_OAUTH);
                    }

                } catch (IntentSender.SendIntentException e) {
                    Log.e(TAG, "Activity Thread Google Fit Exception while starting resolution activity", e);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering again after onPause does nothing further, since LocalBroadcastManager
        // skips a receiver it no longer holds.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFitStatusReceiver);
        if (unbinder != null) {
            unbinder.unbind();
        }
        // Requests still in flight are cancelled, so their callbacks don't run.
        mRequestQueue.cancelAll(request -> true);
        // The queue is stopped and dropped, so no request may be added after this point.
        mRequestQueue.stop();
        mRequestQueue = null;
        super.onDestroy();
    }

    /* ---- End Fit Code ---
        ---------------------*/
}
