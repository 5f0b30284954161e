/*
 * Adapts one domain views-stat record to the remote type. Its user id, view id, view count and
 * time are forwarded on each call, with no copying or conversion.
 */
package com.elverel.model.workgroup.recommendations.proxies;

import com.elverel.domain.content.views.usage.IViewsStat;
import com.elverel.recommendations.remoteservices.IRemoteViewsStat;

import java.util.Date;

public class ViewsStatsWrapper implements IRemoteViewsStat
{
  public ViewsStatsWrapper( IViewsStat viewsStat )
  {
    m_viewsStat = viewsStat;
  }

  public Integer getUserId()
  { 
    return m_viewsStat.getUserId();
  }

  public Integer getViewId()
  { 
    return m_viewsStat.getViewId();
  }

  public Integer getNViews()
  { 
    return m_viewsStat.getNViews();
  }

  public Date getTime()
  { 
    return m_viewsStat.getTime();
  }

  private IViewsStat m_viewsStat;
}
