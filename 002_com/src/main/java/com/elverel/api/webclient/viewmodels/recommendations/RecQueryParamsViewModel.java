/*
 * Wraps a list of query parameter entries, returning the same list instance that was passed to the
 * constructor.
 */
package com.elverel.api.webclient.viewmodels.recommendations;

import java.util.List;

/**
 * Lists {@link RecQueryParamViewModel}s.
 */
public class RecQueryParamsViewModel {
  List<RecQueryParamViewModel> m_queryParams;

  public RecQueryParamsViewModel(List<RecQueryParamViewModel> queryParams) {
    m_queryParams = queryParams;
  }

  public List<RecQueryParamViewModel> getQueryParams() {
    return m_queryParams;
  }
}
