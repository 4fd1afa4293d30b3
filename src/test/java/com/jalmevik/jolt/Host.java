package com.jalmevik.jolt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import backend.Backend;

import com.android.volley.Request;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.fitness.Fitness;
import com.jalmevik.jolt.models.User;
import com.jalmevik.jolt.network.UserRequest;
import com.jalmevik.jolt.utils.JoltPreferences;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.joda.time.DateTime;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the host's part in tests, because Robolectric only records the services that the app
 * starts: it runs them, lets the main looper deliver Volley's answers and the services' results,
 * and keeps the backend stand-in running.
 */
public final class Host {

    public static final String DATE = "yyyy-MM-dd HH:mm:ss";

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new device for each test: no Fit data and no consent; the backend stand-in runs. */
    public static void reset() throws IOException {
        Backend.start();
        Fitness.clear();
    }

    /** Registers a user with the backend through the app's own UserRequest, and stores the answer. */
    public static User register(String facebookId) throws InterruptedException {
        Object[] answer = new Object[1];
        send(new UserRequest(facebookId, user -> answer[0] = user, error -> answer[0] = error));
        waitFor(() -> answer[0] != null);
        User user = (User) answer[0];
        user.save(app());
        return user;
    }

    /**
     * Hands the user a goal that runs from two days ago to five days ahead, and lets Fit read a day
     * with 10000 steps and 50 kcal, at 70 kg: 249 move points.
     */
    public static void giveActiveGoal(String userId) {
        DateTime now = DateTime.now();
        Backend.addGoal(userId, 1000, now.minusDays(2).toString(DATE), now.plusDays(5).toString(DATE));
        JoltPreferences.setJoltUserBodyWeight(app(), 70f);
        Fitness.setAccessGranted(true);
        Fitness.record(Fitness.TYPE_STEPS, now.minusHours(30).getMillis(), 10000f);
        Fitness.record(Fitness.TYPE_CALORIES, now.minusHours(30).getMillis(), 50f);
    }

    public static void send(Request<?> request) {
        Volley.newRequestQueue(app()).add(request);
    }

    /**
     * Creates the GoogleFitService that the intent names and hands it the intent, on the main
     * thread: Robolectric's ResultReceiver delivers on the sending thread.
     */
    public static GoogleFitService runService(Intent intent) {
        GoogleFitService service = Robolectric.buildIntentService(GoogleFitService.class, intent)
                .create().handleIntent().get();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /**
     * Runs the started services and the main looper until the condition holds, which may be at
     * once; fails after 10 s.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Intent started;
            while ((started = shadowOf(app()).getNextStartedService()) != null) {
                runService(started);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Clicks and lets the click's posted work run, which ButterKnife's next click waits for. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
