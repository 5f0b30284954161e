/*
 * DAO for FlowRun rows. It offers lookup by LUID or ids, latest-run queries per flow or per task,
 * filtered and paged listings, and the last successful run of a task. It also deletes runs by flow
 * or older than a cutoff date, and lists attachment ids, plain or with site information.
 */
package com.elverel.domain.content.flows.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.flows.entity.FlowRun;

import java.util.Date;
import java.util.List;
import java.util.Set;

public interface IFlowRunDao extends IBaseDao<FlowRun> {
    public FlowRun findByLuid(final String luid);

    /**
     * The flag controls publisher validation during the lookup; the task overload below without
     * the flag leaves that choice to the implementation.
     */
    List<FlowRun> getLatestRunForFlows(Set<Integer> flowIds, boolean ignorePublisherValidation);

    List<FlowRun> getLatestRunForTasks(Set<Integer> taskIds);

    List<FlowRun> getLatestRunForTasks(Set<Integer> taskIds, boolean ignorePublisherValidation);

    List<FlowRun> getFlowRuns(FilterParams inFilter, List<SortOrderClause> inSorts, PagingParams paging);

    List<FlowRun> findByIds(Set<Integer> existingFlowRunIds);

    void deleteByFlowId(int inFlowId);

    /**
     * Removes every run older than the given date, regardless of flow.
     */
    void deleteOutdatedFlowRuns(Date before);

    FlowRun findLastSuccessfulRunByTaskId(int inTaskId);

    List<String> getAllAttachmentSosIds();

    List<Object[]> getAllAttachmentSosIdsWithSiteInfo();
}
