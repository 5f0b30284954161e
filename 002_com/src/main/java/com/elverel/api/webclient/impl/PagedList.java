package com.elverel.api.webclient.impl;

import java.util.List;

/**
 * One page of results together with the total number of matching items across all pages.
 */
public class PagedList<T> {

  private final List<T> m_results;
  private final int m_totalCount;

  public PagedList(List<T> results, int totalCount) {
    m_results = results;
    m_totalCount = totalCount;
  }

  public List<T> getResults() {
    return m_results;
  }

  public int getTotalCount() {
    return m_totalCount;
  }
}
