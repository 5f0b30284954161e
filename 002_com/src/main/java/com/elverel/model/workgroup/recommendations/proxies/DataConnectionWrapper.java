/*
 * Read-only view of a domain data connection under the remote interface. Each getter reads the
 * wrapped object when called, so the wrapper stores nothing but the reference.
 */
package com.elverel.model.workgroup.recommendations.proxies;

import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.recommendations.remote.interfaces.content.IRemoteDataConnection;

class DataConnectionWrapper implements IRemoteDataConnection
{
  public DataConnectionWrapper( IDataConnection dataConnection )
  {
    m_dataConnection = dataConnection;
  }

  @Override
  public int getId()
  {
    return m_dataConnection.getId();
  }

  @Override
  public int getSiteId()
  {
    return m_dataConnection.getSiteId();
  }

  private final IDataConnection m_dataConnection;
}
