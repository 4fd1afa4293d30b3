/*
 * POSTs a request for a user to join a team, sending both ids as strings in a JSON body.
 */
package com.jalmevik.jolt.network;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.jalmevik.jolt.Constants;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class TeamJoinRequest extends StringRequest {

    private static final String TAG = ActiveGoalRequest.class.getSimpleName();
    private String mUserId;
    private String mTeamId;

    public TeamJoinRequest(String userId, String teamId,
                           Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST,
                String.format("%s/api/team_join/post.php", Constants.API),
                listener, errorListener);
        mUserId = userId;
        mTeamId = teamId;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    /**
     * If put fails, the error is only logged and the body is sent with the keys added so far. A
     * null id removes its key instead of sending a JSON null.
     */
    @Override
    public byte[] getBody() {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("user_id", mUserId);
            jsonBody.put("team_id", mTeamId);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        String requestBody = jsonBody.toString();
        byte[] body = null;
        try {
            body = requestBody.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return body;
    }
}
