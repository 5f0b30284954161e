/*
 * Turns requested sort fields into an SQL ORDER BY clause by mapping each short field name to a
 * column expression, then always appending the id ordering as the final tiebreaker.
 */
package com.elverel.domain.content.util;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

import java.util.ArrayList;
import java.util.List;

public class OrderClauseHelper {
  public static String buildOrderClause(ImmutableMap<String, String> orderClauseMap,
      List<SortOrderClause> sortOrderClauses) {
    List<String> orderBys = new ArrayList<>();
    if (sortOrderClauses.size() > 0) {
      for (SortOrderClause sortOrderClause : sortOrderClauses) {
        String clause = orderClauseMap.get(sortOrderClause.fieldShortName);
        // Unknown field names are rejected with InvalidParameterException rather than silently
        // dropped.
        if (clause == null) {
          throw new InvalidParameterException(CommonErrorCode.INVALID_SORT_CLAUSE_FIELD_NAME,
                  "Unknown order field: " + sortOrderClause.fieldShortName);
        }
        StringBuilder orderBy = new StringBuilder(clause);

        if (!sortOrderClause.ascending) {
          orderBy.append(" DESC");
        }
        orderBys.add(orderBy.toString());
      }
    }
    // Always add the id order clause last
    orderBys.add(orderClauseMap.get("id"));

    return "ORDER BY " + Joiner.on(", ").join(orderBys) + ' ';
  }
}
