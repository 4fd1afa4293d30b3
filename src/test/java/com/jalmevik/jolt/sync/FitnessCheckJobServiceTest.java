/*
 * Drives the scheduled fitness check job end to end under Robolectric. Each test resets Host and
 * registers a fresh user. Opening FinalActivity schedules the job under the tag "jolt_check_job",
 * and the test then starts the job's service itself. Assertions read the in-memory Backend and
 * JoltPreferences to see what the job stored. The cases are an active goal, no goal, an ended
 * goal, and a stop that comes while the job's own started service is pending.
 */
package com.jalmevik.jolt.sync;

import static com.jalmevik.jolt.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import backend.Backend;

import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobService;
import com.jalmevik.jolt.Host;
import com.jalmevik.jolt.activities.FinalActivity;
import com.jalmevik.jolt.models.User;
import com.jalmevik.jolt.utils.JoltPreferences;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FitnessCheckJobServiceTest {

    private User user;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        // The nanoTime suffix gives each test its own id, so users from earlier tests are not
        // picked up again.
        user = Host.register("fb-" + System.nanoTime());
    }

    @Test
    public void scheduledCheckPostsTheActiveGoalsNewPointsAndFinishes() throws Exception {
        Host.giveActiveGoal(user.getUserId());

        JobService service = runScheduledJob();

        // Backend values may come back as Long (Gson's LONG_OR_DOUBLE policy) or as the int that
        // addGoal stored, so the value is read through Number.
        assertEquals(249L, ((Number) Backend.getGoal(user.getUserId()).get("current_points")).longValue());
        assertEquals(249, (int) JoltPreferences.getJoltCurrentPoints(service));
        assertEquals(7, Backend.getDailyTotals(user.getUserId()).size());
    }

    @Test
    public void scheduledCheckWithoutGoalFinishes() throws Exception {
        runScheduledJob();

        assertTrue(Backend.getDailyTotals(user.getUserId()).isEmpty());
    }

    @Test
    public void scheduledCheckWithEndedGoalFinishes() throws Exception {
        DateTime now = DateTime.now();
        // This goal ran from nine days ago to two days ago, so it has ended before the job runs.
        // The job still saves its 700 goal points locally but posts no daily totals.
        Backend.addGoal(user.getUserId(), 700, now.minusDays(9).toString(Host.DATE), now.minusDays(2).toString(Host.DATE));

        runScheduledJob();

        assertEquals(700, (int) JoltPreferences.getGoalPoints(Host.app()));
        assertTrue(Backend.getDailyTotals(user.getUserId()).isEmpty());
    }

    @Test
    public void stoppedCheckIgnoresFitsLateAnswer() throws Exception {
        Host.giveActiveGoal(user.getUserId());
        Robolectric.buildActivity(FinalActivity.class).setup();
        Job job = GooglePlayDriver.getScheduledJob("jolt_check_job");
        JobService service = Robolectric.buildService(job.getService()).create().get();
        service.onStartJob(job);
        // Waiting until the job has started its own service makes the stop below arrive while that
        // work is still pending.
        waitFor(() -> shadowOf(Host.app()).peekNextStartedService() != null);

        // Returning true asks the scheduler to run the job again.
        assertTrue(service.onStopJob(job));

        waitFor(() -> shadowOf(Host.app()).peekNextStartedService() == null);
        assertTrue(Backend.getDailyTotals(user.getUserId()).isEmpty());
        // A stopped job must not also call jobFinished, which here ends in stopSelf.
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    /** Opens the home screen, which schedules the check, and runs the job as the scheduler would. */
    private static JobService runScheduledJob() throws InterruptedException {
        Robolectric.buildActivity(FinalActivity.class).setup();
        Job job = GooglePlayDriver.getScheduledJob("jolt_check_job");
        JobService service = Robolectric.buildService(job.getService()).create().get();

        // True means work continues after onStartJob returns, hence the wait below.
        assertTrue(service.onStartJob(job));

        // The stub's jobFinished calls stopSelf, so being stopped by itself marks the job's work
        // as done.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        return service;
    }
}
