/*
 * Wraps a site search result and reads its id, URL namespace and name on every getter call rather
 * than storing copies.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.search.ISiteSearchResult;

public class SiteNameWithIdViewModel {

  private ISiteSearchResult m_site;

  public SiteNameWithIdViewModel(ISiteSearchResult site) {
    m_site = site;
  }

  public String getId() {
    // The integer id is converted to a decimal string on each call.
    return Integer.toString(m_site.getId());
  }

  public String getUrlName() {
    return m_site.getUrlNamespace();
  }

  public String getName() {
    return m_site.getName();
  }
}
