/*
 * Ranks table names by scores that a subclass supplies and attaches a recommended join to each
 * ranked table. rankTables asks getScoring for the scores, keeps only the tables that got one, and
 * orders them. For each table it builds a RankedTable whose join comes from the JoinRecommender.
 * The recommender is given the connection name, the tables already in use and the multi-column
 * flag, all taken from the query parameters. The response builder is labelled with the concrete
 * subclass's simple name.
 */
package com.elverel.recommendations.ranking;

import com.elverel.domain.recommendations.JoinRelationResponse;
import com.elverel.domain.recommendations.RankedItem;
import com.elverel.domain.recommendations.RankedTable;
import com.elverel.recommendations.graph.domain.TableEntity;
import com.elverel.recommendations.graph.service.IHostnameCanonicalizer;
import com.elverel.recommendations.ml.associations.JoinRecommender;
import com.elverel.recommendations.representation.TableRelevanceResponseBuilder;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public abstract class AbstractTableRankingByML implements ITableRankingAlgorithm {
    /**
     * Package-private, so subclasses and other classes in this package can use it. Here it builds
     * the fully qualified connection name for join lookups.
     */
    final IHostnameCanonicalizer m_hostnameCanonicalizer;
    private final JoinRecommender m_joinRecommender;

    private static final String CUSTOM_SQL_TABLE_NAME = "CustomSQL";
    private static final String MULTI_COLUMN_JOIN_ENABLED = "multiColumnJoinEnabled";

    AbstractTableRankingByML(IHostnameCanonicalizer hostnameCanonicalizer,
                             JoinRecommender joinRecommender) {
        m_hostnameCanonicalizer = hostnameCanonicalizer;
        m_joinRecommender = joinRecommender;
    }

    @Override
    public TableRelevanceResponseBuilder rankTables(Collection<String> tableNames,
                                                    Map<String, String> queryParams) {

        Map<String, Double> scoring = getScoring(tableNames, queryParams);

        // Highest score comes first, and equal scores fall back to ascending name order. For
        // example, a=0.5, b=0.9 and c=0.5 rank b, a, c at positions 1, 2, 3. Duplicate names are
        // not merged.
        List<String> tables =
                tableNames.stream()
                        .filter(scoring::containsKey)
                        .sorted((t1, t2) -> {
                            int compare = Double.compare(scoring.getOrDefault(t2, 0.0), scoring.getOrDefault(t1, 0.0));
                            if (compare == 0) {
                                compare = t1.compareTo(t2);
                            }
                            return compare;
                        })
                        .collect(Collectors.toList());

        TableRelevanceResponseBuilder tableRelevanceBuilder = new TableRelevanceResponseBuilder(this.getClass().getSimpleName());
        for (int i = 0; i < tables.size(); i++) {
            String table = tables.get(i);
            double score = scoring.getOrDefault(table, 0.0);
            // Computed once per table, although the connection name, tables used and join flag it
            // derives are the same for every table in one call.
            JoinRelationResponse recommendedJoin = getRecommendedJoin(table, queryParams);
            // The details carry the score as String.valueOf(double), so 0.9 becomes "0.9", and the
            // fully qualified name exactly as given.
            tableRelevanceBuilder.addRankedTable(
                    new RankedTable(TableEntity.tableFromFullyQualifiedTable(table),
                            i + 1, // Position should be 1-indexed
                            recommendedJoin,
                            RankedItem.createDetails("score", String.valueOf(score), "fullyQualifiedTableName", table)));
        }
        return tableRelevanceBuilder;
    }


    /**
     * Gets the recommended join for the given table.
     *
     * @param tableName     primary table being considered, for which joins are to be found
     * @param queryParams   parameters for the connection request
     * @return the recommended join response
     */
    private JoinRelationResponse getRecommendedJoin(String tableName, Map<String, String> queryParams) {
        String connectionName = RankingUtils.getFullyQualifiedConnectionName(queryParams, m_hostnameCanonicalizer);
        final Collection<String> tablesUsed = getTablesUsed(connectionName, queryParams);
        boolean allowMultiColumnJoin = isMultiColumnJoinAllowed(queryParams);

        return m_joinRecommender.getRecommendedJoinResponse(connectionName, tableName, tablesUsed, allowMultiColumnJoin);
    }

    /**
     * Tables left out of the returned map are dropped from the ranking entirely.
     */
    protected abstract Map<String, Double> getScoring(Collection<String> tableNames, Map<String, String> queryParams);

    /**
     * Takes the tables named in the query's table filter and drops entries named CustomSQL. It
     * then qualifies each remaining name with the connection name and collects them into a set, so
     * repeats collapse.
     */
    static Collection<String> getTablesUsed(String databaseInfo, Map<String, String> queryParams) {

        return RankingUtils.parseTableNames(RankingUtils.getTableFilter(queryParams))
                .stream()
                .filter(table -> !table.equals(CUSTOM_SQL_TABLE_NAME))
                .map(table -> TableEntity.buildFullyQualifiedTable(databaseInfo, table))
                .collect(Collectors.toSet());
    }

    static boolean isMultiColumnJoinAllowed(Map<String, String> queryParams) {
        // Boolean.valueOf yields true only for "true" in any letter case. An absent key gives null
        // and therefore false.
        return Boolean.valueOf(queryParams.getOrDefault(MULTI_COLUMN_JOIN_ENABLED, null));
    }
}
