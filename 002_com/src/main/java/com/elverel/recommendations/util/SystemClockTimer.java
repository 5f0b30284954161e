/*
 * Measures elapsed time with the system wall clock in milliseconds.
 */
package com.elverel.recommendations.util;

public class SystemClockTimer implements ITimer {

  public long m_startTimeMs;

  public SystemClockTimer() {
  }

  @Override
  public void startTimer() {
    m_startTimeMs = System.currentTimeMillis();
  }

  @Override
  public long getCurrentAgeMs() {
    // Before startTimer runs the start is 0, so this returns the current epoch milliseconds.
    return System.currentTimeMillis() - m_startTimeMs;
  }
}
