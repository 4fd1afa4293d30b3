/*
 * Carries a team's image URL, which Gson fills from the "image_url" field of team detail and team
 * list responses. save copies the URL into preferences. Parcels hold a presence byte followed by
 * the string, so a null image survives the round trip.
 */
package com.jalmevik.jolt.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalmevik.jolt.utils.JoltPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamDetails implements Parcelable {
    public static final Creator<TeamDetails> CREATOR = new Creator<TeamDetails>() {
        @Override
        public TeamDetails createFromParcel(Parcel in) {
            return new TeamDetails(in);
        }

        @Override
        public TeamDetails[] newArray(int size) {
            return new TeamDetails[size];
        }
    };
    @Expose
    @SerializedName("image_url")
    private String teamImage;

    /**
     * The context is not used; the image starts as null until Gson or setTeamImage fills it.
     */
    public TeamDetails(Context context) {
    }

    /**
     * Stores whatever getTeamImage returns, including null.
     */
    public void save(Context context) {
        JoltPreferences.setJoltUserTeamImage(context, getTeamImage());
    }

    /**
     * Reads the presence byte first, matching the order writeToParcel uses.
     */
    public TeamDetails(Parcel in) {
        if (in.readByte() == 0) {
            teamImage = null;
        } else {
            teamImage = in.readString();
        }
    }

    public String getTeamImage() {
        return teamImage;
    }

    public void setTeamImage(String teamImage) {
        this.teamImage = teamImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        if (teamImage == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeString(teamImage);
        }
    }

    /**
     * Uses the key "teamImage" rather than the server name "image_url". A null image gives "{}",
     * and a JSONException gives an empty string.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();

        String result = "";
        try {
            json.putOpt("teamImage", getTeamImage());
            result = json.toString(1);
        } catch (JSONException e) {
            // NOP
        }

        return result;
    }
}
