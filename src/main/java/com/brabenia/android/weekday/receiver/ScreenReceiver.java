/*
 * Relays screen broadcasts by comparing the intent's action with the screen-on and screen-off
 * actions and calling the matching listener method; every other action is ignored.
 */
package com.brabenia.android.weekday.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands screen-on and screen-off broadcasts to its ScreenListener.
 */
public class ScreenReceiver extends BroadcastReceiver {

  /**
   * Set once in the constructor and called without a null check, so a null listener fails on the
   * first screen broadcast.
   */
  private final ScreenListener listener;

  public ScreenReceiver(ScreenListener listener) {
    this.listener = listener;
  }

  @Override
  public void onReceive(Context ctx, Intent intent) {
    if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
      listener.screenOn();
    } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
      listener.screenOff();
    }
  }

}
