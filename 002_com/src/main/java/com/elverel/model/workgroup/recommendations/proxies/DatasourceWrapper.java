/*
 * Presents a domain datasource through the remote datasource interface. Each getter is forwarded
 * to the wrapped object at call time, and the wrapper holds no state beyond that reference.
 */
package com.elverel.model.workgroup.recommendations.proxies;

import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.recommendations.remote.interfaces.content.IRemoteDatasource;

import java.util.Date;

class DatasourceWrapper implements IRemoteDatasource
{
  public DatasourceWrapper( IDatasource datasource )
  {
    m_datasource = datasource;
  }

  @Override
  public int getId()
  {
    return m_datasource.getId();
  }

  @Override
  public boolean getIsCertified()
  {
    return m_datasource.getIsCertified();
  }

  @Override
  public Date getLastPublishedAt()
  {
    // The Date is returned exactly as the domain object supplies it; the wrapper adds no copy of
    // its own.
    return m_datasource.getLastPublishedAt();
  }

  @Override
  public String getName()
  {
    return m_datasource.getName();
  }

  @Override
  public String getRepositoryUrl()
  {
    return m_datasource.getRepositoryUrl();
  }

  @Override
  public int getSiteId()
  {
    return m_datasource.getSiteId();
  }

  private final IDatasource m_datasource;
}
