/*
 * Wraps one boolean telling whether something can be converted to an extract refresh subscription.
 */
package com.elverel.api.webclient.viewmodels;

public class IsConvertibleToExtractRefreshSubscription {
  private final boolean m_isConvertible;

  public IsConvertibleToExtractRefreshSubscription(boolean convertible) {
    m_isConvertible = convertible;
  }

  public boolean isConvertible() {
    return m_isConvertible;
  }
}
