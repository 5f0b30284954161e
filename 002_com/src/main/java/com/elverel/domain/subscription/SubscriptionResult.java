/*
 * Pairs the subscriptions created by one request with the per-user failures, as returned by the
 * createSubscriptions methods.
 */
package com.elverel.domain.subscription;

import java.util.List;

public class SubscriptionResult {

  private List<ISubscription> m_createdSubscriptions;
  private List<FailedSubscription> m_failedSubscriptions;

  /**
   * Both lists are stored as passed and returned unchanged by the getters; nothing here checks
   * them for null.
   */
  public SubscriptionResult(List<ISubscription> createdSubscriptions,
      List<FailedSubscription> failedSubscriptions) {
    m_createdSubscriptions = createdSubscriptions;
    m_failedSubscriptions = failedSubscriptions;
  }

  public List<ISubscription> getCreatedSubscriptions() {
    return m_createdSubscriptions;
  }

  public List<FailedSubscription> getFailedSubscriptions() {
    return m_failedSubscriptions;
  }
}
