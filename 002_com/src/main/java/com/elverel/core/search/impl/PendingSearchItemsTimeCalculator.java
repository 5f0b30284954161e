package com.elverel.core.search.impl;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.core.config.IAppConfig;

import java.time.temporal.ChronoUnit;
import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PendingSearchItemsTimeCalculator {
  public static final String MAX_INTERVAL_NUM =
      "searchserver.pending_search_updates.max_interval_num";
  public static final String MIN_RETRY_INTERVAL_SECONDS =
      "searchserver.pending_search_updates.min_retry_interval_seconds";
  public static final String MAX_RETRY_INTERVAL_SECONDS =
      "searchserver.pending_search_updates.max_retry_interval_seconds";

  private final IAppConfig m_app;

  @Autowired
  public PendingSearchItemsTimeCalculator(IAppConfig app) {
    m_app = app;
  }

  /**
   * Number of seconds to add to the current time, for a certain attempt number.
   *
   * This method tells you how much longer you should wait to retry an operation
   * after it has been attempted a certain number of times.
   *
   * @param attemptNum 0 for first attempt, etc.
   *
   * @return Number of seconds.
   */
  public long calculateIntervalAfterAttempt(int attemptNum) {
    if (attemptNum <= 0) {
      // This is an error condition. Attempt 0 is unscheduled, so we should never have to calculate
      // this. But return non-negative number just in case.
      return 0;
    }

    int maxIntervalNum = m_app.getInt(MAX_INTERVAL_NUM);
    long maxRetryIntervalInSeconds = m_app.getLong(MAX_RETRY_INTERVAL_SECONDS);
    final long intervalInS;
    // At attemptNum == maxIntervalNum the formula already yields MAX, so the cap continues the
    // curve without a jump.
    if (attemptNum <= maxIntervalNum) {
      intervalInS = calculateIntervalLengthInSeconds(attemptNum);
    } else {
      intervalInS = maxRetryIntervalInSeconds;
    }

    return intervalInS;
  }

  /**
   * Calculates the base ^ (n-1) schedule for the retry intervals.
   *
   * Value derived from equation MIN * base ^ (maxIntervalNum - 1) = MAX
   * (MIN = minimum interval time; MAX = maximum interval time)
   *
   * Interval number starts at 0 for the initial unscheduled state, and
   * then increments after each failed attempt. So base^0 is applied to the
   * first interval.
   */
  @VisibleForTesting
  double calculateRetryScaleBase(long minIntervalInSeconds, long maxIntervalInSeconds, int maxIntervalNum) {
    // Needs min > 0 and maxIntervalNum > 1 for a finite base. Example: min 60, max 3840, num 7
    // gives ratio 64, exponent 1/6 and base 2.
    double intervalRatio = (double) maxIntervalInSeconds / minIntervalInSeconds;
    double exponent = 1d / (maxIntervalNum - 1);
    return Math.pow(intervalRatio, exponent);
  }

  /**
   * Based on the exponential scaling formula determines the length of the interval.
   *
   * The base for the exponent is computed from the current settings by
   * <code>calculateRetryScaleBase</code> above.
   *
   * @param intervalNum the interval number to find the next interval length for. intervalNum 1
   *                    corresponds to length MIN, 2 corresponds to base * MIN.
   *
   * @return The interval of time to wait specified in seconds.
   */
  private long calculateIntervalLengthInSeconds(int intervalNum) {
    long minIntervalInSeconds = m_app.getLong(MIN_RETRY_INTERVAL_SECONDS);
    long maxIntervalInSeconds = m_app.getLong(MAX_RETRY_INTERVAL_SECONDS);
    int maxIntervalNum = m_app.getInt(MAX_INTERVAL_NUM);
    double retryScaleBase =
        calculateRetryScaleBase(minIntervalInSeconds, maxIntervalInSeconds, maxIntervalNum);
    // With base 2 and min 60, attempts 1..7 give 60, 120, 240, 480, 960, 1920 and 3840 seconds.
    // Attempt 8 and later use max.
    double retryScale = Math.pow(retryScaleBase, (intervalNum - 1));
    double intervalLength = minIntervalInSeconds * retryScale;
    // Rounded to the nearest whole second.
    return Math.round(intervalLength);
  }

  /**
   * Determines the next attempt date from the last attempt number attempted and the date to start.
   *
   * @param attemptNum Number of attempts for which to calculate the next date.
   * @return The date of the next attempt.
   */
  public Date calculateAttemptDateFromNow(int attemptNum) {
    return calculateAttemptDateFromDate(attemptNum, new Date());
  }

  /**
   * Determines the next attempt date from a specified number of attempts and a specified date.
   *
   * @param attemptNum Number of attempts for which to calculate the next date.
   * @param fromDate The date from which to start the calculation.
   * @return The date of the next attempt.
   */
  public Date calculateAttemptDateFromDate(int attemptNum, Date fromDate){
    long intervalLength = calculateIntervalAfterAttempt(attemptNum);
    // An attemptNum of 0 or below gives an interval of 0, so fromDate itself is returned.
    return Date.from(fromDate.toInstant().plus(intervalLength, ChronoUnit.SECONDS));
  }
}
