/*
 * Wraps one private SharedPreferences file, "JoltPrefs", in static getters and setters for the
 * user's account links, profile, body measurements and goal progress. It also holds a move-points
 * formula and two installed-app checks. Every setter takes a fresh editor and calls commit, which
 * writes synchronously and whose result is ignored. Getters fall back to a default when a key is
 * absent: an empty string for ids and dates, null for profile fields, "kg" and "cm" for units,
 * zero for numbers and false for flags.
 */
package com.jalmevik.jolt.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.annotation.CheckResult;

public class JoltPreferences {

    /**
     * These key strings are what is stored on the device, so changing one leaves values already
     * saved under the old key unread; the constant names do not always match them.
     */
    private static final String SLACK_TEAM_ID = "slack_team_id";
    private static final String SLACK_USER_ID = "slack_user_id";
    private static final String SLACK_USER_NAME = "slack_user_name";
    private static final String COMPLETED_AUTHORIZATION = "completed_authorization";
    private static final String COMPLETED_ON_BOARDING = "completed_on_boarding";
    private static final String JOLT_USER_ID = "jolt_user_id";
    private static final String JOLT_USER_TEAM_ID = "jolt_team_id";
    private static final String JOLT_USER_TEAM_IMAGE = "jolt_team_image";
    /**
     * The value lives under a body-mass key; getJoltUserBodyWeight and setJoltUserBodyWeight both
     * use it.
     */
    private static final String JOLT_USER_BODY_WEIGHT = "jolt_user_body_mass";
    private static final String JOLT_USER_BODY_HEIGHT = "jolt_user_body_height";
    private static final String JOLT_USER_BODY_HEIGHT_UNIT = "jolt_body_height_unit";
    private static final String JOLT_USER_BODY_WEIGHT_UNIT = "jolt_user_body_weight_unit";
    private static final String FACEBOOK_USER_ID = "facebook_user_id";
    private static final String JOLT_GOAL_POINTS = "jolt_goal_points";
    private static final String JOLT_CURRENT_POINTS = "jolt_current_points";
    private static final String JOLT_GOAL_START_DATE = "jolt_goal_start_date";
    private static final String JOLT_GOAL_END_DATE = "jolt_goal_end_date";
    private static final String JOLT_LAST_SYNC_DATE = "jolt_last_sync_date";
    private static final String JOLT_LAST_CALORIES = "jolt_last_calories";
    private static final String JOLT_USER_TIME_ZONE = "jolt_user_time_zone";
    private static final String JOLT_USER_BIRTHDAY = "jolt_user_birthday";
    private static final String JOLT_USER_GENDER = "jolt_user_gender";
    private static final String JOLT_USER_EMAIL = "jolt_user_email";
    private static final String JOLT_USER_FIRST_NAME = "jolt_user_first_name";
    private static final String JOLT_USER_LAST_NAME = "jolt_user_last_name";
    private static final String JOLT_SEEN_TUTORIAL = "jolt_seen_tutorial";

    /**
     * Looked up by name on every call; MODE_PRIVATE limits the file to this app.
     */
    private static SharedPreferences getSettings(Context context) {
        return context.getSharedPreferences("JoltPrefs", Context.MODE_PRIVATE);
    }

    /**
     * A new editor each time means each setter is its own separate commit.
     */
    private static SharedPreferences.Editor getSettingsEditor(Context context) {
        return getSettings(context).edit();
    }

    /**
     * Removes every key in the file, not only user fields, so onboarding, authorization and
     * tutorial flags and goal points also go back to their defaults.
     */
    public static void clearUser(Context context) {
        SharedPreferences.Editor editor = getSettingsEditor(context);
        editor.clear();
        editor.commit();
    }

    /**
     * The empty default makes an unset id look the same as one stored as an empty string.
     */
    public static String getSlackTeamId(Context ctx) {
        return getSettings(ctx).getString(SLACK_TEAM_ID, "");
    }

