/*
 * Immutable holder of one primitive long count, which therefore can never be null.
 */
package com.elverel.api.webclient.viewmodels.recommendations;

public class RecCountViewModel {

  private final long m_count;

  public RecCountViewModel(long count) {
    m_count = count;
  }

  public long getCount() {
    return m_count;
  }
}
