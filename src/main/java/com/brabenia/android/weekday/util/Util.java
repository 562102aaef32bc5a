/*
 * Small static helpers that look up drawables by name, load and resize bitmaps, and compute the
 * current week number for a chosen first weekday.
 */
package com.brabenia.android.weekday.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Calendar;

public class Util {

    public static int getDrawableId(Context ctx, String name) {
        Resources resources = ctx.getResources();
        // getIdentifier returns 0 when this package has no drawable with that name.
        return resources.getIdentifier(name, "drawable", ctx.getPackageName());
    }

    public static int getWeekNumber(int startDay){
        Calendar cal = Calendar.getInstance();
        // With Monday as the first day, a Sunday still belongs to the previous week
        if (startDay == Calendar.MONDAY) {
            if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                // Example: on a Sunday with startDay MONDAY, the date steps back to Saturday, so
                // Saturday's week number is returned; any other startDay reads today unchanged.
                cal.add(Calendar.DAY_OF_YEAR, -1);
            }
        }
        return cal.get(Calendar.WEEK_OF_YEAR);
    }

    public static Bitmap bitmapFromId(Context ctx, int id) {
        return BitmapFactory.decodeResource(ctx.getResources(), id);
    }

    public static Bitmap scale(Bitmap bitmap, int width, int height){
        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }

}