    public static void setSlackTeamId(Context context, String slack_team_id) {
        getSettingsEditor(context).putString(SLACK_TEAM_ID, slack_team_id).commit();
    }

    public static String getSlackUserId(Context context) {
        return getSettings(context).getString(SLACK_USER_ID, "");
    }

    public static void setSlackUserId(Context context, String slack_user_id) {
        getSettingsEditor(context).putString(SLACK_USER_ID, slack_user_id).commit();
    }

    public static boolean getCompletedAuthorization(Context context) {
        return getSettings(context).getBoolean(JoltPreferences.COMPLETED_AUTHORIZATION, false);
    }

    /**
     * Only ever sets true; clearUser is the only way back to false in this class.
     */
    public static void setCompletedAuthorization(Context context) {
        getSettingsEditor(context).putBoolean(COMPLETED_AUTHORIZATION, true).commit();
    }

    public static String getSlackUserName(Context context) {
        return getSettings(context).getString(SLACK_USER_NAME, "");
    }

    public static void setSlackUserName(Context context, String slack_user_name) {
        getSettingsEditor(context).putString(SLACK_USER_NAME, slack_user_name).commit();
    }

    public static boolean getCompletedOnBoarding(Context context) {
        return getSettings(context).getBoolean(JoltPreferences.COMPLETED_ON_BOARDING, false);
    }

    public static void setCompletedOnBoarding(Context context) {
        getSettingsEditor(context).putBoolean(COMPLETED_ON_BOARDING, true).commit();
    }

    public static String getJoltUserId(Context context) {
        return getSettings(context).getString(JOLT_USER_ID, "");
    }

    public static void setJoltUserId(Context context, String jolt_user_id) {
        getSettingsEditor(context).putString(JOLT_USER_ID, jolt_user_id).commit();
    }

    public static String getJoltUserTeamId(Context context) {
        return getSettings(context).getString(JOLT_USER_TEAM_ID, "");
    }

    public static void setJoltUserTeamId(Context context, String jolt_user_team_id) {
        getSettingsEditor(context).putString(JOLT_USER_TEAM_ID, jolt_user_team_id).commit();
    }

    public static String getJoltUserTeamImage(Context context) {
        return getSettings(context).getString(JOLT_USER_TEAM_IMAGE, "");
    }

    public static void setJoltUserTeamImage(Context context, String jolt_user_team_image) {
        getSettingsEditor(context).putString(JOLT_USER_TEAM_IMAGE, jolt_user_team_image).commit();
    }

    /**
     * Stored as a primitive float and returned boxed; it is 0 when unset, which makes the step
     * part of calculateMovePoints 0.
     */
    public static Float getJoltUserBodyWeight(Context context) {
        return getSettings(context).getFloat(JOLT_USER_BODY_WEIGHT, 0.0F);
    }

    public static void setJoltUserBodyWeight(Context context, float jolt_user_body_weight) {
        getSettingsEditor(context).putFloat(JOLT_USER_BODY_WEIGHT, jolt_user_body_weight).commit();
    }

    /**
     * The default of 0 matches no entry of the height table in stepsToCalories, so that
     * calculation falls back to 2000 steps per mile.
     */
    public static Float getJoltUserBodyHeight(Context context) {
        return getSettings(context).getFloat(JOLT_USER_BODY_HEIGHT, 0.0F);
    }

    public static void setJoltUserBodyHeight(Context context, float jolt_user_body_height) {
        getSettingsEditor(context).putFloat(JOLT_USER_BODY_HEIGHT, jolt_user_body_height).commit();
    }

    public static String getFacebookUserId(Context context) {
        return getSettings(context).getString(FACEBOOK_USER_ID, "");
    }

    public static void setFacebookUserId(Context context, String facebook_user_id) {
        getSettingsEditor(context).putString(FACEBOOK_USER_ID, facebook_user_id).commit();
    }

    /**
     * Returns 0 when no goal points have been stored.
     */
    public static Integer getGoalPoints(Context context) {
        return getSettings(context).getInt(JOLT_GOAL_POINTS, 0);
    }

