/*
 * Holds one day's activity for upload: energy, steps and the day's timestamp. DailyTotalRequest
 * calls toJson once for each total against the same User, turning steps and energy into move
 * points. Energy and steps may be null; the parcel format keeps them nullable by writing a
 * presence byte before each value.
 */
package com.jalmevik.jolt.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalmevik.jolt.utils.JoltPreferences;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyTotal implements Parcelable {
    public static final Creator<DailyTotal> CREATOR = new Creator<DailyTotal>() {
        @Override
        public DailyTotal createFromParcel(Parcel in) {
            return new DailyTotal(in);
        }

        @Override
        public DailyTotal[] newArray(int size) {
            return new DailyTotal[size];
        }
    };

    private Float energy;
    private Integer steps;
    private DateTime date;

    public DailyTotal(DateTime date) {
        setDate(date);
    }

    /**
     * Reads fields in the exact order writeToParcel writes them: energy flag, energy, steps flag,
     * steps. Any change to one method must be mirrored in the other.
     */
    protected DailyTotal(Parcel in) {
        if (in.readByte() == 0) {
            energy = null;
        } else {
            energy = in.readFloat();
        }
        if (in.readByte() == 0) {
            steps = null;
        } else {
            steps = in.readInt();
        }
    }

    public Float getEnergy() {
        return energy;
    }

    public void setEnergy(Float energy) {
        this.energy = energy;
    }

    public Integer getSteps() {
        return steps;
    }

    public void setSteps(Integer steps) {
        this.steps = steps;
    }

    public DateTime getDate() {
        return date;
    }

    public void setDate(DateTime date) {
        this.date = date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        if (energy == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeFloat(energy);
        }
        if (steps == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(steps);
        }
    }

    /**
     * The kcal value is not raw energy: calculateMovePoints combines steps and energy with the
     * user's body weight and height. putOpt leaves out any key whose value is null. getDate() must
     * be non-null here, or toString throws a NullPointerException.
     */
    public JSONObject toJson(User user) throws JSONException {
        JSONObject json = new JSONObject();

        json.putOpt("user_id", user.getUserId());

        json.putOpt("kcal", JoltPreferences.calculateMovePoints(
                getSteps(), getEnergy(),
                user.getBodyWeight(), user.getBodyHeight()));

        json.putOpt("date", getDate().toString("yyyy-MM-dd HH:mm:ss"));

        return json;
    }
}
