/*
 * Declares the DAO for database event rows: a filtered, sorted and paged listing, and a purge by
 * creation date.
 */
package com.elverel.domain.content.databases.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.databases.entity.DatabaseEventEntity;

import java.util.Date;
import java.util.List;

public interface IDatabaseEventDao extends IBaseDao<DatabaseEventEntity> {
    /**
     * Maps each filterable field to the name returned by getValue; eventId maps to "id", so code
     * reading getValue gets "id" rather than the constant's name.
     */
    enum FilterClauseShortName {
        eventId("id"),
        databaseId("databaseId"),
        eventCreatedAt("eventCreatedAt");

        final String m_name;

        FilterClauseShortName(String name) {
            m_name = name;
        }

        public String getValue() {
            return m_name;
        }
    }

    List<DatabaseEventEntity> getDatabaseEvents(FilterParams filterParams,
            List<SortOrderClause> sortOrderClauses,
            PagingParams pagingParams);

    int deleteByCreationDate(Date olderThanDate);
}