    public static void setJoltGoalPoints(Context context, int goalPoints) {
        getSettingsEditor(context).putInt(JOLT_GOAL_POINTS, goalPoints).commit();
    }

    public static Integer getJoltCurrentPoints(Context context) {
        return getSettings(context).getInt(JOLT_CURRENT_POINTS, 0);
    }

    public static void setJoltCurrentPoints(Context context, int currentPoints) {
        getSettingsEditor(context).putInt(JOLT_CURRENT_POINTS, currentPoints).commit();
    }

    /**
     * Dates are kept as whatever strings callers pass; nothing here parses or checks their format.
     */
    public static String getJoltGoalStartDate(Context context) {
        return getSettings(context).getString(JOLT_GOAL_START_DATE, "");
    }

    public static void setJoltGoalStartDate(Context context, String start_date) {
        getSettingsEditor(context).putString(JOLT_GOAL_START_DATE, start_date).commit();
    }

    public static String getJoltGoalEndDate(Context context) {
        return getSettings(context).getString(JOLT_GOAL_END_DATE, "");
    }

    public static void setJoltGoalEndDate(Context context, String end_date) {
        getSettingsEditor(context).putString(JOLT_GOAL_END_DATE, end_date).commit();
    }

    public static String getJoltLastSyncDate(Context context) {
        return getSettings(context).getString(JOLT_LAST_SYNC_DATE, "");
    }

    public static void setJoltLastSyncDate(Context context, String lastSyncDate) {
        getSettingsEditor(context).putString(JOLT_LAST_SYNC_DATE, lastSyncDate).commit();
    }

    /**
     * Returns 0f when nothing has been saved.
     */
    public static float getJoltLastCalories(Context context) {
        return getSettings(context).getFloat(JOLT_LAST_CALORIES, 0f);
    }

    public static void setJoltLastCalories(Context context, float lastCalories) {
        getSettingsEditor(context).putFloat(JOLT_LAST_CALORIES, lastCalories).commit();
    }

    public static void setJoltUserBodyHeightUnit(Context context, String heightUnit) {
        getSettingsEditor(context).putString(JOLT_USER_BODY_HEIGHT_UNIT, heightUnit).commit();
    }

    public static void setJoltUserBodyWeightUnit(Context context, String weightUnit) {
        getSettingsEditor(context).putString(JOLT_USER_BODY_WEIGHT_UNIT, weightUnit).commit();
    }

    public static void setJoltUserGender(Context context, String gender) {
        getSettingsEditor(context).putString(JOLT_USER_GENDER, gender).commit();
    }

    public static void setJoltUserBirthday(Context context, String dateOfBirth) {
        getSettingsEditor(context).putString(JOLT_USER_BIRTHDAY, dateOfBirth).commit();
    }

    public static void setJoltUserTimeZone(Context context, String timeZone) {
        getSettingsEditor(context).putString(JOLT_USER_TIME_ZONE, timeZone).commit();
    }

    /**
     * Profile getters from here on return null, not an empty string, when the key was never
     * written.
     */
    public static String getJoltUserBirthday(Context context) {
        return getSettings(context).getString(JOLT_USER_BIRTHDAY, null);
    }

    public static String getJoltUserGender(Context context) {
        return getSettings(context).getString(JOLT_USER_GENDER, null);
    }

    /**
     * The unit strings are stored apart from the measurements and default to kg and cm;
     * calculateMovePoints does not read them.
     */
    public static String getJoltUserBodyWeightUnit(Context context) {
        return getSettings(context).getString(JOLT_USER_BODY_WEIGHT_UNIT, "kg");
    }

    public static String getJoltUserBodyHeightUnit(Context context) {
        return getSettings(context).getString(JOLT_USER_BODY_HEIGHT_UNIT, "cm");
    }

    public static String getJoltUserTimeZone(Context context) {
        return getSettings(context).getString(JOLT_USER_TIME_ZONE, null);
    }

