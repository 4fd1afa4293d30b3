package com.jalmevik.jolt.network;

import com.android.volley.Response;
import com.jalmevik.jolt.Constants;
import com.jalmevik.jolt.models.Goal;

/**
 * GETs the team list with no parameters. Gson maps the response onto Goal.
 */
public class TeamListRequest extends GsonRequest<Goal> {

    public TeamListRequest(Response.Listener<Goal> listener, Response.ErrorListener errorListener) {
        super(Method.GET, String.format(Constants.API + "/api/team_list/index.php"),
                Goal.class, null, listener, errorListener);
    }
}
