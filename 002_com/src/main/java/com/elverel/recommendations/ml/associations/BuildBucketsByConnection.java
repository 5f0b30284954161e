/*
 * Loads a site's connections and joins through two JPA repositories and groups both by the
 * connection's fully qualified name. Each qualifying connection adds one bucket: the fully
 * qualified names of its tables of table type. A join is kept only when each of its expressions
 * compares fields on the same connection and it spans exactly one table on each side; kept joins
 * are wrapped as IJoin views. buildBucketCollectionsForSite runs the connection query first, then
 * the join query, and merges the two maps by key into BucketCollection values. Every public method
 * runs inside a Spring transaction.
 */
package com.elverel.recommendations.ml.associations;

import com.elverel.domain.content.jpa.RecommendationsConnectionDaoJpa;
import com.elverel.domain.content.jpa.RecommendationsJoinDaoJpa;
import com.elverel.recommendations.graph.domain.RecommendationsConnectionEntity;
import com.elverel.recommendations.graph.domain.RecommendationsConnectionFieldEntity;
import com.elverel.recommendations.graph.domain.RecommendationsJoinEntity;
import com.elverel.recommendations.graph.domain.RecommendationsJoinExpressionEntity;
import com.elverel.recommendations.graph.domain.RecommendationsTableEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional
class BuildBucketsByConnection implements IBucketsBuilder {
    private static final Logger LOGGER = LoggerFactory.getLogger(BuildBucketsByConnection.class);

    private final RecommendationsConnectionDaoJpa m_connectionRepository;
    private final RecommendationsJoinDaoJpa m_joinRepository;

    @Inject
    BuildBucketsByConnection(RecommendationsConnectionDaoJpa connectionRepository, RecommendationsJoinDaoJpa joinRepository) {
        this.m_connectionRepository = connectionRepository;
        this.m_joinRepository = joinRepository;
    }

    @Override
    public Map<String, BucketCollection> buildBucketCollectionsForSite(Integer siteId) {
        // Optional.of throws NullPointerException on a null siteId, so callers must pass a value;
        // the site id is the only filter given, and the other nine arguments are passed empty.
        Optional<Integer> siteIdInt = Optional.of(siteId);

        LOGGER.debug("Query for connections for site");
        final Collection<RecommendationsConnectionEntity> connectionsForSite = m_connectionRepository.findConnections(siteIdInt, Optional.empty(),
                Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty());
        LOGGER.debug("FINISHED Query for connections for site");

        LOGGER.debug("Building buckets");
        // The result is keyed only by bucket names, so joins whose connection name has no bucket
        // are dropped, and a bucket with no joins gets an empty join list.
        Map<String, Collection<Collection<String>>> buckets = buildBuckets(connectionsForSite);
        LOGGER.debug("FINISHED Building buckets");

        LOGGER.debug("Building joins");
        Map<String, Collection<IJoin>> joins = buildJoins(siteId);
        LOGGER.debug("FINISHED Building joins");

        return groupBuckets(buckets, joins);
    }

    /**
     * Drops connections with a null site id or a null or empty server, then groups by fully
     * qualified name, so two connections sharing a name give two buckets under one key; e.g. "A"
     * with tables t1,t2 and another "A" with t3 yields {"A": [[t1, t2], [t3]]}.
     */
    Map<String, Collection<Collection<String>>> buildBuckets(Collection<RecommendationsConnectionEntity> connections) {
        return connections.stream()
                .filter(conn -> conn.getSiteId() != null)
                .filter(conn -> conn.getServer() != null && !(conn.getServer().isEmpty()))
                .collect(Collectors.groupingBy(RecommendationsConnectionEntity::getFullyQualifiedName,
                        Collectors.mapping(BuildBucketsByConnection::getAllTableNames, Collectors.toCollection(ArrayList::new))));
    }