    public static String getJoltUserEmail(Context context) {
        return getSettings(context).getString(JOLT_USER_EMAIL, null);
    }

    public static void setJoltUserEmail(Context context, String email) {
        getSettingsEditor(context).putString(JOLT_USER_EMAIL, email).commit();
    }

    public static String getJoltUserFirstName(Context context) {
        return getSettings(context).getString(JOLT_USER_FIRST_NAME, null);
    }

    public static void setJoltUserFirstName(Context context, String firstName) {
        getSettingsEditor(context).putString(JOLT_USER_FIRST_NAME, firstName).commit();
    }

    public static String getJoltUserLastName(Context context) {
        return getSettings(context).getString(JOLT_USER_LAST_NAME, null);
    }

    public static void setJoltUserLastName(Context context, String lastName) {
        getSettingsEditor(context).putString(JOLT_USER_LAST_NAME, lastName).commit();
    }

    /**
     * Stays false until setSeenTutorial runs, and goes back to false after clearUser.
     */
    public static boolean hasSeenTutorial(Context context) {
        return getSettings(context).getBoolean(JOLT_SEEN_TUTORIAL, false);
    }

    public static void setSeenTutorial(Context context) {
        getSettingsEditor(context).putBoolean(JOLT_SEEN_TUTORIAL, true).commit();
    }

    /*
     * Input: steps, calories, user's weight and height
     * Output: Jolt points
     */
    public static float calculateMovePoints(int steps, float calories, float weight, float height) {
        // Adds the walking calories to the calories passed in: 10000 steps, weight 70 and height
        // 70 give 185.15 from stepsToCalories, and with 200 calories the result is 385.15.
        double step_cals = stepsToCalories(steps, weight, height);
        return (float) step_cals + calories;
    }

    /*
     * Calories per mile are 0.57 times the body mass; the steps per mile
     * are looked up by height, with 2000 when the height is not in the table.
     */
    private static double stepsToCalories(int steps, double mass, double height) {
        // The fallback factor, used whenever the truncated height matches no table entry.
        int calFactor = 2000;
        int[] heights = {66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76};
        // Parallel to heights: stepsPerMile[i] belongs to heights[i], so both arrays must keep the
        // same length and order.
        int[] stepsPerMile = {2286, 2252, 2218, 2186, 2155, 2125, 2095, 2067, 2039, 2011, 1985};

        // The loop has no break, but the heights are distinct, so at most one entry matches;
        // height is truncated toward zero, so 70.9 matches 70 while 65 or 175 keeps 2000.
        for (int i = 0; i < heights.length; i++) {
            if (heights[i] == (int) height) {
                calFactor = stepsPerMile[i];
            }
        }

        // Mass 70 gives 39.9 per mile; divided by 2155 that is about 0.0185 per step, and 10000
        // steps give 185.15. Zero mass gives zero, and negative steps give a negative value.
        double calsPerMile = mass * .57;
        double calsPerStep = calsPerMile / calFactor;
        return calsPerStep * steps;
    }

    @CheckResult
    public static boolean isGoogleFitInstalled(Context context) {
        String FIT_PACKAGE_NAME = "com.google.android.apps.fitness";
        boolean isGoogleFitInstalled = true;
        try {
            // Only NameNotFoundException counts as absent; the returned PackageInfo is not used,
            // and GET_ACTIVITIES only adds activity data to it.
            context.getPackageManager().getPackageInfo(FIT_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            isGoogleFitInstalled = false;
        }
        return isGoogleFitInstalled;
    }

    /**
     * Uses the same lookup as isGoogleFitInstalled, with the Messenger package name.
     */
    public static boolean isMessengerInstalled(Context context) {
        String FB_MESSENGER_PACKAGE_NAME = "com.facebook.orca";
        boolean isMessengerInstalled = true;
        try {
            context.getPackageManager().getPackageInfo(FB_MESSENGER_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            isMessengerInstalled = false;
        }
        return isMessengerInstalled;
    }
}
