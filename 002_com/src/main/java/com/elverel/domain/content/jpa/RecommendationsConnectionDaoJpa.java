package com.elverel.domain.content.jpa;

import com.elverel.recommendations.graph.domain.RecommendationsConnectionEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.persistence.Query;

import org.springframework.stereotype.Repository;

@Repository
public class RecommendationsConnectionDaoJpa extends RecommendationsBaseDaoJpa<RecommendationsConnectionEntity> {

    public RecommendationsConnectionDaoJpa() {
        super(RecommendationsConnectionEntity.class);
    }

    /**
     * Finds all connections matching the supplied criteria.
     *
     * Each parameter corresponds to that connection property, except
     * siteId, which is the siteId of the content that the connections
     * is associated with.
     *
     * Any parameter that is "Optional.empty()" will not be filtered on.
     *
     * @param    siteId      The siteId of the content where the connections
     *                       should be filtered to.
     * @param    kind        Kind of connection.
     *                       Corresponds to the connectionClass property.
     *
     * @return               A collection of connections matching the
     *                       specified filters.
     */
    public Collection<RecommendationsConnectionEntity> findConnections(
                    Optional<Integer> siteId,
                    Optional<String> kind,
                    Optional<String> server,
                    Optional<Integer> port,
                    Optional<String> dbname,
                    Optional<String> schema,
                    Optional<String> catalog,
                    Optional<String> project,
                    Optional<String> service,
                    Optional<String> warehouse) {
        // DISTINCT is needed because JOIN FETCH of the tables collection yields one row per table.
        // Inner joins leave out connections without tables or without a datasource.
        String query =
                "SELECT DISTINCT c FROM RecommendationsConnectionEntity c "
                    + "JOIN FETCH c.tables t "
                    + "JOIN c.datasourceEntity d";

        List<String> clauses = new ArrayList<>();
        Map<String, Object> parameters = new HashMap<>();
        // Each paramName may appear once. A repeat throws IllegalArgumentException even when its
        // value is empty. Values are only bound as parameters, never written into the query text.
        addToClauses(clauses, parameters, kind, "connectionClass", "c.connectionClass");
        addToClauses(clauses, parameters, server, "server", "c.server");
        addToClauses(clauses, parameters, port, "port", "c.port");
        addToClauses(clauses, parameters, dbname, "database", "c.database");
        addToClauses(clauses, parameters, schema, "schema", "c.schema");
        addToClauses(clauses, parameters, catalog, "catalog", "c.catalog");
        addToClauses(clauses, parameters, project, "project", "c.project");
        addToClauses(clauses, parameters, service, "service", "c.service");
        addToClauses(clauses, parameters, warehouse, "warehouse", "c.warehouse");
        addToClauses(clauses, parameters, siteId, "siteId", "d.siteId");

        // With every filter empty, no WHERE is added and every connection that has tables and a
        // datasource is returned.
        if (!clauses.isEmpty()) {
            query += " WHERE " + String.join(" AND ", clauses);
        }

        Query fullQuery = m_entityManager.createQuery(query);
        for (Map.Entry<String, Object> param : parameters.entrySet()) {
            fullQuery.setParameter(param.getKey(), param.getValue());
        }

        return fullQuery.getResultList();
    }

    /**
     * Adds "SqlName = :paramName" and binds the value only when present. For example, server =
     * Optional.of("db1") adds "c.server = :server" with server bound to "db1". A null Optional
     * throws NullPointerException.
     */
    private static void addToClauses(List<String> clauses,
            Map<String, Object> parameters, Optional<?> paramValue,
            String paramName, String SqlName) {
        // The duplicate check runs before the presence check, so reusing a name fails even when no
        // filter would be added.
        if (parameters.containsKey(paramName)) {
            throw new IllegalArgumentException("Duplicate paramName found: " + paramName);
        }

        if (paramValue.isPresent()) {
            clauses.add(SqlName + " = :" + paramName);
            parameters.put(paramName, paramValue.get());
        }
    }
}
