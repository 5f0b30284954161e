/*
 * A timer that is started, then asked for the milliseconds elapsed since that start.
 */
package com.elverel.recommendations.util;

public interface ITimer {
  void startTimer();

  long getCurrentAgeMs();
}
