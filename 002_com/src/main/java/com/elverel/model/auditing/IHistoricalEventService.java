/*
 * Queries and maintains recorded historical events. reapEvents takes no arguments and returns
 * nothing, while the other methods count events or check for ones newer than a given date.
 */
package com.elverel.model.auditing;

import java.util.Date;
import java.util.List;

public interface IHistoricalEventService
{
    public void reapEvents();

    Long countAccessViewEventsForWorkbooks(List<Integer> workbookIds, Integer eventTypeId);

    boolean hasRecentEventForWorkbook(int workbookId, int eventTypeId, Date newerThan);

    Integer countEventsForDatasource(int siteId, int datasourceId, int eventTypeId, Date newerThan);

    boolean hasRecentEventForDatasource(int datasourceId, int eventTypeId, Date newerThan);
}
