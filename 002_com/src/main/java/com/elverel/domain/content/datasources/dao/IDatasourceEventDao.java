/*
 * Declares storage operations for datasource events on top of the base DAO. Events are enqueued
 * from parameters with a caller-supplied expiration date, read back with filtering, ordered sort
 * clauses and paging, and deleted in bulk by expiration date, with an int result.
 */
package com.elverel.domain.content.datasources.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.datasources.DatasourceEventParams;
import com.elverel.domain.content.datasources.entity.DatasourceEvent;

import java.util.Date;
import java.util.List;

public interface IDatasourceEventDao extends IBaseDao<DatasourceEvent> {
    int tryEnqueueDatasourceEvent(DatasourceEventParams params, Date expirationDate);
    List<DatasourceEvent> getDatasourceEvents(FilterParams filterParams, List<SortOrderClause> orderedSortOrder, PagingParams pagingParams);
    int deleteDatasourceEvents(Date expirationDate);
}
