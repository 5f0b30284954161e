/*
 * Exposes workbook queries to remote callers. Each method unwraps the caller's
 * AuthenticatedUserWrapper, calls the domain workbook service and adapts the result. Single
 * workbooks and lists are wrapped in WorkbookWrapper, and id lists pass through as returned. The
 * connected-workbook count comes from a one-entry request to a batch counting method.
 */
package com.elverel.model.workgroup.recommendations.proxies;

import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.recommendations.remote.interfaces.content.IRemoteWorkbook;
import com.elverel.recommendations.remote.interfaces.content.IRemoteWorkbookService;
import com.elverel.recommendations.remote.interfaces.user.IRemoteAuthenticatedUser;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WorkbookServiceProxy implements IRemoteWorkbookService
{
	@Override
  public IRemoteWorkbook getWorkbook( IRemoteAuthenticatedUser user, int workbookId )
  {
    IWorkbook workbook = m_workbookService.getWorkbook( AuthenticatedUserWrapper.getUser( user ), workbookId );
    // A workbook that is not found yields null, not a wrapper around null.
    return workbook != null ? new WorkbookWrapper( workbook ) : null;
  }

	@Override
  public File getWorkbookFile( IRemoteAuthenticatedUser user, String workbookUrl, boolean withExtract, boolean recordUsage, String requestUrl ) throws Exception
  {
    // Delegates to the internal-use file accessor with the unwrapped user, the URL and the extract
    // flag. Any exception it throws propagates to the caller.
    return m_workbookService.getWorkbookFileForInternalUse( AuthenticatedUserWrapper.getUser( user ), workbookUrl, withExtract );
  }

	@Override
  public List<IRemoteWorkbook> getWorkbooks( IRemoteAuthenticatedUser user, int siteId, int startId, int maxItems )
  {
    List<IWorkbook> iWorkbooks = m_workbookService.getWorkbooks( AuthenticatedUserWrapper.getUser( user ), siteId, startId, maxItems );
    return iWorkbooks.stream().map( WorkbookWrapper::new ).collect( Collectors.toList() );
  }

	@Override
  public List<Integer> getExistingViewIds( IRemoteAuthenticatedUser user, Collection<Integer> viewIds )
  {
    // Returns the domain service's list directly, so any narrowing of viewIds to the ones that
    // exist happens there.
    return m_workbookService.getExistingViewIds( AuthenticatedUserWrapper.getUser( user ), viewIds );
  }

	@Override
  public List<Integer> getDatasourceConnectedWorkbookIds( IRemoteAuthenticatedUser user, Integer datasourceId ) {
    // Passes a single datasource id to the plural-named domain method and returns its id list
    // without wrapping it.
    return m_workbookService.getConnectedWorkbookIdsForDatasourceIds( AuthenticatedUserWrapper.getUser( user ), datasourceId );
  }

  @Override
  public long getDatasourceConnectedWorkbooksCount( IRemoteAuthenticatedUser user, Integer datasourceId )
  {
    // Counts through the batch method by putting datasourceId in a one-element set. For example,
    // id 7 gives {7}, and the count is read back from key 7. That entry must be present, because
    // unboxing a missing Long to long throws.
    Map<Integer, Long> datasourceConnectedWorkbookCounts = m_workbookService.getWorkbookCountsForDatasourceIds( AuthenticatedUserWrapper.getUser( user ), Collections.singleton( datasourceId ) );
    return datasourceConnectedWorkbookCounts.get( datasourceId ); 
  }

  @Autowired
  private IWorkbookService m_workbookService;
}
