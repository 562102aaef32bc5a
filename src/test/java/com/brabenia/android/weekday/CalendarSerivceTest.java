/*
 * Robolectric tests for the week and day notification services. Each test runs a real create and
 * start-command cycle, then reads the posted notification from the shadow notification manager by
 * id (42 for the week service, 43 for the day service). It checks icon, text and progress against
 * values computed here from the current calendar in the US locale. Preferences are committed
 * before a start so the service reads them. Broadcast tests idle the main looper so receivers run
 * before any assertion.
 */
package com.brabenia.android.weekday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.brabenia.android.weekday.service.AbstractCalendarSerivce;
import com.brabenia.android.weekday.service.DaySerivce;
import com.brabenia.android.weekday.service.WeekSerivce;
import com.brabenia.android.weekday.ui.MainActivity;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class CalendarSerivceTest {

  private Application app;
  private NotificationManager manager;
  /**
   * Shadow of the notification manager, used to read back what a service posted under a given id.
   */
  private ShadowNotificationManager notifications;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
    notifications = shadowOf(manager);
  }

  @Test
  public void weekNotificationShowsWeekNumberDateAndChosenBar() {
    // Expected values come from the default calendar, so the icon is week_N for the current week
    // N.
    Calendar now = Calendar.getInstance();
    int week = now.get(Calendar.WEEK_OF_YEAR);
    Notification notification = start(WeekSerivce.class, 42);
    assertEquals(drawable("week_" + week), notification.getSmallIcon().getResId());
    Bundle extras = notification.extras;
    assertEquals("Week " + week, extras.getString(Notification.EXTRA_TITLE));
    assertEquals(longDate(now) + ", " + weekday(now), extras.getString(Notification.EXTRA_TEXT));
    // With no preference stored, the bar spans the year: max is the actual last week of the year
    // and progress is the current week.
    assertEquals(now.getActualMaximum(Calendar.WEEK_OF_YEAR), extras.getInt(Notification.EXTRA_PROGRESS_MAX));
    assertEquals(week, extras.getInt(Notification.EXTRA_PROGRESS));

    // "1" switches the bar to weeks of the month; each start posts again under id 42, replacing
    // the earlier notification.
    setPref("week_progress", "1");
    extras = start(WeekSerivce.class, 42).extras;
    assertEquals(now.getActualMaximum(Calendar.WEEK_OF_MONTH), extras.getInt(Notification.EXTRA_PROGRESS_MAX));
    assertEquals(now.get(Calendar.WEEK_OF_MONTH), extras.getInt(Notification.EXTRA_PROGRESS));

    // "0" turns the bar off, which shows up as a max of 0.
    setPref("week_progress", "0");
    assertEquals(0, start(WeekSerivce.class, 42).extras.getInt(Notification.EXTRA_PROGRESS_MAX));
  }

  @Test
  public void dateNotificationWithMondayStartPutsSundayLastOnTheDayBar() {
    // "2" is the value of Calendar.MONDAY; day_progress "1" turns the day bar on.
    setPref("week_start", "2");
    setPref("day_progress", "1");
    Calendar now = Calendar.getInstance();
    Calendar weekDay = (Calendar) now.clone();
    // With weeks starting Monday, a Sunday ends the week that began six days earlier, so the
    // expected week number is read from Saturday.
    if (now.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
      weekDay.add(Calendar.DAY_OF_YEAR, -1);
    }
    Notification notification = start(DaySerivce.class, 43);
    // Lowercase short weekday plus day of month, e.g. Tuesday the 5th gives day_tue_5.
    String icon = String.format("day_%s_%s",
        now.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US).toLowerCase(), now.get(Calendar.DAY_OF_MONTH));
    assertEquals(drawable(icon), notification.getSmallIcon().getResId());
    assertEquals(longDate(now), notification.extras.getString(Notification.EXTRA_TITLE));
    assertEquals(weekday(now) + ", Week " + weekDay.get(Calendar.WEEK_OF_YEAR),
        notification.extras.getString(Notification.EXTRA_TEXT));
    assertEquals(7, notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
    // Maps DAY_OF_WEEK (Sunday 1 to Saturday 7) to a Monday-first slot: Monday 2 gives (2+5)%7+1 =
    // 1, and Sunday 1 gives 6%7+1 = 7.
    assertEquals((now.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1, notification.extras.getInt(Notification.EXTRA_PROGRESS));
  }

  @Test
  public void bootCompletedStartsBothServices() {
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    // Idling delivers the broadcast; getNextStartedService pops starts in order, so the week
    // service must be started before the day service.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(WeekSerivce.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    assertEquals(DaySerivce.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
  }

  @Test
  public void screenOnRefreshesUntilTheServiceIsDestroyed() throws Exception {
    // The service is left alive so its screen receiver stays registered.
    ServiceController<WeekSerivce> controller = Robolectric.buildService(WeekSerivce.class).create().startCommand(0, 1);
    // Clearing first means any notification found later came from the broadcast alone.
    manager.cancelAll();
    broadcast(Intent.ACTION_SCREEN_OFF);
    assertNull(notifications.getNotification(42));
    broadcast(Intent.ACTION_SCREEN_ON);
    assertNotNull(notifications.getNotification(42));

    // After destroy the receiver must no longer refresh, so screen-on leaves id 42 empty.
    controller.destroy();
    manager.cancelAll();
    broadcast(Intent.ACTION_SCREEN_ON);
    assertNull(notifications.getNotification(42));

    // The hourly timer is cancelled with the service, so it takes no more tasks.
    Field field = AbstractCalendarSerivce.class.getDeclaredField("timer");
    // The field is private, so it is read by reflection from the destroyed instance;
    // Timer.schedule throws IllegalStateException once a timer is cancelled.
    field.setAccessible(true);
    Timer timer = (Timer) field.get(controller.get());
    assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
      @Override
      public void run() {
      }
    }, 0));
  }

  @Test
  public void tappingTheNotificationOpensSettings() {
    // The saved intents are those the PendingIntent wraps; the last one is the screen that opens.
    Intent[] intents = shadowOf(start(DaySerivce.class, 43).contentIntent).getSavedIntents();
    assertEquals(MainActivity.class.getName(), intents[intents.length - 1].getComponent().getClassName());
  }

  private Notification start(Class<? extends Service> service, int id) {
    // Builds a fresh service on every call; the result is null if nothing was posted under the id.
    Robolectric.buildService(service).create().startCommand(0, 1);
    return notifications.getNotification(id);
  }

  private int drawable(String name) {
    // getIdentifier returns 0 for an unknown name, so a wrong icon name fails the assertion rather
    // than throwing.
    return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
  }

  private void broadcast(String action) {
    app.sendBroadcast(new Intent(action));
    // Runs the receivers the broadcast reached before the caller asserts.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void setPref(String key, String value) {
    // commit writes synchronously, so the next service start sees the value; values are stored as
    // strings, as list preferences store them.
    PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
  }

  private static String longDate(Calendar calendar) {
    return DateFormat.getDateInstance(DateFormat.LONG, Locale.US).format(calendar.getTime());
  }

  private static String weekday(Calendar calendar) {
    return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US);
  }
}
