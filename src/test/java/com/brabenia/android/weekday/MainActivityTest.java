/*
 * Robolectric tests for the settings screen. setUp opens MainActivity through its full lifecycle
 * on the default shared preferences. Each test reads summaries or checkbox state, changes a
 * setting, and checks the stored value. It also checks that the week and day services were started
 * again, in that order. Started services are cleared before a change so only the starts it caused
 * are counted.
 */
package com.brabenia.android.weekday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.brabenia.android.weekday.service.DaySerivce;
import com.brabenia.android.weekday.service.WeekSerivce;
import com.brabenia.android.weekday.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  private Application app;
  private SharedPreferences prefs;
  private MainActivity activity;

  @Before
  public void openScreen() {
    app = RuntimeEnvironment.getApplication();
    prefs = PreferenceManager.getDefaultSharedPreferences(app);
    // setup() runs create, start and resume, so the starts made on opening are queued before any
    // test body runs.
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  @Test
  public void freshInstallShowsDefaultsVersionAndStartsBothServices() {
    assertEquals("Week and date", activity.getActionBar().getTitle());
    // Fresh-install defaults: weeks start on Sunday, both notifications are on, the week bar
    // counts the year and the day bar the month.
    assertEquals("Sunday", summary(R.string.week_start_key));
    assertTrue(((CheckBoxPreference) activity.findPreference("week_active")).isChecked());
    assertTrue(((CheckBoxPreference) activity.findPreference("date_active")).isChecked());
    assertEquals("Weeks of year", summary(R.string.week_progress_key));
    assertEquals("Days of month", summary(R.string.day_progress_key));
    assertEquals("version 1.0", summary(R.string.version_key));
    // Nothing has cleared the queue yet, so these starts come from opening the activity.
    assertBothServicesStarted();
  }

  @Test
  public void choosingMondayStoresItUpdatesSummaryAndRestartsServices() {
    choose(R.string.week_start_key, "2");
    assertEquals("2", prefs.getString("week_start", null));
    assertEquals("Monday", summary(R.string.week_start_key));
    assertBothServicesStarted();
  }

  @Test
  public void switchingWeekOffStoresItRestartsServicesAndWeekServiceStopsItself() {
    CheckBoxPreference pref = (CheckBoxPreference) activity.findPreference("week_active");
    shadowOf(app).clearStartedServices();
    // performClick toggles and persists the checkbox, as a tap on the screen would.
    pref.performClick(activity.getPreferenceScreen());
    assertFalse(prefs.getBoolean("week_active", true));
    assertBothServicesStarted();

    // With week_active false, the service must stop itself without ever posting a foreground
    // notification.
    WeekSerivce service = Robolectric.buildService(WeekSerivce.class).create().startCommand(0, 1).get();
    assertTrue(shadowOf(service).isStoppedBySelf());
    assertNull(shadowOf(service).getLastForegroundNotification());
  }

  @Test
  public void choosingProgressStoresItAndUpdatesSummary() {
    choose(R.string.week_progress_key, "1");
    assertEquals("1", prefs.getString("week_progress", null));
    assertEquals("Weeks of month", summary(R.string.week_progress_key));
    assertBothServicesStarted();

    choose(R.string.day_progress_key, "0");
    assertEquals("0", prefs.getString("day_progress", null));
    assertEquals("None", summary(R.string.day_progress_key));
  }

  /** Does what a ListPreference does with the entry picked in its dialog. */
  private void choose(int key, String value) {
    ListPreference pref = (ListPreference) activity.findPreference(activity.getString(key));
    shadowOf(app).clearStartedServices();
    // A false return from the listener rejects the value, so it is stored only when accepted.
    if (pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value)) {
      pref.setValue(value);
    }
  }

  private String summary(int key) {
    // String.valueOf turns a null summary into "null", so the comparison fails instead of
    // throwing.
    return String.valueOf(activity.findPreference(activity.getString(key)).getSummary());
  }

  private void assertBothServicesStarted() {
    ShadowApplication shadow = shadowOf(app);
    // Each call pops the next start in order; if fewer than two were queued, the null intent fails
    // the test.
    Intent week = shadow.getNextStartedService();
    Intent day = shadow.getNextStartedService();
    assertEquals(WeekSerivce.class.getName(), week.getComponent().getClassName());
    assertEquals(DaySerivce.class.getName(), day.getComponent().getClassName());
  }
}
