package com.brabenia.android.weekday.service;

import android.app.Notification;
import android.support.v4.app.NotificationCompat;

import com.brabenia.android.weekday.R;
import com.brabenia.android.weekday.util.PrefsUtil;
import com.brabenia.android.weekday.util.Util;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WeekSerivce extends AbstractCalendarSerivce {

  public WeekSerivce() {
    // Notification id 42 differs from DaySerivce's 43, so both notifications can be shown at once.
    super(42);
  }

  @Override
  protected String getName() {
    return "WeekService";
  }

  @Override
  protected void handleNotification() {
    if (PrefsUtil.isWeekActive(getApplicationContext())) {
      // get current date
      Calendar calendar = Calendar.getInstance();
      // get preferred week start day
      int startDay = PrefsUtil.getWeekStartDay(getApplicationContext());
      // get current week number based on start day
      int weekNumber = Util.getWeekNumber(startDay);

      // look up notification icon for the week number
      String imgName = String.format("week_%s", weekNumber);
      int smallIconId = Util.getDrawableId(getApplicationContext(), imgName);

      // create notification
      final NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

      // set icon
      builder.setSmallIcon(smallIconId);

      // This object will be fired up by clicking the notification
      builder.setContentIntent(super.createPendingIntent());

      // set title and text
      DateFormat formatter = DateFormat.getDateInstance(DateFormat.LONG, Locale.US);
      builder.setContentTitle(String.format("%s %s", getString(R.string.week_number), weekNumber));
      builder.setContentText(String.format("%s, %s", formatter.format(calendar.getTime()), calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US)));

      setProgress(calendar, builder);

      // set large icon
      builder.setLargeIcon(Util.scale(Util.bitmapFromId(getApplicationContext(), smallIconId), 80, 80));

      // constant timestamp
      builder.setWhen(0);

      final Notification notification = builder.build();

      // Posts or replaces the notification and keeps the service in the foreground. With the
      // preference off, stopSelf ends the service.
      startForeground(notificationId, notification);
    } else {
      stopSelf();
    }
  }

  /**
   * Set progress
   * @param calendar - instance of calendar
   * @param builder - builder instance of notification builder
   */
  private void setProgress(Calendar calendar, NotificationCompat.Builder builder) {
    int type = 0;
    switch (PrefsUtil.getWeekProgressType(getApplicationContext())) {
      case 1:
        // WEEK_OF_MONTH and WEEK_OF_YEAR use the default Calendar's first day of week, not the
        // start day preference.
        type = Calendar.WEEK_OF_MONTH;
        break;
      case 2:
        type = Calendar.WEEK_OF_YEAR;
        break;
      default:
    }
    if (type > 0) {
      // The maximum comes from the current date, for example 52 or 53 weeks of the year, or 4 to 6
      // weeks of the month.
      builder.setProgress(calendar.getActualMaximum(type), calendar.get(type), false);
    }
  }

}
