/*
 * Decides whether a datasource holds every requested table by matching each name exactly against
 * the table-type tables of the datasource's connections.
 */
package com.elverel.recommendations.ranking;

import com.elverel.recommendations.graph.domain.DatasourceEntity;

import java.util.Collection;

/**
 * Filter that returns true if all tables are in the datasource
 */
public class DatasourceTableFilter implements IDatasourceFilter {
    private final Collection<String> m_tableNames;

    public DatasourceTableFilter(String...tableNames) {
        m_tableNames = RankingUtils.parseTableNames(tableNames);
    }

    @Override
    public boolean isAllowedByDatasourceFilter(DatasourceEntity datasource) {
        // An empty name list admits every datasource. Otherwise each name needs a case-sensitive
        // match in some connection, and different names may match in different connections, such
        // as orders in one and customers in another.
        return m_tableNames.isEmpty() ||
                m_tableNames.stream().allMatch(tableName -> isTableInDatasource(tableName, datasource));
    }

    private static boolean isTableInDatasource(String tableName, DatasourceEntity datasource) {
        return datasource.getConnections()
                         .stream()
                         .anyMatch(connection -> connection.getTablesTypeTableOnly()
                                                           .stream()
                                                           .anyMatch(table -> tableName.equals(table.getTable())));
    }
}
