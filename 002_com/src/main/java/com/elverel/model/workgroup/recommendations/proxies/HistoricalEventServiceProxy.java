/*
 * Exposes one event-count query of the auditing service through the remote interface, passing both
 * arguments straight through.
 */
package com.elverel.model.workgroup.recommendations.proxies;

import com.elverel.model.auditing.IHistoricalEventService;
import com.elverel.recommendations.remote.interfaces.auditing.IRemoteHistoricalEventService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HistoricalEventServiceProxy implements IRemoteHistoricalEventService
{
	@Override
  public long countByWorkbookIdsAndEventTypeId( List<Integer> workbookIds, Integer historicalEventTypeId )
  {
    // The remote method name refers to a generic event type, but the call goes to the access-view
    // counting method, with the type id passed along.
    return m_historicalEventService.countAccessViewEventsForWorkbooks( workbookIds, historicalEventTypeId );
  }

  @Autowired	
  private IHistoricalEventService m_historicalEventService;
}
