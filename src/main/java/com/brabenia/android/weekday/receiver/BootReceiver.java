/*
 * Starts the week service and then the day service, each with the action "boot", whatever
 * broadcast arrives. Each service then either shows its notification or stops itself, depending on
 * its preference.
 */
package com.brabenia.android.weekday.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brabenia.android.weekday.service.DaySerivce;
import com.brabenia.android.weekday.service.WeekSerivce;

public class BootReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context ctx, Intent intent) {
    Intent startServiceIntent = new Intent(ctx, WeekSerivce.class);
    startServiceIntent.setAction("boot");
    ctx.startService(startServiceIntent);

    startServiceIntent = new Intent(ctx, DaySerivce.class);
    startServiceIntent.setAction("boot");
    ctx.startService(startServiceIntent);
  }

}
