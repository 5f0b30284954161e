/*
 * Declares the data access contract for MostRecentRefresh records, adding to the operations
 * inherited from IBaseDao. Lookups split by workbook and datasource and are narrowed by an int
 * event type, an Integer site id, id collections, project ids or an IUser. The single-record
 * getters choose success or failure through a boolean flag. Bulk removals report an int result,
 * and getEventTaskIds exposes the task ids that deleteTaskEvents accepts.
 */
package com.elverel.domain.extracts.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.extracts.entity.MostRecentRefresh;
import com.elverel.domain.user.IUser;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public interface IMostRecentRefreshDao extends IBaseDao<MostRecentRefresh> {

    /**
     * Input is a collection of existing failure records, not ids, so callers pass a failure
     * query's output straight in.
     */
    List<MostRecentRefresh> getWorkbookEventSuccesses(Collection<MostRecentRefresh> failures);

    List<MostRecentRefresh> getSuccessesForWorkbooks(
            Collection<MostRecentRefresh> failures, List<Integer> workbookIds);

    List<MostRecentRefresh> getWorkbookEventFailures(Integer workbookId, int eventType, Integer siteId);

    List<MostRecentRefresh> getWorkbookEventFailures(Collection<Integer> workbookIds, int eventType, Integer siteId);

    /**
     * Besides workbook ids, also takes a list of project ids as a second filter.
     */
    List<MostRecentRefresh> getFailuresForWorkbooks(
            Collection<Integer> workbookIds, List<Integer> projectIds, int eventType, Integer siteId);

    List<MostRecentRefresh> getDatasourceEventSuccesses(Collection<MostRecentRefresh> failures);

    List<MostRecentRefresh> getSuccessesForDatasources(
            Collection<MostRecentRefresh> failures, List<Integer> datasourceIds);

    List<MostRecentRefresh> getDatasourceEventSuccesses(Collection<MostRecentRefresh> failures, int eventType);

    List<MostRecentRefresh> getDatasourceEventFailures(Integer datasourceId, int eventType, Integer siteId);

    List<MostRecentRefresh> getDatasourceEventFailures(IUser user, int eventType, Integer siteId);

    List<MostRecentRefresh> getDatasourceEventFailures(Collection<Integer> datasourceIds, int eventType, Integer siteId);

    List<MostRecentRefresh> getFailuresForDatasources(
            Collection<Integer> datasourceIds, List<Integer> projectIds, int eventType, Integer siteId);

    /**
     * The project-id overload differs from the user-only variant by taking a collection of project
     * ids as well.
     */
    List<MostRecentRefresh> getDatasourceEventFailures(
            Collection<Integer> projectIds, int eventType, Integer siteId, IUser user);

    /**
     * Returns one record, not a list; the boolean picks success or failure.
     */
    MostRecentRefresh getWorkbookEvent(int eventType, Integer workbookId, boolean isSuccess, Integer siteId);

    MostRecentRefresh getWorkbookEvent(int eventType, boolean isSuccess, Integer siteId);

    MostRecentRefresh getDatasourceEvent(int eventType, boolean isSuccess, Integer siteId);

    MostRecentRefresh getDatasourceEvent(int eventType, Integer datasourceId, boolean isSuccess, Integer siteId);

    /**
     * Removes events by a creation-time cutoff; the int is the reported result.
     */
    int deleteEventsCreatedBefore(Date date);

    int deleteFailedDatasourceEvents(Collection<Integer> failureDatasourceIds);

    int deleteFailedWorkbookEvents(Collection<Integer> failureWorkbookIds);

    /**
     * Takes no arguments, so what counts as an orphan is decided by the implementation alone.
     */
    int deleteOrphanWorkbookEvents();

    int deleteOrphanDatasourceEvents();

    int deleteTaskEvents(List<Integer> taskBaseIds);

    List<Integer> getEventTaskIds();
}
