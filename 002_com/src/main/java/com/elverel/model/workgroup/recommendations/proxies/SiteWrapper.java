/*
 * Adapts a domain site to the remote site interface by forwarding the id, getLuid and the
 * recommendations flag on each call.
 */
package com.elverel.model.workgroup.recommendations.proxies;

import com.elverel.domain.site.ISite;
import com.elverel.recommendations.remote.interfaces.site.IRemoteSite;

class SiteWrapper implements IRemoteSite
{
  public SiteWrapper( ISite site )
  {
    m_site = site;
  }

  @Override
  public Integer getId()
  {
    return m_site.getId();
  }

  @Override
  public String getLuid()
  {
    return m_site.getLuid();
  }

  @Override
  public boolean isVizRecommendationsEnabled()
  {
    return m_site.isVizRecommendationsEnabled();
  }

  private final ISite m_site;
}