    /**
     * Source keys are unique map keys, so toMap never meets a duplicate here.
     */
    private static Map<String, BucketCollection> groupBuckets(Map<String, Collection<Collection<String>>> buckets,
                                                             Map<String, Collection<IJoin>> joins) {
        return buckets.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey,
                        entry -> new BucketCollection(entry.getValue(), joins.getOrDefault(entry.getKey(), Collections.emptyList()))));
    }

    private static Collection<String> getAllTableNames(RecommendationsConnectionEntity conn) {
        return conn.getTablesTypeTableOnly().stream()
                .map(RecommendationsTableEntity::getFullyQualifiedTable)
                .collect(Collectors.toList());
    }

    /**
     * Fetches the site's joins, keeps single-connection ones, and groups them by the connection of
     * the first expression's left field. Each group is mapped to IJoin views, and joins that don't
     * span one table per side are dropped as nulls; a group whose joins are all dropped still
     * keeps its key with an empty list.
     */
    Map<String, Collection<IJoin>> buildJoins(Integer siteId) {
        return m_joinRepository.findAllJoinsPrefetchTablesTypeTableOnly(siteId).stream()
                .filter(BuildBucketsByConnection::isSingleConnection)
                .collect(Collectors.groupingBy(BuildBucketsByConnection::getConnectionName,
                        Collectors.collectingAndThen(Collectors.toList(),
                                vals -> vals.stream()
                                        .map(BuildBucketsByConnection::getJoinedTables)
                                        .filter(Objects::nonNull)
                                        .collect(Collectors.toList()))));
    }

    /**
     * allMatch is true on an empty stream, so the isEmpty check is what rejects joins without
     * expressions; it also guarantees getConnectionName finds a first expression whose left field,
     * table and connection are non-null.
     */
    private static boolean isSingleConnection(RecommendationsJoinEntity join) {
        return !join.getJoinExpressions().isEmpty() && join.getJoinExpressions().stream()
                .allMatch(joinExpr -> {
                    if (joinExpr == null) {
                        return false;
                    }

                    // A null field or table makes the side resolve to null, which fails the match.
                    final RecommendationsConnectionEntity left = BuildBucketsByConnection.getConnection(joinExpr.getLeftField());
                    final RecommendationsConnectionEntity right = BuildBucketsByConnection.getConnection(joinExpr.getRightField());
                    return left != null && right != null && left.equals(right);
                });
    }

    private static RecommendationsConnectionEntity getConnection(RecommendationsConnectionFieldEntity field) {
        if (field == null || field.getTable() == null) {
            return null;
        }
        return field.getTable().getConnection();
    }

    /**
     * Safe to call only after isSingleConnection has passed, since it dereferences the first
     * expression's chain without null checks.
     */
    private static String getConnectionName(RecommendationsJoinEntity join) {
        return join.getJoinExpressions().iterator().next().getLeftField().getTable().getConnection().getFullyQualifiedName();
    }

    /**
     * Collects the distinct table names on each side; e.g. expressions a.x=b.y and a.z=b.w give
     * left [a] and right [b] and are kept, while a.x=b.y and c.z=b.w give left [a, c] and return
     * null.
     */
    private static IJoin getJoinedTables(final RecommendationsJoinEntity join) {
        List<String> leftTables = join.getJoinExpressions().stream()
                .map(expr -> BuildBucketsByConnection.getTableForField(expr.getLeftField()))
                .distinct()
                .collect(Collectors.toList());
        List<String> rightTables = join.getJoinExpressions().stream()
                .map(expr -> BuildBucketsByConnection.getTableForField(expr.getRightField()))
                .distinct()
                .collect(Collectors.toList());
        // if this join is not between exactly one table on each side, ignore it
        if (leftTables.size() != 1 || rightTables.size() != 1) {
            return null;
        }

        // The view reads the entity on each call; joinExpressions builds a fresh list every time.
        return new IJoin() {
            @Override
            public String leftTable() {
                return leftTables.get(0);
            }

            @Override
            public String rightTable() {
                return rightTables.get(0);
            }

            @Override
            public String joinOperator() {
                // TODO: Expose join operator id, and hold on polymorphism story: OO instanceof vs Switch on join operator id in single large function.
                return join.getJoinType();
            }

            @Override
            public Collection<IJoinExpression> joinExpressions() {
                return join.getJoinExpressions().stream().map(BuildBucketsByConnection::createJoinExpression).collect(Collectors.toList());
            }
        };
    }

    private static String getTableForField(RecommendationsConnectionFieldEntity field) {
        if (field == null || field.getTable() == null) {
            return null;
        }
        return field.getTable().getFullyQualifiedTable();
    }

    /**
     * Column names and operation are read from the entity on each call, not captured up front.
     */
    private static IJoinExpression createJoinExpression(final RecommendationsJoinExpressionEntity joinExpr) {
        return new IJoinExpression() {
            @Override
            public String leftField() {
                return joinExpr.getLeftField().getColumnName();
            }

            @Override
            public String rightField() {
                return joinExpr.getRightField().getColumnName();
            }

            @Override
            public String operator() {
                // TODO: Expose operator id, and hold on polymorphism story: OO instanceof vs Switch on operator id in single large function.
                return joinExpr.getOperation();
            }
        };
    }

    /**
     * Leaves both repositories null; on such an instance only buildBuckets can run, since
     * buildJoins and buildBucketCollectionsForSite dereference the repositories.
     */
    BuildBucketsByConnection() {
        m_joinRepository = null;
        m_connectionRepository = null;
    }
}
