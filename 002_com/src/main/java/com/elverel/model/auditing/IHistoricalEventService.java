package com.elverel.model.auditing;

import java.util.Date;
import java.util.List;

public interface IHistoricalEventService
{
    public void reapEvents();

    Long countAccessViewEventsForWorkbooks(List<Integer> workbookIds, Integer siteId);

    boolean hasRecentEventForWorkbook(int siteId, int workbookId, Date cutoffTime);

    Integer countEventsForDatasource(int type, int siteId, int dataSourceId, Date cutoffTime);

    /**
     * Takes an extractId where countEventsForDatasource takes a dataSourceId.
     */
    boolean hasRecentEventForDatasource(int siteId, int extractId, Date cutoffTime);
}
