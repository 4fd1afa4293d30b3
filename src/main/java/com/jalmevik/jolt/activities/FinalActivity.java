/*
 * Home screen that shows the user's picture and team image, schedules a recurring background goal
 * check, and lets the user open the Messenger bot, view their profile or sync goal progress by
 * hand. A sync click chains asynchronous steps: the goal check request, then a Google Fit query
 * through GoogleFitService with a result receiver, then the daily totals upload, then the
 * move-point update, and each failing step stops the spinning sync icon. All network calls share
 * one Volley queue, which onDestroy cancels and drops. A one-time overlay slides in on the first
 * resume before onboarding is marked complete, and its own clicks dismiss it.
 */
package com.jalmevik.jolt.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.firebase.jobdispatcher.Driver;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.jalmevik.jolt.GoogleFitService;
import com.jalmevik.jolt.R;
import com.jalmevik.jolt.models.DailyTotal;
import com.jalmevik.jolt.models.Goal;
import com.jalmevik.jolt.models.User;
import com.jalmevik.jolt.network.ActiveGoalRequest;
import com.jalmevik.jolt.network.CheckGoalRequest;
import com.jalmevik.jolt.network.DailyTotalRequest;
import com.jalmevik.jolt.sync.FitResultReceiver;
import com.jalmevik.jolt.sync.FitnessCheckJobService;
import com.jalmevik.jolt.utils.CircleTransform;
import com.jalmevik.jolt.utils.FontLoader;
import com.jalmevik.jolt.utils.JoltPreferences;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class FinalActivity extends AppCompatActivity {

    private static final String TAG = FinalActivity.class.getSimpleName();

    /**
     * Leaving the body empty consumes the back key without calling super, so pressing back never
     * finishes this screen.
     */
    @Override
    public void onBackPressed() {
        // disable back key
    }

    @BindView(R.id.image_user)
    ImageView mImageUser;

    @BindView(R.id.button_messenger)
    Button mButtonMessenger;

    @BindView(R.id.button_messenger2)
    Button mButtonMessenger2;

    /**
     * The sync icon that spins while a sync runs; syncProgress starts and stops its animation.
     */
    @BindView(R.id.button_sync)
    ImageView mButtonSync;

    /**
     * Overlay that onResume shows once, while onboarding is not yet marked complete; clicks on it
     * or on the dismiss button fade it and set it GONE.
     */
    @BindView(R.id.view_overlay)
    ViewGroup mViewOverlay;

    @BindView(R.id.coachText)
    TextView mCoachText;

    @BindView(R.id.dismissButton)
    Button mDismissButton;

    @BindView(R.id.team_image)
    ImageView mTeamImage;

    /**
     * Built from this context in onCreate; it supplies the ids, Facebook id, weight and height
     * used for requests and for move points.
     */
    private User mUser;
    private Unbinder unbinder;
    /**
     * Setter for ButterKnife.apply that gives every view in the list the same typeface; the index
     * argument is ignored.
     */
    public static final ButterKnife.Setter<TextView, Typeface> FONT = (view, value, index) -> view.setTypeface(value);

    /**
     * The four text labels that setFonts styles together.
     */
    @BindViews({
            R.id.text_service,
            R.id.text_profile,
            R.id.text_sync,
            R.id.text_progress
    })
    List<TextView> labels;
    /**
     * One Volley queue for every request this screen sends; onDestroy cancels, stops and nulls it.
     */
    private RequestQueue mRequestQueue;
    /**
     * Loaded once and reused for every sync spin.
     */
    private Animation mSpinAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final);
        // Binding has to come before any field use below, because setFonts and the Glide calls
        // read the bound views; the returned Unbinder is kept for onDestroy.
        unbinder = ButterKnife.bind(this);

        mRequestQueue = Volley.newRequestQueue(this);
        mUser = new User(this);
        mSpinAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_indefinitely);

        setFonts(this);

        // Loads the Facebook profile picture for the stored Facebook id and crops it to a circle
        // before it is shown.
        Glide
                .with(this)
                .load(String.format("http://graph.facebook.com/%s/picture?type=large", mUser.getFacebookUserId()))
                .transform(new CircleTransform(this))
                .into(mImageUser);

        // The team image is loaded only when a URL has been saved; otherwise the view keeps
        // whatever the layout set.
        if (!JoltPreferences.getJoltUserTeamImage(this).isEmpty()) {
            Glide.with(this)
                    .load(JoltPreferences.getJoltUserTeamImage(this))
                    .override(100, 100)
                    .centerCrop()
                    .into(mTeamImage);
        }

        // schedule a recurring goal progress check
        Driver driver = new GooglePlayDriver(this);
        FirebaseJobDispatcher jobDispatcher = new FirebaseJobDispatcher(driver);

        // The fixed tag together with setReplaceCurrent(true) makes each onCreate replace the
        // earlier job instead of adding a second one. The execution window asks the dispatcher to
        // run the service between 120 and 420 seconds (2 and 7 minutes) after scheduling, and
        // because the job recurs, the same window applies after each run.
        Job goalCheckJob = jobDispatcher.newJobBuilder()
                .setService(FitnessCheckJobService.class)
                .setTag("jolt_check_job")
                .setLifetime(2)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setConstraints(2)
                .setRecurring(true)
                .setReplaceCurrent(true)
                .setTrigger(
                        Trigger.executionWindow(
                                (int) TimeUnit.MINUTES.toSeconds(2),
                                (int) TimeUnit.MINUTES.toSeconds(7)
                        )
                )
                .build();

        // mustSchedule throws instead of returning a status; the failure is only logged, so the
        // screen still opens without the background check.
        try {
            jobDispatcher.mustSchedule(goalCheckJob);
        } catch (FirebaseJobDispatcher.ScheduleFailedException sfe) {
            Log.e(TAG, sfe.getLocalizedMessage(), sfe);
        }

        // go to onboard activity to show tutorial only if this is the
        // first time we've visited the home screen
        boolean hasSeenTutorial = JoltPreferences.hasSeenTutorial(this);
        // The tutorial is started on top of this screen, which stays underneath; onResume runs
        // again when the tutorial closes.
        if (!hasSeenTutorial) {
            Intent tutorialIntent = new Intent(this, OnBoardActivity.class);
            startActivity(tutorialIntent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // animate overlay to have a "masked" onboarding effect
        if (!JoltPreferences.getCompletedOnBoarding(this)) {
            // The overlay starts fully transparent and pushed down to the content's bottom edge,
            // so it can fade and slide into place.
            mViewOverlay.setVisibility(View.VISIBLE);
            mViewOverlay.setAlpha(0.0f);

            mViewOverlay.setTranslationY(findViewById(android.R.id.content).getBottom());

            // Animates to a Y offset equal to the overlay's own height while fading to full
            // opacity.
            mViewOverlay
                    .animate()
                    .translationY(mViewOverlay.getHeight())
                    .alpha(1.0f)
                    .start();

            // Saved straight away, so the overlay appears at most once even if the user never
            // dismisses it.
            JoltPreferences.setCompletedOnBoarding(this);
        }
    }

    /**
     * Set the fonts for all the group textviews
     * @param context Activity context
     */
    private void setFonts(Context context) {
        // The four labels and the first messenger button get the medium face, and the coach text
        // gets the bold Lato face.
        ButterKnife.apply(labels,
                FONT, FontLoader.getTypeFace(context, FontLoader.MEDIUM));
        mButtonMessenger
                .setTypeface(FontLoader.getTypeFace(context, FontLoader.MEDIUM));
        mCoachText
                .setTypeface(FontLoader.getTypeFace(context, FontLoader.LATO_BOLD));
    }

    /**
     * Handle group item view clicks
     * @param view Item clicked
     */
    @OnClick({
            R.id.button_profile,
            R.id.group_sync,
            R.id.button_messenger,
            R.id.view_overlay,
            R.id.button_sync,
            R.id.button_messenger2,
            R.id.dismissButton
    })
    public void onGroupClicked(View view) {
        // Every bound click listener lands here, and the view id picks the action.
        switch (view.getId()) {
            case R.id.button_profile:
                // go user profile activity
                Intent userWebProfile = new Intent(this, UserProfileActivity.class);
                userWebProfile.putExtra("extra_user_id", mUser.getUserId());
                startActivity(userWebProfile);
                break;
            case R.id.button_sync:
                // try to load active goal
                syncProgress(true);
                // The spinner is started before the request, and every outcome below has to stop
                // it, either directly or through the later steps that calculateGoalProgress
                // begins.
                CheckGoalRequest checkGoalRequest = new CheckGoalRequest(Integer.valueOf(mUser.getUserId()),
                        new Response.Listener<Goal>() {
                            @Override
                            public void onResponse(Goal response) {
                                // An invalid response means no goal is set up, so the spinner
                                // stops and a toast points the user to Messenger.
                                if (response.isValid()) {
                                        // A valid goal is saved even when it is not active. Only
                                        // an active goal goes on to the progress calculation; for
                                        // an ended one the spinner stops.
                                        response.save(FinalActivity.this); // persist the goal
                                        if (response.isActive()) {
                                            calculateGoalProgress(response); // fetch steps and update progress
                                        } else {
                                            syncProgress(false);
                                        }
                                } else {
                                    syncProgress(false);
                                    Toast.makeText(FinalActivity.this,
                                            "You currently don't have a goal setup, head over to Messenger to set one up",
                                            Toast.LENGTH_SHORT)
                                            .show();
                                }
                                // Logged for every response, valid or not.
                                Log.d(TAG, "Got goal from api: " + response);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server errors only stop the spinner; the user gets no
                        // message.
                        syncProgress(false);
                    }
                });
                mRequestQueue.add(checkGoalRequest);
                break;
            // This container is bound to the click handler but has no action, so its clicks are
            // swallowed.
            case R.id.group_sync:
                // do nothing
                break;
            case R.id.view_overlay:
            case R.id.dismissButton:
                // Hides the second messenger button, then fades the overlay over 1 ms and sets it
                // GONE when the animation ends, so it no longer takes clicks.
                mButtonMessenger2.setVisibility(View.GONE);
                mViewOverlay
                        .animate()
                        .alpha(0.0f)
                        .setDuration(1)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                mViewOverlay.setVisibility(View.GONE);
                            }
                        });
                break;
            case R.id.button_messenger:
                openJoltMessenger();
                break;
            case R.id.button_messenger2:
                // The overlay fades out first; Messenger opens only in onAnimationEnd, after which
                // the overlay is set GONE.
                mViewOverlay
                        .animate()
                        .alpha(0.0f)
                        .setDuration(1)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                openJoltMessenger();
                                mViewOverlay.setVisibility(View.GONE);
                            }
                        });
                break;
        }
    }

    /**
     * Open facebook messenger to chat with the Jolt bot. If facebook messenger isn't installed
     * prompt user to head over to play store or browser
     */
    private void openJoltMessenger() {
        // Whether Messenger is installed is read from a stored preference, not checked against the
        // package manager here.
        final boolean isMessengerInstalled = JoltPreferences.isMessengerInstalled(this);
        if (!isMessengerInstalled) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle("Facebook Messenger isn't installed")
                    .setMessage("Please download the app first.")
                    .setPositiveButton("Browser", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Links to the bot through the page id kept in the string resources.
                            String joltMessengerLink = String.format("https://www.messenger.com/t/%s", getString(R.string.fb_messenger_id));
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                            browserIntent.setData(Uri.parse(joltMessengerLink));
                            startActivity(browserIntent);
                        }
                    })
                    .setNegativeButton("Play Store", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The market scheme targets the Play Store app; if no app handles it,
                            // ActivityNotFoundException makes it fall back to the Play Store web
                            // page.
                            try{
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=com.facebook.orca")));
                            }catch (ActivityNotFoundException e){
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.orca")));
                            }
                        }
                    });
            // The dialog is cancelable, so tapping outside it or pressing back closes it without
            // opening anything.
            builder.setCancelable(true);
            builder.show();
        } else {
            Uri uri = Uri.parse(String.format("https://m.me/%s", getString(R.string.fb_messenger_id)));
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            // Any exception from startActivity, such as no app handling the link, shows a toast
            // instead of crashing the screen.
            try {
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this, "Oops! Can't open Facebook messenger right now. Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Method to animate the sync image button signifying a rescan for any changes in progress
     * @param show animation shown if true, hide if false
     */
    private void syncProgress(boolean show){
        // Starting needs no null check because only the sync click calls it, while the views are
        // bound.
        if (show) {
            mButtonSync.startAnimation(mSpinAnimation);
        } else {
            // Stopping is reached from network and Fit callbacks, which may run after unbind has
            // set this field to null.
            if (mButtonSync != null) {
                mButtonSync.clearAnimation();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, view fields are null. Requests still in flight are cancelled, so their
        // callbacks don't run; Fit's answer can still arrive after this point.
        if (unbinder!=null)
            unbinder.unbind();
        if (mRequestQueue != null) {
            // The predicate accepts every request, so all queued and running requests are
            // cancelled before the queue stops.
            mRequestQueue.cancelAll(request -> true);
            mRequestQueue.stop();
            mRequestQueue = null;
        }
    }

    /**
     * Helper method to calculate the progress for an existing goal
     * @param currentGoal an "active" goal
     */
    private void calculateGoalProgress(Goal currentGoal) {
        // A Handler created here on the main thread makes the receiver deliver its results on that
        // thread, so the callback can touch views.
        FitResultReceiver goalProgressReceiver =
                new FitResultReceiver(new Handler());
        goalProgressReceiver.setReceiver(new FitResultReceiver.Receiver() {
            @Override public void onReceiveResult(int resultCode, Bundle resultData) {
                // The screen may be gone by the time Fit answers.
                if (isDestroyed()) {
                    return;
                }
                // Code -1 only stops the spinner. Code 1 carries the history under fitHistoryData
                // and the totals under extraSteps and extraCalories. Any other code is ignored.
                switch (resultCode) {
                    case -1:
                        syncProgress(false);
                        break;
                    case 1:
                        final List<DailyTotal> dailyTotals;
                        if (resultData.containsKey("fitHistoryData")) {
                            dailyTotals = resultData.getParcelableArrayList("fitHistoryData");

                            if (dailyTotals != null) {
                                // Missing totals default to 0 steps and 0.0 calories, and the
                                // calorie double is narrowed to float for the upload.
                                final int steps = resultData.getInt("extraSteps", 0);
                                final float energy = (float) resultData.getDouble("extraCalories", 0);
                                sendGoalUpdates(dailyTotals, energy, steps);
                            }
                        }
                        break;
                }
            }
        });
        // Request type 7 and the goal's start and end millisecond values define the Fit query; the
        // receiver goes in the intent so the service can answer back.
        final Intent service = new Intent(this, GoogleFitService.class);
        service.putExtra("requestType", 7);
        service.putExtra("result_receiver", goalProgressReceiver);
        service.putExtra("extraStartDate", currentGoal.getStartDate().getMillis());
        service.putExtra("extraEndDate", currentGoal.getEndDate().getMillis());
        startService(service);
    }

    /**
     * Once we've fetched data for an existing goal from Fit API, attempt to sync our local data
     * with the API.
     * @param totals  daily totals for the past goal duration
     * @param energy the total energy expended
     * @param steps the total steps taken
     */
    private void sendGoalUpdates(List<DailyTotal> totals,
                                 final float energy,
                                 final int steps) {
        // The daily totals are uploaded first, and only on success are the summed steps and energy
        // turned into move points; a failure stops the spinner.
        final DailyTotalRequest dailyTotalRequest = new DailyTotalRequest(mUser, totals,
                response -> {
                    updateGoalTotals(steps, energy);
                }, error -> {
            syncProgress(false);
        });
        mRequestQueue.add(dailyTotalRequest);
    }

    /**
     * Update total move points with the active goal when api has indicated that we calculated our
     * daily totals successfully
     * @param steps   the total steps taken
     * @param energy the total energy expended
     */
    private void updateGoalTotals(final int steps, final float energy) {
        // Move points come from steps, energy, weight and height, and the cast to int drops any
        // fraction, so 152.9 becomes 152.
        final int movePoints = (int) JoltPreferences.calculateMovePoints(steps, energy,
                        mUser.getBodyWeight(), mUser.getBodyHeight());

        // Builds a Goal from this context, sets the new point total on it and saves it before the
        // server is told.
        Goal currentGoal = new Goal(this);
        currentGoal.setCurrentPoints(movePoints);
        currentGoal.save(this);
        // Sends the saved point total. On success the spinner stops and a confirmation dialog
        // appears, whose OK button dismisses it; on failure the spinner just stops.
        final ActiveGoalRequest activeGoalRequest =
                new ActiveGoalRequest(mUser.getUserId(), currentGoal.getCurrentPoints(),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                syncProgress(false);
                                AlertDialog.Builder builder = new AlertDialog.Builder(FinalActivity.this)
                                        .setTitle("Sync Success!")
                                        .setMessage("You've successfully synced your activity data.")
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.show();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        syncProgress(false);
                    }
                });
        mRequestQueue.add(activeGoalRequest);
    }
}
