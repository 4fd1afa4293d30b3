/*
 * Uploads a batch of daily totals for one user as a single JSON POST. Each DailyTotal is converted
 * by its own toJson against the stored user, which also turns steps and energy into move points.
 */
package com.jalmevik.jolt.network;

import android.support.annotation.NonNull;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.jalmevik.jolt.models.DailyTotal;
import com.jalmevik.jolt.models.User;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyTotalRequest extends StringRequest {

    private static final String TAG = DailyTotalRequest.class.getSimpleName();
    private User user;

    private List<DailyTotal> dailyTotals;

    /**
     * The list is kept by reference, so totals added or removed before Volley builds the body
     * change what is sent.
     */
    public DailyTotalRequest(@NonNull User user, @NonNull List<DailyTotal> dailyTotals,
                             Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, String.format("%s/api/daily_total/index.php", com.jalmevik.jolt.Constants.API), listener, errorListener);
        this.user = user;
        this.dailyTotals = dailyTotals;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    /**
     * Every total is converted against the same user. If one total throws, the request fails, and
     * Volley hands the error to the error listener. Returns null if encoding fails.
     */
    @Override
    public byte[] getBody() {
        JSONObject requestBody = new JSONObject();

        JSONArray totals = new JSONArray();
        try {
            // For example, two totals produce {"daily_totals":[{...},{...}]}, each element holding
            // user_id, kcal and date. An empty list sends an empty array.
            for (DailyTotal dailyTotal : dailyTotals) {
                totals.put(dailyTotal.toJson(user));
            }
            requestBody.put("daily_totals", totals);
        } catch (JSONException je) {
            Log.e(TAG, je.getLocalizedMessage(), je);
            throw new IllegalStateException(je);
        }

        byte[] body = null;
        try {
            body = requestBody.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException ignored) {
            // NOP
        }
        return body;
    }

    /**
     * Supplies user_id as a request parameter, taken from the same user whose id appears inside
     * each serialised total.
     */
    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", user.getUserId());
        return params;
    }
}
