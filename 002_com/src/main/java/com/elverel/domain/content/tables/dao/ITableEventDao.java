package com.elverel.domain.content.tables.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.tables.entity.TableEventEntity;

import java.util.Date;
import java.util.List;

public interface ITableEventDao extends IBaseDao<TableEventEntity> {
  List<TableEventEntity> getTableEvents(FilterParams filterParams,
                                        List<SortOrderClause> sortOrderClauses,
                                        PagingParams pagingParams);

  /**
   * Method to delete events whose creation date is older than the specified date.
   *
   * @param sinceDate the date to base deletion off of
   * @return the number of records deleted.
   */
  int deleteByCreationDate(Date sinceDate);

  /**
   * Short filter names mapped to entity property names. eventId maps to "id".
   */
  static enum FilterClauseShortName {
    eventId("id"),
    tableId("tableId"),
    eventCreatedAt("eventCreatedAt");

    final String m_name;

    private FilterClauseShortName(String name) {
      m_name = name;
    }

    public String getValue() {
      return m_name;
    }
  }
}
