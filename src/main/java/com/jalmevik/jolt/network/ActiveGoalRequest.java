/*
 * POSTs the user's current move points to the active-goal endpoint as a JSON body. The body also
 * carries a timestamp in epoch milliseconds, taken at the moment Volley asks for the body.
 */
package com.jalmevik.jolt.network;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class ActiveGoalRequest extends StringRequest {

    private static final String TAG = ActiveGoalRequest.class.getSimpleName();
    private String mUserId;
    private Integer movePoints;

    public ActiveGoalRequest(String userId, Integer movePoints,
                             Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, String.format("%s/api/active_goal/index.php", com.jalmevik.jolt.Constants.API), listener, errorListener);
        mUserId = userId;
        this.movePoints = movePoints;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    /**
     * The body is rebuilt on each call, so the timestamp reflects send time. If put fails, the
     * error is only logged and the body is sent with the keys added so far. A null movePoints
     * removes the "currentPoints" key rather than sending null.
     */
    @Override
    public byte[] getBody() {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("user_id", mUserId);
            jsonBody.put("currentPoints", movePoints);
            jsonBody.put("timeStamp", DateTime.now().getMillis());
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
