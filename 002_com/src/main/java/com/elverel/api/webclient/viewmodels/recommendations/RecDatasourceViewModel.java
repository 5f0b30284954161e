/*
 * Holds a data source id and name; the int id is returned as a decimal string, so id 42 reads back
 * as "42".
 */
package com.elverel.api.webclient.viewmodels.recommendations;

public class RecDatasourceViewModel {

  private final Integer m_id;
  private final String m_name;

  public RecDatasourceViewModel(int id, String name) {
    m_id = id;
    m_name = name;
  }

  public String getId() {
    return Integer.toString(m_id);
  }

  public String getName() {
    return m_name;
  }
}
