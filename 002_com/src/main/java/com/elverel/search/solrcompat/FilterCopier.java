/*
 * Builds filter parameters by putting one clause in front of copies of an existing set's clauses,
 * keeping its operatorAnd flag.
 */
package com.elverel.search.solrcompat;

import com.google.common.collect.ImmutableList;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;

import java.util.List;

import javax.annotation.Nullable;

class FilterCopier {
    static FilterClause copy(FilterClause c) {
        return new FilterClause(c.fieldShortName, c.operator, c.value, nullOrCopy(c.values));
    }

    @Nullable
    static <T> List<T> nullOrCopy(@Nullable List<T> in) {
        if (in == null) return null;
        // Guava's copyOf rejects null elements, so a values list holding null throws
        // NullPointerException.
        return ImmutableList.copyOf(in);
    }

    static FilterParams copyWith(FilterParams filterParams, FilterClause filterClause) {
        // The new clause goes first, followed by the copied old ones in their original order.
        ImmutableList.Builder<FilterClause> filtersBuilder = ImmutableList.<FilterClause>builder().add(filterClause);

        // Add filters from old filterParams
        for (FilterClause oldClause : filterParams.clauses) {
            filtersBuilder.add(copy(oldClause));
        }

        return new FilterParams(filterParams.operatorAnd, filtersBuilder.build());
    }
}
