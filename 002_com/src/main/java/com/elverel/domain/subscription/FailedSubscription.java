/*
 * Holds the outcome of a subscription that could not be created for one user: the user id, an
 * error code and, when known, the subscription-specific error type. SubscriptionResult collects
 * these alongside the created subscriptions.
 */
package com.elverel.domain.subscription;

import com.elverel.domain.exceptions.IErrorCode;

public class FailedSubscription {

  private int m_userId;
  private IErrorCode m_errorCode;
  /**
   * Null when the IErrorCode constructor was used; only the SubscriptionErrorType constructor sets
   * it.
   */
  private ISubscriptionErrorResult.SubscriptionErrorType m_subscriptionErrorType;

  public FailedSubscription(int userId, IErrorCode errorCode) {
    m_userId = userId;
    m_errorCode = errorCode;
  }

  /**
   * Derives the error code from errorType.getErrorCode(), so both getters stay consistent.
   */
  public FailedSubscription(int userId, ISubscriptionErrorResult.SubscriptionErrorType errorType) {
    m_userId = userId;
    m_errorCode = errorType.getErrorCode();
    m_subscriptionErrorType = errorType;
  }

  public int getUserId() {
    return m_userId;
  }

  public IErrorCode getErrorCode() {
    return m_errorCode;
  }

  public ISubscriptionErrorResult.SubscriptionErrorType getSubscriptionErrorType() {
    return m_subscriptionErrorType;
  }
}
