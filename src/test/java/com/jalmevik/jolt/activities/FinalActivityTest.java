/*
 * Robolectric tests that drive FinalActivity against a Backend reset before each test, with a user
 * registered under a fresh Facebook id. Each test seeds preferences, installed packages, Fit
 * access or Backend goals before building the activity, then clicks views and checks the intents
 * started, dialogs, toasts, preferences and Backend records that follow. Work that ends off the
 * main thread is awaited with Host.waitFor, and dialog buttons are pressed through chooseInDialog.
 * The sync tests cover an active goal, no goal, an ended goal, a Fit refusal, and leaving the
 * screen midway.
 */
package com.jalmevik.jolt.activities;

import static com.jalmevik.jolt.Host.click;
import static com.jalmevik.jolt.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import backend.Backend;

import com.firebase.jobdispatcher.GooglePlayDriver;
import com.google.android.gms.fitness.Fitness;
import com.jalmevik.jolt.Host;
import com.jalmevik.jolt.R;
import com.jalmevik.jolt.models.User;
import com.jalmevik.jolt.sync.FitnessCheckJobService;
import com.jalmevik.jolt.utils.FontLoader;
import com.jalmevik.jolt.utils.JoltPreferences;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FinalActivityTest {

    /**
     * The user registered in setUp; tests read its user id and Facebook id to match Backend
     * records and intent extras.
     */
    private User user;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        // The nanoTime suffix gives each test its own Facebook id.
        user = Host.register("fb-" + System.nanoTime());
    }

    @Test
    public void firstVisitOpensTheTutorialAndShowsTheOverlayUntilDismissed() throws Exception {
        // With firstVisit true, open sets neither flag, so the activity starts the tutorial and
        // shows its overlay.
        FinalActivity activity = open(true);

        assertEquals(OnBoardActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The check job must be scheduled under the tag "jolt_check_job" and run
        // FitnessCheckJobService.
        assertEquals(FitnessCheckJobService.class, GooglePlayDriver.getScheduledJob("jolt_check_job").getService());
        // assertSame passes only if FontLoader hands back the same Typeface instance for the same
        // font, and the activity sets that instance on the coach text.
        assertSame(FontLoader.getTypeFace(activity, FontLoader.LATO_BOLD), activity.mCoachText.getTypeface());
        assertEquals(View.VISIBLE, activity.mViewOverlay.getVisibility());
        assertTrue(JoltPreferences.getCompletedOnBoarding(activity));

        click(activity.mDismissButton);

        // The overlay does not hide at once after the click, so the test waits for GONE before
        // checking the second messenger button.
        waitFor(() -> activity.mViewOverlay.getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.mButtonMessenger2.getVisibility());
    }

    @Test
    public void laterVisitShowsNeitherTutorialNorOverlay() {
        FinalActivity activity = open(false);

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.GONE, activity.mViewOverlay.getVisibility());
    }

    @Test
    public void storedTeamImageIsShown() throws Exception {
        // The stored team image is a path to a drawable file inside the source tree, so the
        // activity has a real file to load.
        JoltPreferences.setJoltUserTeamImage(Host.app(), new File("src/main/res/drawable/jolt_head.png").getAbsolutePath());
        FinalActivity activity = open(false);

        // The layout gives the view no image.
        waitFor(() -> activity.mTeamImage.getDrawable() != null);
    }

    @Test
    public void installedMessengerOpensTheBotsChat() {
        // Registering a package named com.facebook.orca makes the activity treat Messenger as
        // installed.
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.facebook.orca";
        shadowOf(Host.app().getPackageManager()).installPackage(messenger);
        FinalActivity activity = open(false);

        click(activity.mButtonMessenger);

        // With Messenger installed, the click opens an m.me link built from the bot's id string.
        assertEquals("https://m.me/" + activity.getString(R.string.fb_messenger_id),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void missingMessengerOffersBrowserAndPlayStore() {
        // No Messenger package is installed here, so each click opens a dialog instead of an
        // intent.
        FinalActivity activity = open(false);

        click(activity.mButtonMessenger);
        // The positive button opens the bot's chat on messenger.com in a browser.
        chooseInDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://www.messenger.com/t/" + activity.getString(R.string.fb_messenger_id),
                shadowOf(activity).getNextStartedActivity().getDataString());

        // The first choice closed the dialog, so a second click is needed to test the negative
        // button.
        click(activity.mButtonMessenger);
        chooseInDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("market://details?id=com.facebook.orca", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void profileButtonOpensTheUsersWebProfile() throws Exception {
        FinalActivity activity = open(false);

        click(activity.findViewById(R.id.button_profile));

        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The profile intent carries the user's Jolt id as "extra_user_id".
        assertEquals(user.getUserId(), intent.getStringExtra("extra_user_id"));
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        // UserProfileActivity's content view has the WebView as its first child.
        WebView webView = (WebView) ((ViewGroup) profile.findViewById(android.R.id.content)).getChildAt(0);
        // The page is fetched from the URL the WebView last loaded and must list the user's
        // Facebook id in a <dd> element.
        String page = new String(new URL(shadowOf(webView).getLastLoadedUrl()).openStream().readAllBytes(),
                StandardCharsets.UTF_8);
        assertTrue(page.contains("<dd>" + user.getFacebookUserId() + "</dd>"));
    }

    @Test
    public void syncWithActiveGoalPostsTheNewPointsAndShowsSuccess() throws Exception {
        Host.giveActiveGoal(user.getUserId());
        FinalActivity activity = open(false);

        click(activity.mButtonSync);
        // While the sync runs, the button carries an animation.
        assertNotNull(activity.mButtonSync.getAnimation());

        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The dialog is an appcompat AlertDialog, so its title is found by appcompat's alertTitle
        // id.
        TextView title = ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("Sync Success!", title.getText().toString());
        // The new points must be stored both in the Backend goal and in preferences, along with
        // seven daily totals.
        assertEquals(249L, ((Number) Backend.getGoal(user.getUserId()).get("current_points")).longValue());
        assertEquals(249, (int) JoltPreferences.getJoltCurrentPoints(activity));
        assertEquals(7, Backend.getDailyTotals(user.getUserId()).size());
        // Once the sync finishes, the button's animation is cleared.
        assertNull(activity.mButtonSync.getAnimation());
    }

    @Test
    public void syncWithoutGoalAsksForOneInMessenger() throws Exception {
        FinalActivity activity = open(false);

        click(activity.mButtonSync);

        // With no goal, the sync ends in a toast and no dialog.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You currently don't have a goal setup, head over to Messenger to set one up",
                ShadowToast.getTextOfLatestToast());
        assertNull(activity.mButtonSync.getAnimation());
    }

    @Test
    public void fitErrorStopsTheSpinner() throws Exception {
        Host.giveActiveGoal(user.getUserId());
        // Fit refuses access, so no step data can be read.
        Fitness.setAccessGranted(false);
        FinalActivity activity = open(false);

        click(activity.mButtonSync);

        waitFor(() -> activity.mButtonSync.getAnimation() == null);
        // The goal was read and saved; Fit's refusal stopped the chain.
        assertEquals(1000, (int) JoltPreferences.getGoalPoints(activity));
        assertNull(ShadowDialog.getLatestDialog());
        // The Backend goal keeps zero points because nothing was posted.
        assertEquals(0L, ((Number) Backend.getGoal(user.getUserId()).get("current_points")).longValue());
    }

    @Test
    public void syncWithEndedGoalSavesItAndStopsTheSpinner() throws Exception {
        DateTime now = DateTime.now();
        // The goal started nine days ago and ended two days ago, so it is no longer active.
        Backend.addGoal(user.getUserId(), 700, now.minusDays(9).toString(Host.DATE), now.minusDays(2).toString(Host.DATE));
        FinalActivity activity = open(false);

        click(activity.mButtonSync);

        waitFor(() -> activity.mButtonSync.getAnimation() == null);
        assertEquals(700, (int) JoltPreferences.getGoalPoints(activity));
        // No service was started, so an ended goal is saved without asking Fit for data.
        assertNull(shadowOf(Host.app()).peekNextStartedService());
    }

    @Test
    public void leavingDuringSyncNeitherCrashesNorShowsTheDialog() throws Exception {
        Host.giveActiveGoal(user.getUserId());
        // The controller is kept so the activity can be destroyed while its sync is still running.
        ActivityController<FinalActivity> left = Robolectric.buildActivity(FinalActivity.class).setup();
        click(left.get().mButtonSync);
        // Fit is asked; the user leaves before it answers.
        waitFor(() -> shadowOf(Host.app()).peekNextStartedService() != null);
        // The activity is destroyed while Fit's request is still pending.
        left.pause().stop().destroy();
        waitFor(() -> shadowOf(Host.app()).peekNextStartedService() == null);
        // The late Fit answer must not lead to any daily totals being posted.
        assertTrue(Backend.getDailyTotals(user.getUserId()).isEmpty());

        ActivityController<FinalActivity> later = Robolectric.buildActivity(FinalActivity.class).setup();
        click(later.get().mButtonSync);
        // The new points reach the server; the user leaves before its answer arrives.
        waitFor(() -> JoltPreferences.getJoltCurrentPoints(Host.app()) == 249);
        // Polls every 10 ms, for at most about ten seconds, until the Backend holds 249 points;
        // only then is the activity destroyed.
        for (int i = 0; i < 1000 && ((Number) Backend.getGoal(user.getUserId()).get("current_points")).intValue() != 249; i++) {
            Thread.sleep(10);
        }
        later.pause().stop().destroy();
        // The sleep and the main looper idle let any late server answer reach the destroyed
        // activity before checking that no dialog appeared.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * With firstVisit false, both flags are set before the activity is built, so it skips the
     * tutorial and the overlay.
     */
    private static FinalActivity open(boolean firstVisit) {
        if (!firstVisit) {
            JoltPreferences.setSeenTutorial(Host.app());
            JoltPreferences.setCompletedOnBoarding(Host.app());
        }
        return Robolectric.buildActivity(FinalActivity.class).setup().get();
    }

    /**
     * Clicks the given button of the latest AlertDialog, then idles the main looper so the intent
     * its handler starts is recorded.
     */
    private static void chooseInDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
