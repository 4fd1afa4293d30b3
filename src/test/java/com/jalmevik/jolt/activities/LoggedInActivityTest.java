/*
 * Robolectric tests for LoggedInActivity, the screen that gets Fit access and then registers the
 * user, uploads profile and daily data, and opens FinalActivity. Each test resets Host, stores a
 * fresh Facebook id, and sets Fit's access and recorded data before building the activity. Tests
 * check the consent requests the activity starts, the Backend user and daily totals it writes, and
 * how it recovers after a declined consent, a failed upload, a screen rebuilt mid-registration and
 * a restart. broadcastFailure sends a Fit failure as a local broadcast in the form the activity
 * listens for.
 */
package com.jalmevik.jolt.activities;

import static com.jalmevik.jolt.Host.click;
import static com.jalmevik.jolt.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import backend.Backend;

import com.google.android.gms.fitness.Fitness;
import com.jalmevik.jolt.Host;
import com.jalmevik.jolt.R;
import com.jalmevik.jolt.models.User;
import com.jalmevik.jolt.network.TrackerConnectedRequest;
import com.jalmevik.jolt.utils.JoltPreferences;

import java.util.Map;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoggedInActivityTest {

    /**
     * A unique Facebook id, stored in preferences before each activity starts, so the Backend user
     * it creates can be matched by "fb_app_id".
     */
    private String facebookId;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        facebookId = "fb-" + System.nanoTime();
        JoltPreferences.setFacebookUserId(Host.app(), facebookId);
    }

    @Test
    public void refusedFitOpensTheConsentScreenAndConsentGoesOnToRegistration() throws Exception {
        LoggedInActivity activity = Robolectric.buildActivity(LoggedInActivity.class).setup().get();
        // Fit access is not granted by default, so the activity asks for consent through an intent
        // sender.
        waitFor(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
        ShadowActivity.IntentSenderRequest consent = shadowOf(activity).getLastIntentSenderRequest();
        // The request must carry the intent sender of a PendingIntent for Fitness.ACTION_CONSENT.
        assertEquals(PendingIntent.getActivity(activity, 0, new Intent(Fitness.ACTION_CONSENT), 0).getIntentSender(),
                consent.intentSender);
        // An empty Jolt user id shows that registration has not begun before consent.
        assertEquals("", JoltPreferences.getJoltUserId(activity));

        // The user consents on Fit's screen.
        Fitness.setAccessGranted(true);
        // The result is sent with the consent request's own code, so the activity knows which
        // request it answers.
        shadowOf(activity).callOnActivityResult(consent.requestCode, Activity.RESULT_OK, null);

        waitFor(() -> !JoltPreferences.getJoltUserId(activity).isEmpty());
        // Registration sends the stored Facebook id to the Backend.
        assertEquals(facebookId, Backend.getUser(JoltPreferences.getJoltUserId(activity)).get("fb_app_id"));
    }

    @Test
    public void newUserIsRegisteredWithProfileAndThirtyDaysThenFinalActivityOpens() throws Exception {
        Fitness.setAccessGranted(true);
        long now = DateTime.now().getMillis();
        Fitness.record(Fitness.TYPE_WEIGHT, now - 1000, 70f);
        Fitness.record(Fitness.TYPE_HEIGHT, now - 1000, 1.75f);
        // Steps and calories are logged two days ago, so they fall within the thirty days that are
        // uploaded.
        Fitness.record(Fitness.TYPE_STEPS, now - 2 * 86400000L, 8000f);
        Fitness.record(Fitness.TYPE_CALORIES, now - 2 * 86400000L, 300f);
        LoggedInActivity activity = Robolectric.buildActivity(LoggedInActivity.class).setup().get();

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(FinalActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Map<String, Object> user = Backend.getUser(JoltPreferences.getJoltUserId(activity));
        assertEquals(1, user.get("tracker_connected"));
        assertEquals(70.0, ((Number) user.get("weight")).doubleValue(), 0);
        // A height of 1.75 m is stored as 175 cm.
        assertEquals(175.0, ((Number) user.get("height")).doubleValue(), 0);
        Map<String, Object> totals = Backend.getDailyTotals(JoltPreferences.getJoltUserId(activity));
        // One total per day for thirty days; the loop below adds them up.
        assertEquals(30, totals.size());
        double points = 0;
        for (Object kcal : totals.values()) {
            points += ((Number) kcal).doubleValue();
        }
        // 8000 steps at 70 kg, with 2000 steps a mile for a height off the table, and 300 kcal.
        assertEquals(70 * .57 / 2000 * 8000 + 300, points, 0.01);
    }

    @Test
    public void declinedConsentIsAskedForAgainOnTheNextRefusal() throws Exception {
        ActivityController<LoggedInActivity> controller = Robolectric.buildActivity(LoggedInActivity.class).setup();
        LoggedInActivity activity = controller.get();
        waitFor(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
        ShadowActivity.IntentSenderRequest declined = shadowOf(activity).getLastIntentSenderRequest();

        // Declining returns RESULT_CANCELED for the same request code.
        shadowOf(activity).callOnActivityResult(declined.requestCode, Activity.RESULT_CANCELED, null);
        // No other resolution is stored, so the sync button has nothing to open.
        click(activity.findViewById(R.id.button_sync_data));
        // The last intent sender request is still the declined one, so the click started nothing
        // new.
        assertSame(declined, shadowOf(activity).getLastIntentSenderRequest());
        // Pausing, stopping, starting and resuming the activity makes it check Fit again.
        controller.pause().stop().start().resume();

        waitFor(() -> shadowOf(activity).getLastIntentSenderRequest() != declined);
        // The new request is a different object with the same consent intent sender.
        assertEquals(declined.intentSender, shadowOf(activity).getLastIntentSenderRequest().intentSender);
    }

    @Test
    public void failedUploadStartsOverWhenTheScreenComesBack() throws Exception {
        Fitness.setAccessGranted(true);
        ActivityController<LoggedInActivity> controller = Robolectric.buildActivity(LoggedInActivity.class).setup();
        LoggedInActivity activity = controller.get();
        // Waits for registration so the Backend can be stopped during the upload that follows.
        waitFor(() -> !JoltPreferences.getJoltUserId(activity).isEmpty());

        Backend.stop();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Error occurred while syncing data, please try again", ShadowToast.getTextOfLatestToast());
        Backend.start();
        // After the Backend comes back, a screen restart begins the upload again, and it ends with
        // FinalActivity and all thirty daily totals.
        controller.pause().stop().start().resume();

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(FinalActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(30, Backend.getDailyTotals(JoltPreferences.getJoltUserId(activity)).size());
    }

    @Test
    public void screenRecreatedDuringRegistrationFinishesItOnce() throws Exception {
        Fitness.setAccessGranted(true);
        ActivityController<LoggedInActivity> controller = Robolectric.buildActivity(LoggedInActivity.class).setup();
        LoggedInActivity old = controller.get();
        waitFor(() -> !JoltPreferences.getJoltUserId(old).isEmpty());
        // Fit answers the weight and height, and the screen turns while the 30 days are read.
        Host.runService(shadowOf(Host.app()).getNextStartedService());
        Host.runService(shadowOf(Host.app()).getNextStartedService());
        // The next started service is left unrun, so the screen is rebuilt while that request is
        // still waiting.
        assertEquals(7, shadowOf(Host.app()).peekNextStartedService().getIntExtra("requestType", 0));

        // recreate hands back a new instance, and the registration must finish in that instance.
        LoggedInActivity activity = controller.recreate().get();

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(FinalActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The old instance starts nothing, so FinalActivity is opened only once.
        assertNull(shadowOf(old).getNextStartedActivity());
    }

    @Test
    public void userWithTrackerConnectedGoesStraightToFinalActivity() throws Exception {
        User user = Host.register(facebookId);
        Object[] answer = new Object[1];
        // The user is marked as having a tracker connected before the screen opens; both listeners
        // write answer so the wait ends on success or error.
        Host.send(new TrackerConnectedRequest(user.getUserId(), response -> answer[0] = response, error -> answer[0] = error));
        waitFor(() -> answer[0] != null);
        Fitness.setAccessGranted(true);
        LoggedInActivity activity = Robolectric.buildActivity(LoggedInActivity.class).setup().get();

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(FinalActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A user who already has a tracker connected gets no daily totals uploaded.
        assertTrue(Backend.getDailyTotals(user.getUserId()).isEmpty());
    }

    @Test
    public void onboardedUserGoesToTheFinalActivityInTheTask() throws Exception {
        JoltPreferences.setCompletedOnBoarding(Host.app());
        Fitness.setAccessGranted(true);
        LoggedInActivity activity = Robolectric.buildActivity(LoggedInActivity.class).setup().get();

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinalActivity.class.getName(), intent.getComponent().getClassName());
        // The flags must be exactly CLEAR_TOP, and the empty user id shows that registration was
        // skipped.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
        assertEquals("", JoltPreferences.getJoltUserId(activity));
    }

    @Test
    public void otherResolvableFailureIsStartedByTheSyncButton() {
        LoggedInActivity activity = Robolectric.buildActivity(LoggedInActivity.class).setup().get();
        PendingIntent resolution = PendingIntent.getActivity(activity, 0, new Intent("resolve"), 0);

        // A failure broadcast with a resolution is stored and not started, as the following
        // assertNull shows.
        broadcastFailure(activity, 4, resolution);
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        click(activity.findViewById(R.id.button_sync_data));

        // The sync button starts the stored resolution.
        assertEquals(resolution.getIntentSender(), shadowOf(activity).getLastIntentSenderRequest().intentSender);
    }

    /**
     * Sends a Fit failure under the action and extra keys the activity reads, then idles the main
     * looper so its receiver runs before the caller checks.
     */
    private static void broadcastFailure(Activity activity, int statusCode, PendingIntent resolution) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("fitStatusUpdateIntent")
                .putExtra("fitExtraFailedStatusCode", statusCode)
                .putExtra("fitExtraFailedIntent", resolution));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
