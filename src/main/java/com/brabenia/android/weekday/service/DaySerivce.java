/*
 * Shows an ongoing foreground notification for today while the date preference is enabled, and
 * stops the service when it is disabled. The notification carries a per-day icon, the long US date
 * as title, and the weekday plus week number as text. It can also show an optional progress bar
 * through the day of the week, month or year.
 */
package com.brabenia.android.weekday.service;

import android.app.Notification;
import android.support.v4.app.NotificationCompat;

import com.brabenia.android.weekday.R;
import com.brabenia.android.weekday.util.PrefsUtil;
import com.brabenia.android.weekday.util.Util;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DaySerivce extends AbstractCalendarSerivce {

  public DaySerivce() {
    // The id 43 differs from the week service's 42, so both notifications can be shown at once.
    super(43);
  }

  @Override
  protected String getName() {
    return "DayService";
  }

  @Override
  protected void handleNotification() {
    if (PrefsUtil.isDateActive(getApplicationContext())) {
      // look up icon
      Calendar calendar = Calendar.getInstance();
      // Builds a drawable name from the short US weekday and day of month. For example, Tuesday
      // the 5th gives "day_tue_5".
      String imgName = String.format("day_%s_%s", calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US).toLowerCase(), calendar.get(Calendar.DAY_OF_MONTH));
      int smallIconId = Util.getDrawableId(getApplicationContext(), imgName);
      int startDay = PrefsUtil.getWeekStartDay(getApplicationContext());
      int weekNumber = Util.getWeekNumber(startDay);

      // create notification
      final NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

      // set icon
      builder.setSmallIcon(smallIconId);

      // set intent
      builder.setContentIntent(super.createPendingIntent());

      // set title and text
      DateFormat formatter = DateFormat.getDateInstance(DateFormat.LONG, Locale.US);
      builder.setContentTitle(formatter.format(calendar.getTime()));
      builder.setContentText(String.format("%s, %s %s", calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US), getString(R.string.week_number), weekNumber));

      // constant timestamp
      builder.setWhen(0L);

      // Adds no bar when the progress preference selects none.
      setProgress(calendar, builder);

      // set large icon
      builder.setLargeIcon(Util.scale(Util.bitmapFromId(getApplicationContext(), smallIconId), 80, 80));

      final Notification notification = builder.build();
      // Reusing the same id replaces the previous notification on each hourly or screen-on refresh
      // instead of stacking a new one.
      startForeground(notificationId, notification);
    } else {
      // Stopping leads to onDestroy, which cancels the timer and unregisters the screen receiver.
      stopSelf();
    }
  }

  /**
   * Set progress
   * @param calendar - instance of calendar
   * @param builder - instance of notification builder
   */
  private void setProgress(Calendar calendar, NotificationCompat.Builder builder) {
    // Zero means no bar. Progress stays at -1 unless the Monday-start remapping below sets it.
    int type = 0;
    int progress = -1;
    switch (PrefsUtil.getDayProgressType(getApplicationContext())) {
      case 1:
        type = Calendar.DAY_OF_WEEK;
        // weeks starting on Monday put Sunday last
        if (PrefsUtil.getWeekStartDay(getApplicationContext()) == Calendar.MONDAY) {
          // Calendar numbers Sunday 1 through Saturday 7. With a Monday start, Wednesday (4)
          // becomes 3 and Sunday (1) becomes 7.
          progress = calendar.get(Calendar.DAY_OF_WEEK);
          if (progress == Calendar.SUNDAY) {
            progress = 7;
          } else {
            progress--;
          }
        }
        break;
      case 2:
        type = Calendar.DAY_OF_MONTH;
        break;
      case 3:
        type = Calendar.DAY_OF_YEAR;
        break;
      default:
    }
    if (type > 0) {
      if (progress > -1) {
        builder.setProgress(calendar.getActualMaximum(type), progress, false);
      } else {
        // For a Sunday start the raw field is used, so Sunday shows 1 of 7. For a month, the 5th
        // of a 30-day month shows 5 of 30.
        builder.setProgress(calendar.getActualMaximum(type), calendar.get(type), false);
      }
    }
  }
}
