/*
 * GETs one team's details by id, passing it as the team_id query parameter and giving TeamDetails
 * as the type for the response to be mapped onto.
 */
package com.jalmevik.jolt.network;

import com.android.volley.Response;
import com.jalmevik.jolt.Constants;
import com.jalmevik.jolt.models.TeamDetails;

public class TeamDetailsRequest extends GsonRequest<TeamDetails> {

    public TeamDetailsRequest(int teamId,
                              Response.Listener<TeamDetails> listener, Response.ErrorListener errorListener) {
        super(Method.GET, String.format(Constants.API + "/api/team_details/index.php?" +
                "team_id=%d", teamId), TeamDetails.class, null, listener, errorListener);
    }
}
