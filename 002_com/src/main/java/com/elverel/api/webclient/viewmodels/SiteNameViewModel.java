/*
 * Holds a site's display name and URL name. It is built from a search result, from a
 * SiteNameWithIdViewModel, or from plain strings, and it drops any id.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.search.ISiteSearchResult;

public class SiteNameViewModel {

  private String m_name;
  private String m_urlName;

  /**
   * The search result's URL namespace becomes the URL name.
   */
  public SiteNameViewModel(ISiteSearchResult site) {
    m_name = site.getName();
    m_urlName = site.getUrlNamespace();
  }

  /**
   * The values are read once, so later changes to the source are not seen.
   */
  public SiteNameViewModel(SiteNameWithIdViewModel site) {
    m_name = site.getName();
    m_urlName = site.getUrlName();
  }

  public SiteNameViewModel(String name, String urlName) {
    m_name = name;
    m_urlName = urlName;
  }

  public String getUrlName() {
    return m_urlName;
  }

  public String getName() {
    return m_name;
  }
}
