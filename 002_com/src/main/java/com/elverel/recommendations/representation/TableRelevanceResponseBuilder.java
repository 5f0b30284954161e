/*
 * Accumulates ranked tables and builds a TableRelevanceResponse that names the ranking algorithm
 * and lists the tables by ascending integer rank, with a new random UUID on each build.
 */
package com.elverel.recommendations.representation;

import com.elverel.domain.recommendations.RankedTable;
import com.elverel.domain.recommendations.TableRelevanceResponse;

import java.util.Collection;
import java.util.LinkedList;
import java.util.UUID;
import java.util.stream.Collectors;

public final class TableRelevanceResponseBuilder {
    private final Collection<RankedTable> m_rankedTables;
    private final String m_algorithm;

    public TableRelevanceResponseBuilder(String algorithm) {
        m_rankedTables = new LinkedList<>();
        // The algorithm description is required, so null or empty input fails construction
        // immediately.
        if (algorithm == null || algorithm.isEmpty())
            throw new IllegalArgumentException("Null or empty algorithm description");
        m_algorithm = algorithm;
    }

    public TableRelevanceResponse build() {
        return new TableRelevanceResponse(
                UUID.randomUUID().toString(),
                m_algorithm,
                getTablesForSerialization());
    }

    public TableRelevanceResponseBuilder addRankedTable(RankedTable item) {
        m_rankedTables.add(item);
        return this;
    }

    private Collection<RankedTable> getTablesForSerialization() {
        // Integer.compare avoids subtraction overflow, and the stable sort keeps ties in insertion
        // order: ranks 3, 1, 1 added in that order come out as 1, 1, 3.
        return m_rankedTables
                .stream()
                .sorted((table1, table2) -> Integer.compare(table1.getRank(), table2.getRank()))
                .collect(Collectors.toList());
    }
}
