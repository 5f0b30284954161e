/*
 * Wraps a list of table entries; the list is stored by reference and returned unchanged by
 * getTablesViewModel.
 */
package com.elverel.api.webclient.viewmodels.recommendations;

import java.util.List;

/**
 * Lists {@link RecTableViewModel}s.
 */
public class RecTablesViewModel {
  private final List<RecTableViewModel> m_tables;

  public RecTablesViewModel(List<RecTableViewModel> tables) {
    m_tables = tables;
  }

  public List<RecTableViewModel> getTablesViewModel() {
    return m_tables;
  }
}
