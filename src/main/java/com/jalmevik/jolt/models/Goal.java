/*
 * Describes the user's point goal: a target, the current progress and a start and end date. An
 * instance is built in one of three ways: from stored preferences through the Context constructor,
 * from a server response through Gson using the snake_case names, or from a Parcel. save writes
 * the goal back to preferences. In preferences the dates are strings in "yyyy-MM-dd HH:mm:ss"
 * format, while parcels carry them as epoch milliseconds.
 */
package com.jalmevik.jolt.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalmevik.jolt.utils.JoltPreferences;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;

public class Goal implements Parcelable {
    public static final Creator<Goal> CREATOR = new Creator<Goal>() {
        @Override
        public Goal createFromParcel(Parcel in) {
            return new Goal(in);
        }

        @Override
        public Goal[] newArray(int size) {
            return new Goal[size];
        }
    };
    @Expose
    @SerializedName("goal_points")
    private Integer goalPoints;
    @Expose
    @SerializedName("current_points")
    private Integer currentPoints;
    @Expose
    @SerializedName("start_date")
    private DateTime startDate;
    @Expose
    @SerializedName("end_date")
    private DateTime endDate;

    /**
     * An empty stored date string means no date was saved, so the field stays null and isValid
     * then reports false. Parsing uses the same pattern that save writes with.
     */
    public Goal(Context context) {
        setGoalPoints(JoltPreferences.getGoalPoints(context));
        setCurrentPoints(JoltPreferences.getJoltCurrentPoints(context));
        String startDate = JoltPreferences.getJoltGoalStartDate(context);
        if (!startDate.isEmpty())
            setStartDate(DateTime.parse(startDate, DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")));
        String endDate = JoltPreferences.getJoltGoalEndDate(context);
        if (!endDate.isEmpty())
            setEndDate(DateTime.parse(endDate, DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")));
    }

    /**
     * currentPoints is not checked, so a goal with no progress value still counts as valid.
     */
    public boolean isValid() {
        return getGoalPoints() != null
                && getStartDate() != null
                && getEndDate() != null;
    }

    /**
     * Precondition: the start and end dates must be non-null, or toString throws, so check isValid
     * first. Every call also stamps the last sync time with the current time.
     */
    public void save(Context context) {
        JoltPreferences.setJoltGoalPoints(context, getGoalPoints());
        JoltPreferences.setJoltCurrentPoints(context, getCurrentPoints());
        JoltPreferences.setJoltGoalStartDate(context, getStartDate().toString("yyyy-MM-dd HH:mm:ss"));
        JoltPreferences.setJoltGoalEndDate(context, getEndDate().toString("yyyy-MM-dd HH:mm:ss"));
        JoltPreferences.setJoltLastSyncDate(context, DateTime.now().toString("yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * A null end date gives false rather than an error. The start date is ignored, so a goal that
     * has not started yet still counts as active.
     */
    public boolean isActive() {
        return getEndDate() != null && DateTime.now().isBefore(getEndDate());
    }

    /**
     * Both ends are exclusive: a target exactly at the start or end instant returns false.
     */
    public boolean isInDateRange(DateTime targetDate) {
        return targetDate.isAfter(getStartDate()) && targetDate.isBefore(getEndDate());
    }

    /**
     * Mirrors writeToParcel field by field: a presence byte, then an int or epoch-millis long.
     * Dates come back in the device's default time zone.
     */
    public Goal(Parcel in) {
        if (in.readByte() == 0) {
            goalPoints = null;
        } else {
            goalPoints = in.readInt();
        }
        if (in.readByte() == 0) {
            currentPoints = null;
        } else {
            currentPoints = in.readInt();
        }
        if (in.readByte() == 0) {
            startDate = null;
        } else {
            startDate = new DateTime(in.readLong());
        }
        if (in.readByte() == 0) {
            endDate = null;
        } else {
            endDate = new DateTime(in.readLong());
        }
    }

    public Integer getGoalPoints() {
        return goalPoints;
    }

    public void setGoalPoints(Integer goalPoints) {
        this.goalPoints = goalPoints;
    }

    public Integer getCurrentPoints() {
        return currentPoints;
    }

    public void setCurrentPoints(Integer currentPoints) {
        this.currentPoints = currentPoints;
    }

    public DateTime getStartDate() {
        return startDate;
    }

    public void setStartDate(DateTime startDate) {
        this.startDate = startDate;
    }

    public DateTime getEndDate() {
        return endDate;
    }

    public void setEndDate(DateTime endDate) {
        this.endDate = endDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        if (goalPoints == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(goalPoints);
        }
        if (currentPoints == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(currentPoints);
        }
        if (startDate == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(startDate.getMillis());
        }
        if (endDate == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(endDate.getMillis());
        }
    }

    /**
     * Renders the goal as JSON indented by one space, for display or logging. Null fields are left
     * out by putOpt. On a JSONException the result is an empty string.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();

        String result = "";
        try {
            json.putOpt("goal_points", getGoalPoints());
            json.putOpt("current_points", getCurrentPoints());
            json.putOpt("start_date",
                    getStartDate() != null ? getStartDate().toString("yyyy-MM-dd HH:mm:ss") : null);
            json.putOpt("end_date",
                    getEndDate() != null ? getEndDate().toString("yyyy-MM-dd HH:mm:ss") : null);
            result = json.toString(1);
        } catch (JSONException e) {
            // NOP
        }

        return result;
    }
}
