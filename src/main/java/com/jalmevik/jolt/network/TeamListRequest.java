package com.jalmevik.jolt.network;

import com.android.volley.Response;
import com.jalmevik.jolt.Constants;
import com.jalmevik.jolt.models.TeamDetails;

/**
 * GETs the team list with no parameters. Gson maps the response, an array of teams, onto
 * TeamDetails.
 */
public class TeamListRequest extends GsonRequest<TeamDetails[]> {

    public TeamListRequest(Response.Listener<TeamDetails[]> listener, Response.ErrorListener errorListener) {
        super(Method.GET, String.format(Constants.API + "/api/team_list/index.php"),
                TeamDetails[].class, null, listener, errorListener);
    }
}
