package com.brabenia.android.weekday.receiver;

/**
 * Listener to track screen modes
 */
public interface ScreenListener {

  /**
   * Executed when screen is on
   */
  void screenOn();

  /**
   * Executed when screen is off
   */
  void screenOff();

}
