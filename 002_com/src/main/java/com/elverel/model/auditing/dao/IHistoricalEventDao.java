package com.elverel.model.auditing.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.model.auditing.entity.HistoricalEvent;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * This interface extends IBaseDao directly, not IHistEntityDao, so it has no work memory or orphan
 * delete methods.
 */
public interface IHistoricalEventDao extends IBaseDao<HistoricalEvent> {

    /**
     * Deletes all events created before the specified time.
     *
     * @param upperTimeBound the upper time bound, exclusive, for the delete.
     * @return the number of records deleted.
     */
    int deleteEventsCreatedBefore(Date upperTimeBound);

    /**
     * Counts across a whole list of workbooks for one event type in a single call.
     */
    Long countByWorkbookIdAndEventTypeId(List<Integer> workbookIds, Integer eventTypeId);

    boolean hasRecentEventForWorkbook(int workbookId, int eventTypeId, Date since);

    Integer countEventsForDatasource(int siteId, int datasourceId, int eventTypeId, Date newerThan);

    /**
     * Bulk inserts new HistoricalEvents into the database.
     *
     * @param events the events to insert.
     */
    void bulkInsert(Collection<HistoricalEvent> events);
    
    boolean hasRecentEventForDatasource(int datasourceId, int eventTypeId, Date since);
}
