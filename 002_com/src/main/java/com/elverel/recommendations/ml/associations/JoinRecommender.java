package com.elverel.recommendations.ml.associations;

import com.elverel.domain.recommendations.JoinRelationResponse;
import com.elverel.recommendations.ml.MLDBService;

import java.util.Collection;
import java.util.Comparator;
import java.util.Objects;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Logic behind Join recommendations.
 */
@Component
public class JoinRecommender {
    private final MLDBService m_mldbService;

    /**
     * Joins are ranked by score. When scores tie, the join with more expressions (more columns)
     * wins.
     */
    private static Comparator<TableJoin> s_byScore = Comparator.comparingInt(TableJoin::getScore);
    private static Comparator<TableJoin> s_byExpressionCount = Comparator.comparingInt(join -> join.getExpressions().size());

    @Inject
    JoinRecommender(MLDBService mldbService) {
        m_mldbService = mldbService;
    }

    /**
     * Get recommended join for table.
     *
     * @param connection The connection id
     * @param table The full qualified name of the table of which join is recommended
     * @param tablesUsed Full qualified names of tables used so far
     * @param allowMultiColumnJoin If true, we will consider joins over multiple columns
     * @return a recommended join relation for specified {@code table} and {@code tablesUsed}
     */
    public JoinRelationResponse getRecommendedJoinResponse(String connection,
                                                     String table,
                                                     Collection<String> tablesUsed,
                                                     boolean allowMultiColumnJoin) {
        TableJoin join = getRecommendedJoin(
                connection,
                table,
                tablesUsed,
                allowMultiColumnJoin
        );

        // A null join passes through as a null response rather than an empty relation.
        return join != null ? JoinResponseFactory.create(join) : null;
    }

    /**
     * Returns null when the connection has no model, when tablesUsed is empty, or when no
     * candidate passes the column-count filter.
     */
    TableJoin getRecommendedJoin(String connection,
                                 String table,
                                 Collection<String> tablesUsed,
                                 boolean allowMultiColumnJoin) {
        AssociationRules model = m_mldbService.loadAssociationModel(connection);

        if (model == null) {
            return null;
        }

        TableJoins joins = model.getJoins();

        // Looks up joins between table and every used table, across all used tables, and drops
        // null entries.
        TableJoin bestJoin = tablesUsed.stream()
                .flatMap(usedTable -> joins.getJoins(table, usedTable).stream())
                .filter(Objects::nonNull)
                .filter(join -> {
                    int exprCount = join.getExpressions().size();
                    // Either all joins are ok or only joins with a single column
                    return allowMultiColumnJoin ? exprCount > 0 : exprCount == 1;
                })
                .max(s_byScore.thenComparing(s_byExpressionCount))
                .orElse(null);

        // Guarantees that the returned join always has table as its right table. A join found the
        // other way round is inverted.
        if (bestJoin != null && !bestJoin.getRightTable().equals(table)) {
            // Change direction of join if necessary
            bestJoin = bestJoin.invert();
        }

        return bestJoin;
    }
}
