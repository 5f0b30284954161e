package com.elverel.recommendations.ml.associations;

import com.google.common.collect.Ordering;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class TableJoinTrainer {

    /**
     * Joins are grouped by the unordered set of their two table names, so A→B and B→A compete in
     * one group; a self-join gives a one-element key. A null collection yields an empty
     * TableJoins.
     */
    static TableJoins getTableJoins(Collection<IBucketsBuilder.IJoin> joinedTables) {
        TableJoins joins = new TableJoins();
        if (joinedTables != null) {
            // Group by table pair
            Map<Set<String>, List<IBucketsBuilder.IJoin>> joinsByTablePairs =
              joinedTables.stream()
                .collect(Collectors.groupingBy(join -> new HashSet<String>(Arrays.asList(join.leftTable(), join.rightTable()))));

            // For each group, pick the most-frequently-occurring join. Ties a complex cascading tie-breaker
            joinsByTablePairs.values().stream()
              .flatMap(TableJoinTrainer::preferredJoins)
              .forEach(joins::addJoin);
        }
        return joins;
    }


    /**
     * Find the most-frequently-occurring join. If the winning join has multiple expressions, recurse
     * on the set of joins that contain only one join expression
     */
    private static Stream<TableJoin> preferredJoins(List<IBucketsBuilder.IJoin> joins) {
        if (joins.size() == 0) {
            return Stream.empty();
        }

        // Get the winning TableJoin
        Map<TableJoin, Long> joinsByCount = joins.stream()
          .map(TableJoinTrainer::toTableJoin)
          .collect(Collectors.groupingBy(TableJoin::normalize, Collectors.counting()));

        // The map cannot be empty here, because an empty list returned earlier, so get() always
        // finds a value.
        long maxCount = joinsByCount.values().stream().max(Long::compare).get();

        // getValue() unboxes the Long, so == compares counts, not references.
        List<Map.Entry<TableJoin, Long>> tie = joinsByCount.entrySet().stream()
          .filter(entry -> entry.getValue() == maxCount)
          .collect(Collectors.toList());

        // Order by Operator, then by expressions list. Should be a stable ordering
        Map.Entry<TableJoin, Long> best = breakTie(tie);
        TableJoin bestJoin = best.getKey();
        // The count is narrowed to int for the score.
        bestJoin.setScore(best.getValue().intValue());

        Stream<TableJoin> result = Stream.of(bestJoin);
        // Recursion stops once the winner has at most one expression, or when no single-expression
        // joins remain (the size-0 check returns empty).
        if (bestJoin.getExpressions().size() > 1) {
            // The winning TableJoin might be built of separate parts, each of which may have a different winner.
            // Get the next level
            List<IBucketsBuilder.IJoin> singleExprJoins = joins.stream()
              .filter(join -> join.joinExpressions().size() == 1)
              .collect(Collectors.toList());

            result = Stream.concat(result, preferredJoins(singleExprJoins));
        }
        return result;
    }

    /**
     * The tie list is never empty. min() makes the choice depend only on the comparator, not on
     * list order.
     */
    private static Map.Entry<TableJoin, Long> breakTie(List<Map.Entry<TableJoin, Long>> tie) {
        if (tie.size() == 1) {
            return tie.get(0);
        }
        // Order by Operator, then by expressions list. Should be a stable ordering
        Comparator<TableJoin> tieBreakerForJoin = Comparator.comparing(TableJoin::getOperator)
          .thenComparing(
            TableJoin::getExpressions,
            tieBreakerForUnorderedExpressions());

        Map.Entry<TableJoin, Long> bestJoin = tie.stream()
          .min(Comparator.comparing(Map.Entry::getKey, tieBreakerForJoin))
          .get();

        return bestJoin;
    }

    /**
     * Comparator for two unordered collections of TableJoinExpression. By stable ordering.
     * Join expressions are sorted by leftField then rightField then operator.
     * The result should be stable, irrespective of the expressions' order within each input collection
     */
    private static Comparator<Collection<TableJoinExpression>> tieBreakerForUnorderedExpressions() {
        Comparator<TableJoinExpression> byExpression =
          Comparator.comparing(TableJoinExpression::getLeftField)
            .thenComparing(TableJoinExpression::getRightField)
            .thenComparing(TableJoinExpression::getOperator);

        Comparator<Iterable<TableJoinExpression>> byOrderedExpressions =
          Ordering.from(byExpression).lexicographical();

        // Larger expression sets sort first, so min() prefers the tied join with the most
        // expressions. Example: a 2-expression join beats a 1-expression one before any field is
        // compared. Equal sizes compare sorted copies element by element, so input order within
        // each collection does not matter.
        Comparator<Collection<TableJoinExpression>> byDescSizeThenSorted =
          Comparator.comparingInt(Collection<TableJoinExpression>::size)
            .reversed()
            .thenComparing(Ordering.from(byExpression)::sortedCopy, byOrderedExpressions);

        return byDescSizeThenSorted;
    }

    /**
     * Each raw join is turned into a fresh TableJoin. The operator strings go through fromString.
     */
    private static TableJoin toTableJoin(IBucketsBuilder.IJoin join) {
        TableJoin tableJoin = new TableJoin();
        tableJoin.setLeftTable(join.leftTable());
        tableJoin.setRightTable(join.rightTable());
        tableJoin.setOperator(TableJoin.Operator.fromString(join.joinOperator()));
        join.joinExpressions().stream()
          .map(TableJoinTrainer::toTableJoinExpression)
          .forEach(tableJoin::addExpression);
        return tableJoin;
    }

    private static TableJoinExpression toTableJoinExpression(IBucketsBuilder.IJoinExpression joinExpression) {
        TableJoinExpression tableJoinExpression = new TableJoinExpression();
        tableJoinExpression.setLeftField(joinExpression.leftField());
        tableJoinExpression.setRightField(joinExpression.rightField());
        tableJoinExpression.setOperator(TableJoinExpression.Operator.fromString(joinExpression.operator()));
        return tableJoinExpression;
    }

}
