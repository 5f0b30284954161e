/*
 * Immutable pair of a field name and its use count; the count is a primitive long and cannot be
 * null.
 */
package com.elverel.api.webclient.viewmodels.recommendations;

public class RecFieldViewModel {

  private final String m_name;
  private final long m_useCount;

  public RecFieldViewModel(String name, long useCount){
    m_name = name;
    m_useCount = useCount;
  }

  public String getName() {
    return m_name;
  }

  public long getUseCount() {
    return m_useCount;
  }
}
