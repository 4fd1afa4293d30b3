/*
 * Sends the app's Volley requests through Host to the Backend and checks the parsed answers, or
 * the errors. Each test starts from a reset Backend with a fresh user. send clears the shared
 * answer slot, sends the request and waits until a listener fills the slot.
 */
package com.jalmevik.jolt.network;

import static com.jalmevik.jolt.Host.waitFor;
import static org.junit.Assert.assertEquals;

import backend.Backend;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.jalmevik.jolt.Host;
import com.jalmevik.jolt.models.Goal;
import com.jalmevik.jolt.models.TeamDetails;
import com.jalmevik.jolt.models.User;
import com.jalmevik.jolt.utils.JoltPreferences;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /**
     * Filled by whichever listener fires, so a response object or a VolleyError can be returned by
     * send.
     */
    private final Object[] answer = new Object[1];
    private User user;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        user = Host.register("fb-" + System.nanoTime());
    }

    @Test
    public void userRequestFindsTheRegisteredUserByFacebookId() throws Exception {
        // Registering again with the same Facebook id must give back the same Jolt user id.
        User again = Host.register(user.getFacebookUserId());

        assertEquals(user.getUserId(), again.getUserId());
        assertEquals(user.getFacebookUserId(), Backend.getUser(again.getUserId()).get("fb_app_id"));
    }

    @Test
    public void teamIsJoinedListedAndItsImageStored() throws Exception {
        String teamId = Backend.addTeam("Walkers", "http://localhost/walkers.png");

        send(new TeamJoinRequest(user.getUserId(), teamId, response -> answer[0] = response, error -> answer[0] = error));
        // The join is checked in the Backend record, not in the listener's answer.
        assertEquals(teamId, Backend.getUser(user.getUserId()).get("team_id"));

        TeamDetails team = (TeamDetails) send(new TeamDetailsRequest(Integer.parseInt(teamId),
                response -> answer[0] = response, error -> answer[0] = error));
        // Saving the team details stores its image URL in preferences.
        team.save(Host.app());
        assertEquals("http://localhost/walkers.png", JoltPreferences.getJoltUserTeamImage(Host.app()));

        TeamDetails[] teams = (TeamDetails[]) send(new TeamListRequest(response -> answer[0] = response, error -> answer[0] = error));
        // The list is indexed by team id minus one, so team id 1 sits at index 0.
        assertEquals("http://localhost/walkers.png", teams[Integer.parseInt(teamId) - 1].getTeamImage());
    }

    @Test
    public void goalIsReadWithItsDates() throws Exception {
        Backend.addGoal(user.getUserId(), 500, "2026-03-01 08:00:00", "2026-03-08 20:30:00");

        Goal goal = (Goal) send(new CheckGoalRequest(Integer.parseInt(user.getUserId()),
                response -> answer[0] = response, error -> answer[0] = error));

        assertEquals(500, (int) goal.getGoalPoints());
        // The string dates are parsed as local times, matched here by DateTime values in the
        // default zone.
        assertEquals(new DateTime(2026, 3, 1, 8, 0), goal.getStartDate());
        assertEquals(new DateTime(2026, 3, 8, 20, 30), goal.getEndDate());
    }

    @Test
    public void errorAnswersReachTheErrorListeners() throws Exception {
        VolleyError unknownTeam = (VolleyError) send(new TeamDetailsRequest(999,
                response -> answer[0] = response, error -> answer[0] = error));
        // An unknown team id comes back as a 404 to the error listener.
        assertEquals(404, unknownTeam.networkResponse.statusCode);

        VolleyError noGoal = (VolleyError) send(new ActiveGoalRequest(user.getUserId(), 10,
                response -> answer[0] = response, error -> answer[0] = error));
        // With no goal set, the active goal request also gets a 404.
        assertEquals(404, noGoal.networkResponse.statusCode);
    }

    private Object send(Request<?> request) throws InterruptedException {
        // Clears the slot first, so an answer from an earlier send cannot end the wait.
        answer[0] = null;
        Host.send(request);
        waitFor(() -> answer[0] != null);
        return answer[0];
    }
}
