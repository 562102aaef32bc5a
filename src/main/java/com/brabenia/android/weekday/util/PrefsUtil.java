/*
 * Reads and writes app settings in the default shared preferences, each keyed by the text of a
 * string resource id that getKeyString resolves through the given Context. The public getters
 * supply a default for each setting and delegate to private typed helpers. Those helpers fetch the
 * preferences object afresh on every call, so no state is held between calls. Writers go through
 * getEditor and commit each single value immediately.
 */
package com.brabenia.android.weekday.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.brabenia.android.weekday.R;

import java.util.Calendar;

public class PrefsUtil {

    private static final String FAVORITE_DELIMITER = ";";

    /**
     * Sentinel values marking an absent setting; the string form has the same digits as the int
     * form, so parsing NOT_SET_STR yields NOT_SET_INT.
     */
    public static final int NO_VALUE_INT = -99;
    public static final int NOT_SET_INT = -99;
    public static final String NOT_SET_STR = "-99";

    public static int getWeekStartDay(Context ctx){
        // Falls back to Calendar.SUNDAY when no start day is stored; the stored value is text that
        // getInt parses.
        return getInt(ctx, R.string.week_start_key, Calendar.SUNDAY);
    }
    public static boolean isDateActive(Context ctx) {
        return getBool(ctx, R.string.date_active_key, true);
    }
    public static boolean isWeekActive(Context ctx) {
        return getBool(ctx, R.string.week_active_key, true);
    }
    public static int getWeekProgressType(Context ctx) {
        return getInt(ctx, R.string.week_progress_key, 2);
    }
    public static int getDayProgressType(Context ctx) {
        return getInt(ctx, R.string.day_progress_key, 2);
    }
    private static void set(Context ctx, int key, String value){
        Log.i("PrefsUtil", "Set: " + value);
        // commit() writes synchronously on the calling thread, and its success flag is ignored.
        getEditor(ctx).putString(getKeyString(ctx, key), value).commit();
    }

    private static String get(Context ctx, int key){
        // Yields NOT_SET_STR when the key has nothing stored.
        return get(ctx, key, NOT_SET_STR);
    }

    private static String get(Context ctx, int key, String defaultValue){
        return getPreferences(ctx).getString(getKeyString(ctx, key), defaultValue);
    }

    public static Boolean getBool(Context ctx, int key){
        return getBool(ctx, key, false);
    }

    private static Boolean getBool(Context ctx, int key, boolean defaultValue){
        return getPreferences(ctx).getBoolean(getKeyString(ctx, key), defaultValue);
    }

    private static void setBool(Context ctx, int key, boolean value){
        getEditor(ctx).putBoolean(getKeyString(ctx, key), value).commit();
    }

    private static void setInt(Context ctx, int key, int value){
        getEditor(ctx).putInt(getKeyString(ctx, key), value).commit();
    }

    // Integer preferences are stored as strings and parsed on read
    private static int getInt(Context ctx, int key, int defaultValue){
        String val = getPreferences(ctx).getString(getKeyString(ctx, key), String.valueOf(defaultValue));
        // With nothing stored, the default round-trips, e.g. 2 becomes "2" and parses back to 2;
        // stored text that is not a whole number throws NumberFormatException.
        return Integer.parseInt(val);
    }

    private static String getKeyString(Context ctx, int id){
        return ctx.getString(id);
    }

    private static SharedPreferences getPreferences(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    private static SharedPreferences.Editor getEditor(Context ctx) {
        return getPreferences(ctx).edit();
    }


}
