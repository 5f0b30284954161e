/*
 * Immutable holder for a single table name, the element type of the tables list.
 */
package com.elverel.api.webclient.viewmodels.recommendations;

public class RecTableViewModel {
  private final String m_name;

  public RecTableViewModel(String name){
    m_name = name;
  }

  public String getName() {
    return m_name;
  }
}
