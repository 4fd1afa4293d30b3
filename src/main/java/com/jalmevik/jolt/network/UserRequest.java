/*
 * POSTs the given token to the v1/user endpoint on port 8080 of the API host, and the response is
 * mapped onto a User.
 */
package com.jalmevik.jolt.network;

import com.android.volley.Response;
import com.jalmevik.jolt.Constants;
import com.jalmevik.jolt.models.User;

import java.util.HashMap;
import java.util.Map;

public class UserRequest extends GsonRequest<User> {

    private String mFacebookToken;

    public UserRequest(String facebookToken,
                       Response.Listener<User> listener, Response.ErrorListener errorListener) {
        super(Method.POST, String.format("%s:8080/v1/user", Constants.API), User.class, null, listener, errorListener);
        mFacebookToken = facebookToken;
    }

    /**
     * The token is sent under the form parameter name "fb_app_id".
     */
    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("fb_app_id", mFacebookToken);
        return params;
    }
}
