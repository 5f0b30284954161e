/*
 * Exposes a domain views-stats paging token through the remote token interface by reading its
 * start fields directly. The wrapped token must be non-null, because both getters dereference it.
 */
package com.elverel.model.workgroup.recommendations.proxies;

import com.elverel.domain.content.views.usage.ViewsStatsPagingToken;
import com.elverel.recommendations.remoteservices.IRemoteViewsStatsPagingToken;

public class ViewsStatsPagingTokenProxy implements IRemoteViewsStatsPagingToken
{
  public ViewsStatsPagingTokenProxy( ViewsStatsPagingToken viewsStatsPagingToken )
  {
    m_viewsStatsPagingToken = viewsStatsPagingToken;
  }

  @Override
  public int getStartUserId()
  {
    return m_viewsStatsPagingToken.startUserId;
  }

  @Override
  public int getStartViewId()
  {
    return m_viewsStatsPagingToken.startViewId;
  }

  private ViewsStatsPagingToken m_viewsStatsPagingToken;
}
