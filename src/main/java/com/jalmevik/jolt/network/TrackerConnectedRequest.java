package com.jalmevik.jolt.network;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.jalmevik.jolt.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * POSTs the user id to mark the user's tracker as connected. From then on the user service
 * answers tracker_connected 1 for this user.
 */
public class TrackerConnectedRequest extends StringRequest {

    private String mUserId;

    public TrackerConnectedRequest(String userId,
                                   Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, String.format("%s:8080/v1/user/tracker_connected", Constants.API), listener, errorListener);
        mUserId = userId;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", mUserId);
        return params;
    }
}
