package com.elverel.recommendations.ml.associations;

import com.elverel.recommendations.ml.MLDBService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Logic behind Table recommendations.
 */
@Component
public class TableRecommender {
    private final MLDBService m_mldbService;

    private static final Logger LOGGER = LoggerFactory.getLogger(TableRecommender.class);

    @Inject
    TableRecommender(MLDBService mldbService) {
        m_mldbService = mldbService;
    }

    /**
     * Get scoring of tables depending on a set of tables used so far.
     *
     * @param connection The connection id
     * @param tablesUsed Full qualified names of tables used so far
     * @param tablesAvailable Full qualified names of tables available
     * @param allowMultiColumnJoin If true, we will consider joins over multiple columns
     * @return map with scores of all tables that were not excluded
     */
    public Map<String, Double> getScoring(String connection,
                                          Collection<String> tablesUsed,
                                          Collection<String> tablesAvailable,
                                          boolean allowMultiColumnJoin) {
        AssociationRules model = m_mldbService.loadAssociationModel(connection);

        if (model == null) {
            return Collections.emptyMap();
        }

        ItemIndexer indexer = model.getIndexer();

        FrequentItemSets sets = model.getItemSets();
        TableJoins joins = model.getJoins();

        // Note: can be null, marks that one or more tables in tablesUsed not recognized by model
        Collection<Integer> indicesUsed = tablesUsed.stream().map(indexer::indexify).collect(Collectors.toList());
        // If indicesUsed holds a null, baseSet is never scored, because every table returns 0.0
        // before baseSet is used.
        ItemSet baseSet = ItemSet.fromCollection(indicesUsed);

        // This runs before distinct() so that duplicates in the input are still visible in the
        // log.
        logDuplicatesIfExist(tablesAvailable);

        // distinct() must come before the first toMap, which throws IllegalStateException on
        // duplicate keys.
        return tablesAvailable.stream()
                // Remove duplicates
                .distinct()
                // Remove all tables that are already included or not joinable with tablesUsed
                .filter(table -> !tablesUsed.contains(table) && isJoinable(joins, table, tablesUsed, allowMultiColumnJoin))
                // All tables remaining will receive a score, either it is 0.0 or greater
                .collect(Collectors.toMap(Function.identity(), table -> {
                    // If any used table is unknown, every score is 0.0. With tablesUsed non-empty,
                    // the filter below then returns an empty map.
                    if (indicesUsed.contains(null)) {
                        // One or more used tables not recognized by the model
                        return 0.0;
                    }

                    Integer index = indexer.indexify(table);
                    if (index == null) {
                        // Table not recognized by the model
                        return 0.0;
                    }

                    ItemSet set = baseSet.withItem(index);
                    return (double) (sets.getScore(set));
                }))
                // If tablesUsed is not empty, the only condition is that score is greater than 0.0
                // If tablesUsed is empty, tables unrecognized by the model (score 0.0) are kept as well
                .entrySet().stream().filter(entry -> tablesUsed.isEmpty() || entry.getValue() > 0.0)
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * An empty tablesUsed counts as joinable, so any available table can be the first one picked.
     */
    private boolean isJoinable(TableJoins joins, String table, Collection<String> tablesUsed, boolean allowMultiColumnJoin) {
        return tablesUsed.isEmpty() || tablesUsed.stream()
                .anyMatch(used -> isJoinable(joins, used, table, allowMultiColumnJoin));
    }

    /**
     * This uses the same column-count rule as JoinRecommender. Multi-column mode allows any
     * non-empty join; otherwise exactly one expression is required.
     */
    private boolean isJoinable(TableJoins joins, String table1, String table2, boolean allowMultiColumnJoin) {
        return joins.getJoins(table1, table2).stream()
                .map(TableJoin::getExpressions)
                .anyMatch(expressions -> allowMultiColumnJoin ? expressions.size() > 0 : expressions.size() == 1);
    }

    // Logs up to three warnings about tables that appear more than once
    private void logDuplicatesIfExist(Collection<String> tables) {
        // Every element is grouped here, so the get below never returns null.
        Map<String, Long> tableCounts = tables.stream()
                .collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));

        List<String> tableList = new ArrayList<>(tables);
        int logsCountdown = 3;

        // Every occurrence counts toward the limit. For example, ["a","b","a"] logs twice for "a",
        // once at index 0 and once at index 2.
        for (int i = 0; i < tableList.size() && logsCountdown > 0; i++) {
            String table = tableList.get(i);
            long count = tableCounts.get(tableList.get(i));

            if (count > 1) {
                String warning = "Found duplicate known tables (appears " + count + " times): " + table;
                if (i > 0) {
                    warning = warning + ", previous table is " + tableList.get(i - 1);
                }
                if (i < tables.size() - 1) {
                    warning = warning + ", next table is " + tableList.get(i + 1);
                }
                LOGGER.warn(warning);
                logsCountdown--;
            }
        }
    }
}
