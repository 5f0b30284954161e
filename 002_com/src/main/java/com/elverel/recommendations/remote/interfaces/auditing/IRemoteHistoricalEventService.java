package com.elverel.recommendations.remote.interfaces.auditing;

import java.util.List;

/**
 * Remote service for querying historical events.
 */
public interface IRemoteHistoricalEventService {

    /**
     * Counts the events of the given event type for the given workbooks
     *
     * @param workbookIds  The ids of the workbooks where events occurs
     * @param eventTypeId  The id of the event type
     * @return A count of occurrences of the event of the specified event type (eventTypeId) for the given workbooks (workbookIds)
     */
    public long countByWorkbookIdsAndEventTypeId(List<Integer> workbookIds, Integer eventTypeId);

}
