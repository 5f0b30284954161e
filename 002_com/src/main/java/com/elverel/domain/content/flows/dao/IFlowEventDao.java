package com.elverel.domain.content.flows.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.flows.entity.FlowEvent;

import java.util.Date;
import java.util.List;

/**
 * Flow event persistence on top of the base DAO operations.
 */
public interface IFlowEventDao extends IBaseDao<FlowEvent> {

  /**
   * Deletes FlowEvents by their creation date. Returns the number of rows
   * deleted.
   *
   * @param inDate the cutoff date for deleting flow events
   * @return the number of rows deleted.
   */
  int deleteByCreationDate(Date inDate);

  /**
   * Unlike getFlowEventsForNonHiddenFlows, this applies no restriction on flow visibility.
   */
  List<FlowEvent> getFlowEvents(FilterParams inFilter, List<SortOrderClause> inSorts, PagingParams paging);

  /**
   * Get flow events that are associated to an existing flow that was not hidden.
   *
   * @param inFilter filter params
   * @param inSortOrderClauses sort clauses
   * @param inPagingParams paging params
   * @return list of flow events
   */
  List<FlowEvent> getFlowEventsForNonHiddenFlows(FilterParams inFilter, List<SortOrderClause> inSortOrderClauses, PagingParams inPagingParams);
}
