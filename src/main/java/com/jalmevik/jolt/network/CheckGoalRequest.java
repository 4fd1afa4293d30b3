/*
 * GETs the active goal for a user, passing the id as the user_id query parameter and giving Goal
 * as the type for the response to be mapped onto.
 */
package com.jalmevik.jolt.network;

import com.android.volley.Response;
import com.jalmevik.jolt.Constants;
import com.jalmevik.jolt.models.Goal;

public class CheckGoalRequest extends GsonRequest<Goal> {

    public CheckGoalRequest(int userId,
                            Response.Listener<Goal> listener, Response.ErrorListener errorListener) {
        super(Method.GET, String.format(Constants.API + "/api/active_goal/index.php?" +
                "user_id=%d", userId), Goal.class, null, listener, errorListener);
    }
}
