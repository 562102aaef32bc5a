/*
 * Shows the app's settings screen from a preference XML. It keeps summaries in sync with the
 * chosen week start and progress types. After every relevant change, and on each creation, it
 * sends start requests to the week and day services. The services read the preferences themselves
 * and either redraw or stop, so the activity only has to restart them.
 */
package com.brabenia.android.weekday.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

import com.brabenia.android.weekday.R;
import com.brabenia.android.weekday.service.DaySerivce;
import com.brabenia.android.weekday.service.WeekSerivce;
import com.brabenia.android.weekday.util.PrefsUtil;

import java.util.Calendar;

/**
 * Modifiable preferences with all options to configure application appropriately
 */
public class MainActivity extends PreferenceActivity {
  private ActionBar actionBar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Dereferenced directly, so the activity depends on its theme providing an action bar.
    actionBar = getActionBar();

    actionBar.setTitle(R.string.week_and_date);
    addPreferencesFromResource(R.xml.prefs);

    Preference pref = findPreference(getString(R.string.week_start_key));
    // Sets the summary from the stored value before any change happens, so the screen is labelled
    // correctly on first display.
    updateWeekStartSummary(pref, PrefsUtil.getWeekStartDay(getApplicationContext()));
    // set custom change listener
    pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
      @Override
      public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The new value arrives as a String. Integer.valueOf throws NumberFormatException if it is
        // not numeric.
        updateWeekStartSummary(preference, Integer.valueOf((String) newValue));
        activateServices();
        // Returning true accepts the change so the preference stores the new value.
        return true;
      }
    });
    pref = findPreference(getString(R.string.week_active_key));
    pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
      @Override
      public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Disabling is handled the same way as enabling: the started service sees the preference
        // off and stops itself.
        activateServices();
        return true;
      }
    });
    pref = findPreference(getString(R.string.date_active_key));
    pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
      @Override
      public boolean onPreferenceChange(Preference preference, Object newValue) {
        activateServices();
        return true;
      }
    });

    pref = findPreference(getString(R.string.week_progress_key));
    pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
      @Override
      public boolean onPreferenceChange(Preference preference, Object newValue) {
        updateWeekProgressSummary(preference, Integer.valueOf((String) newValue));
        activateServices();
        return true;
      }
    });

    // The initial summary is set after the listener, from the stored progress type.
    updateWeekProgressSummary(pref, PrefsUtil.getWeekProgressType(getApplicationContext()));

    pref = findPreference(getString(R.string.day_progress_key));
    pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
      @Override
      public boolean onPreferenceChange(Preference preference, Object newValue) {
        updateDayProgressSummary(preference, Integer.valueOf((String) newValue));
        activateServices();
        return true;
      }
    });

    updateDayProgressSummary(pref, PrefsUtil.getDayProgressType(getApplicationContext()));

    // Starting both services on every creation keeps enabled notifications running even if nothing
    // else has started them yet.
    activateServices();

    pref = findPreference(getString(R.string.version_key));
    // The version name fills a placeholder in the summary string and is empty if the package
    // lookup fails.
    pref.setSummary(getString(R.string.version_summary, getApplicationVersionName(getApplicationContext())));

    Log.i("WeekActivity", "onCreate");
  }

  /**
   * Update week progress summary
   * @param pref - preference to update
   * @param progressType - given progress type value
   */
  protected void updateWeekProgressSummary(Preference pref, int progressType) {
    // change summary
    int summary = R.string.none;
    // The codes follow WeekSerivce: 1 is weeks of month, 2 is weeks of year, and any other value
    // falls back to none.
    switch (progressType) {
      case 1:
        summary = R.string.weeks_of_month;
        break;
      case 2:
        summary = R.string.weeks_of_year;
        break;
    }
    pref.setSummary(summary);
  }

  /**
   * Update day progress summary
   * @param pref - preference to update
   * @param progressType - given progress type value
   */
  protected void updateDayProgressSummary(Preference pref, int progressType) {
    int summary = R.string.none;
    // The codes follow DaySerivce: 1 is day of week, 2 is day of month, 3 is day of year, and
    // anything else is none.
    switch (progressType) {
      case 1:
        summary = R.string.days_of_week;
        break;
      case 2:
        summary = R.string.days_of_month;
        break;
      case 3:
        summary = R.string.days_of_year;
        break;
    }
    pref.setSummary(summary);
  }

  private void activateServices() {
    Intent startServiceIntent = new Intent(this, WeekSerivce.class);
    // The same "boot" action as BootReceiver is used; the services treat every start the same way.
    startServiceIntent.setAction("boot");
    startService(startServiceIntent);

    startServiceIntent = new Intent(this, DaySerivce.class);
    startServiceIntent.setAction("boot");
    startService(startServiceIntent);
  }

  /**
   * Update week start summary
   * @param preference - preference to update
   * @param weekDay - given weekday value
   */
  private void updateWeekStartSummary(Preference preference, Integer weekDay) {
    String summary = "";
    // Only Sunday and Monday have labels. Any other value leaves the summary empty.
    switch (weekDay) {
      case Calendar.SUNDAY:
        summary = getString(R.string.sunday);
        break;
      case Calendar.MONDAY:
        summary = getString(R.string.monday);
        break;
      default:
    }
    preference.setSummary(summary);
  }

  /**
   * get application version name
   * @param ctx - application context
   * @return application version name defined in manifest
   */
  private String getApplicationVersionName(Context ctx) {
    String result = "";
    try {
      // Flag 0 requests no extra package details; only versionName is read.
      result = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
    }
    return result;
  }

}
