/*
 * Turns requested sort fields into an SQL ORDER BY clause by looking up each short name in a
 * caller-supplied map of column expressions.
 */
package com.elverel.model.workgroup.util;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

import java.util.ArrayList;
import java.util.List;

public class OrderClauseHelper {
    public static String buildOrderClause(ImmutableMap<String, String> orderClauseMap, List<SortOrderClause> sortOrderClauses) {
        List<String> orderBys = new ArrayList<>();

        if (sortOrderClauses.size() > 0) {
            for (SortOrderClause sortOrderClause : sortOrderClauses) {
                // One unmapped short name rejects the whole request with InvalidParameterException
                // rather than being skipped.
                String clause = orderClauseMap.get(sortOrderClause.fieldShortName);
                if (clause == null) {
                    throw new InvalidParameterException(CommonErrorCode.INVALID_SORT_CLAUSE_FIELD_NAME,
                            "Unknown order field: " + sortOrderClause.fieldShortName);
                } else {
                    StringBuilder orderBy = new StringBuilder(clause);

                    if (!sortOrderClause.ascending) {
                        orderBy.append(" DESC");
                    }
                    orderBys.add(orderBy.toString());
                }
            }
        }

        // Always order by id last so that we have predictable sorting
        orderBys.add(orderClauseMap.get("id"));

        // The map needs an "id" entry. With map {name: "u.name", id: "u.id"}, a descending name
        // sort gives "ORDER BY u.name DESC, u.id ", and an empty sort list gives "ORDER BY u.id ".
        return "ORDER BY " + Joiner.on(", ").join(orderBys) + " ";
    }
}
