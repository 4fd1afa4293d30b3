/*
 * Moves the user's ids, body measures and profile strings between three places. The Context
 * constructor reads every field from JoltPreferences, and save writes every field back. Gson fills
 * the exposed fields from a JSON answer, and toJson writes them out under the same keys. So a user
 * parsed from the service's answer and then saved replaces what preferences held.
 */
package com.jalmevik.jolt.models;

import android.content.Context;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalmevik.jolt.utils.JoltPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user and the profile kept in preferences. It is filled from preferences, or from
 * the user service's answer through the exposed Gson fields, which use the same keys as toJson.
 */
public class User {

    private static final String TAG = User.class.getSimpleName();

    @Expose
    @SerializedName("id")
    private String userId;
    @Expose
    @SerializedName("fb_app_id")
    private String facebookUserId;
    /**
     * Unit is kept apart in bodyWeightUnit. GoogleFitService writes a kilogram value to the same
     * preference without touching the unit.
     */
    @Expose
    @SerializedName("weight")
    private float bodyWeight;
    /**
     * GoogleFitService writes this preference in centimetres, having multiplied Fit's metres by
     * 100.
     */
    @Expose
    @SerializedName("height")
    private float bodyHeight;
    @Expose
    @SerializedName("weight_unit")
    private String bodyWeightUnit;
    @Expose
    @SerializedName("height_unit")
    private String bodyHeightUnit;
    @Expose
    @SerializedName("gender")
    private String gender;
    /**
     * Kept as the string received and not parsed.
     */
    @Expose
    @SerializedName("birthday")
    private String birthday;
    @Expose
    @SerializedName("time_zone")
    private String timeZone;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("first_name")
    private String firstName;
    @Expose
    @SerializedName("last_name")
    private String lastName;

    /**
     * Gson does not use this constructor, since it takes a Context. A user parsed from JSON leaves
     * keys absent from the answer as null, or 0 for the floats.
     */
    public User(Context context) {
        userId = JoltPreferences.getJoltUserId(context);
        facebookUserId = JoltPreferences.getFacebookUserId(context);
        bodyWeight = JoltPreferences.getJoltUserBodyWeight(context);
        bodyHeight = JoltPreferences.getJoltUserBodyHeight(context);
        bodyWeightUnit = JoltPreferences.getJoltUserBodyWeightUnit(context);
        bodyHeightUnit = JoltPreferences.getJoltUserBodyHeightUnit(context);
        gender = JoltPreferences.getJoltUserGender(context);
        birthday = JoltPreferences.getJoltUserBirthday(context);
        timeZone = JoltPreferences.getJoltUserTimeZone(context);
        email = JoltPreferences.getJoltUserEmail(context);
        firstName = JoltPreferences.getJoltUserFirstName(context);
        lastName = JoltPreferences.getJoltUserLastName(context);
    }

    /**
     * Stores the ids, the body measures and the profile. The string fields that preferences
     * default to null are written as they are.
     */
    public void save(Context context) {
        // Every field is written, so a weight or height that is missing from a parsed answer is
        // passed on as 0.
        JoltPreferences.setJoltUserId(context, userId);
        JoltPreferences.setFacebookUserId(context, facebookUserId);
        JoltPreferences.setJoltUserBodyWeight(context, bodyWeight);
        JoltPreferences.setJoltUserBodyHeight(context, bodyHeight);
        JoltPreferences.setJoltUserBodyWeightUnit(context, bodyWeightUnit);
        JoltPreferences.setJoltUserBodyHeightUnit(context, bodyHeightUnit);
        JoltPreferences.setJoltUserGender(context, gender);
        JoltPreferences.setJoltUserBirthday(context, birthday);
        JoltPreferences.setJoltUserTimeZone(context, timeZone);
        JoltPreferences.setJoltUserEmail(context, email);
        JoltPreferences.setJoltUserFirstName(context, firstName);
        JoltPreferences.setJoltUserLastName(context, lastName);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFacebookUserId() {
        return facebookUserId;
    }

    public float getBodyWeight() {
        return bodyWeight;
    }

    public float getBodyHeight() {
        return bodyHeight;
    }

    /**
     * The keys match the Gson names, and null values are left out. On a JSONException the result
     * holds the keys put before it.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("id", getUserId());
            json.putOpt("fb_app_id", getFacebookUserId());
            // put takes the float widened to a double and throws JSONException for NaN or
            // infinity. With a NaN weight, the result holds only "id" and "fb_app_id".
            json.put("weight", getBodyWeight());
            json.put("height", getBodyHeight());
            json.putOpt("weight_unit", bodyWeightUnit);
            json.putOpt("height_unit", bodyHeightUnit);
            json.putOpt("gender", gender);
            json.putOpt("birthday", birthday);
            json.putOpt("time_zone", timeZone);
            json.putOpt("email", email);
            json.putOpt("first_name", firstName);
            json.putOpt("last_name", lastName);
        } catch (JSONException e) {
            // The partial object is still returned, so callers do not learn that the keys from
            // "weight" on are missing.
            Log.e(TAG, e.getMessage(), e);
        }
        return json;
    }
}
