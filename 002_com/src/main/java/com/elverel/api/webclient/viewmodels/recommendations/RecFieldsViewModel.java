/*
 * Wraps a list of field entries, keeping the caller's list itself, so later changes to it show
 * through getFields.
 */
package com.elverel.api.webclient.viewmodels.recommendations;

import java.util.List;

/**
 * Lists {@link RecFieldViewModel}s.
 */
public class RecFieldsViewModel {
  private final List<RecFieldViewModel> m_fields;

  public RecFieldsViewModel(List<RecFieldViewModel> fields) {
    m_fields = fields;
  }

  public List<RecFieldViewModel> getFields() {
    return m_fields;
  }
}
