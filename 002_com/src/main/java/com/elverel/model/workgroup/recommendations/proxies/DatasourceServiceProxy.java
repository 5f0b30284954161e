/*
 * Bridges remote datasource requests to the domain datasource service. Each method unwraps the
 * caller's AuthenticatedUserWrapper, delegates, and converts domain results into package wrappers.
 * List results are mapped element by element into newly collected lists. A single lookup passes
 * null through unchanged, and file requests go to the internal-use file accessor.
 */
package com.elverel.model.workgroup.recommendations.proxies;

import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.recommendations.remote.interfaces.content.IRemoteDataConnection;
import com.elverel.recommendations.remote.interfaces.content.IRemoteDatasource;
import com.elverel.recommendations.remote.interfaces.content.IRemoteDatasourceService;
import com.elverel.recommendations.remote.interfaces.user.IRemoteAuthenticatedUser;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DatasourceServiceProxy implements IRemoteDatasourceService
{
	@Override
  public List<IRemoteDataConnection> getDataConnectionsForDatasource( IRemoteAuthenticatedUser authUser, int datasourceId )
  {
    // Each IDataConnection becomes a DataConnectionWrapper. An empty list from the service yields
    // an empty list, and the returned list is a new collection, not the service's own list.
    List<IDataConnection> dataConnectionsForDatasource = m_datasourceService.getDataConnectionsForDatasource( AuthenticatedUserWrapper.getUser( authUser ), datasourceId );
    return dataConnectionsForDatasource.stream().map( DataConnectionWrapper::new ).collect( Collectors.toList() );
  }

	@Override
  public IRemoteDatasource getDatasource( IRemoteAuthenticatedUser authUser, int datasourceId )
  {
    IDatasource datasource = m_datasourceService.getDatasource( AuthenticatedUserWrapper.getUser( authUser ), datasourceId );
    // A datasource that is not found comes back as null rather than as a wrapper around null, so
    // callers must check the result.
    return datasource != null ? new DatasourceWrapper( datasource ) : null;
  }

	@Override
  public File getDatasourceFile( IRemoteAuthenticatedUser authUser, String datasourceUrl, boolean withExtract, String requestUrl ) throws Exception
  {
    // Delegates to the internal-use file accessor with the unwrapped user, the URL and the extract
    // flag. Any exception it throws passes straight to the caller through the throws clause.
    return m_datasourceService.getDatasourceFileForInternalUse( AuthenticatedUserWrapper.getUser( authUser ), datasourceUrl, withExtract );
  }

	@Override
  public List<IRemoteDatasource> getDatasources( IRemoteAuthenticatedUser authUser, int siteId, int startId, int maxItems )
  {
	  // siteId, startId and maxItems pass through unchanged, so the domain service sets the paging
	  // rules. Each datasource it returns is wrapped in a new DatasourceWrapper.
	  List<IDatasource> datasources = m_datasourceService.getDatasources( AuthenticatedUserWrapper.getUser( authUser ), siteId, startId, maxItems );
    return datasources.stream().map( DatasourceWrapper::new ).collect( Collectors.toList() );
  }

  @Override
  public List<IRemoteDatasource> getDatasourcesForWorkbook( IRemoteAuthenticatedUser authUser, int workbookId )
  {
    List<IDatasource> datasourcesForWorkbook = m_datasourceService.getDatasourcesForWorkbook( AuthenticatedUserWrapper.getUser( authUser ), workbookId );
    return datasourcesForWorkbook.stream().map( DatasourceWrapper::new ).collect( Collectors.toList() );
  }

  @Autowired
  private IDatasourceService m_datasourceService;
}
