package com.elverel.domain.subscription;

import java.util.Map;

/**
 * Per the method comments, per-recipient error results apply only when getSucceeded is false.
 */
public interface ISubscriptionStatus {
  /**
   * Detailed messages (including the True Underlying Reason for a failure)
   */
  String getLogMessage();

  /**
   * UI / REST specific message.
   */
  String getUiMessage();

  /**
   * true if the subscription was successful.
   */
  boolean getSucceeded();

  /**
   *  a map of recipient userid to status (only set if getSucceeded() == false)
   */
  Map<Integer, ISubscriptionErrorResult> getSubscriptionErrorResults();
}
