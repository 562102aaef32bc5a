/*
 * Provides the shared lifecycle for the week and day notification services. On first creation it
 * schedules an hourly timer and registers a screen receiver. Each of the three triggers (timer,
 * start command, screen on) calls the subclass's handleNotification. onDestroy undoes both
 * registrations so a later onCreate can set them up again.
 */
package com.brabenia.android.weekday.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.brabenia.android.weekday.receiver.ScreenListener;
import com.brabenia.android.weekday.receiver.ScreenReceiver;
import com.brabenia.android.weekday.ui.MainActivity;

import java.util.Timer;
import java.util.TimerTask;

public abstract class AbstractCalendarSerivce extends Service implements ScreenListener {
  /**
   * Timer periods are in milliseconds, so MINUTE is 60000 and HOUR is 3600000.
   */
  protected static final int MINUTE = 60 * 1000;
  protected static final int HOUR = 60 * MINUTE;
  /**
   * Guards onCreate so the timer and receiver are set up only once per live instance; onDestroy
   * resets it.
   */
  private boolean initialized;
  protected final int notificationId;
  protected Timer timer;
  private ScreenReceiver screenReceiver;

  public AbstractCalendarSerivce(int notificationId) {
    this.notificationId = notificationId;
  }

  protected PendingIntent createPendingIntent() {
    // Creates an Intent for the Activity
    Intent resultIntent = new Intent(this, MainActivity.class);
    // Sets the Activity to start in a new, empty task
    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
    // Adds the Intent that starts the Activity to the top of the stack
    stackBuilder.addParentStack(MainActivity.class);
    stackBuilder.addNextIntent(resultIntent);
    // Request code 0 with FLAG_UPDATE_CURRENT means both services get the same PendingIntent for
    // MainActivity, updated in place rather than duplicated.
    return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  @Override
  public synchronized void onCreate() {
    super.onCreate();
    // onCreate is synchronized with this flag, so overlapping calls cannot schedule two timers or
    // register the receiver twice.
    if (!initialized) {
      timer = new Timer();
      // The first refresh comes one minute after creation and then every hour. The task runs on
      // the Timer's own background thread, not the main thread.
      timer.scheduleAtFixedRate(new TimerTask() {
        @Override
        public void run() {
          Log.i(getName(), "timer released");
          handleNotification();
        }
      }, MINUTE, HOUR);
      Log.i(getName(), "onCreate");

      // register screen
      IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
      filter.addAction(Intent.ACTION_SCREEN_OFF);
      // The service itself is handed to the receiver, matching its ScreenListener implementation,
      // so that turning the screen on can refresh the notification.
      screenReceiver = new ScreenReceiver(this);
      registerReceiver(screenReceiver, filter);

      initialized = true;
    }
  }

  protected abstract String getName();

  protected abstract void handleNotification();

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Every start request refreshes the notification immediately, so preference changes and boot
    // take effect at once. The intent and its action are not inspected.
    handleNotification();
    Log.i(getName(), "onStartCmd");
    // Returns the default start mode of Service.
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void screenOn() {
    handleNotification();
  }

  @Override
  public void screenOff() {
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Binding is not supported; the service is only started.
    return null;
  }

  @Override
  public void onDestroy() {
    // Undoes the registration and the timer from onCreate. Clearing the flag lets a later onCreate
    // register and schedule again.
    unregisterReceiver(screenReceiver);
    timer.cancel();
    initialized = false;
    super.onDestroy();
  }

}
