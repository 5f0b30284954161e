/*
 * Holds one page of destination projects, the total count across all pages, and whether more items
 * remain; all three are fixed at construction.
 */
package com.elverel.api.webclient.viewmodels;

import java.util.List;

public class DestinationProjectListViewModel {

  private final int m_totalCount;
  private final boolean m_moreItems;
  private final List<DestinationProjectViewModel> m_projects;

  public DestinationProjectListViewModel(int totalCount,
                                         boolean moreItems,
                                         List<DestinationProjectViewModel> projects) {
    m_totalCount = totalCount;
    m_moreItems = moreItems;
    // The list is stored and returned as passed in, so changes to it by the caller show through
    // getProjects.
    m_projects = projects;
  }

  public int getTotalCount() { return m_totalCount; }
  public boolean getMoreItems() { return m_moreItems; }
  public List<DestinationProjectViewModel> getProjects() { return m_projects; }
}
