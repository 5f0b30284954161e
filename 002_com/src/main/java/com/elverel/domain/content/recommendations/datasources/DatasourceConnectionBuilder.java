/*
 * Fills an existing connection entity from a parsed connection. Scalar properties are copied, each
 * parsed table becomes a table entity, and each parsed join becomes a join entity whose
 * expressions point at columns of those tables. Tables are built first into a map keyed by name,
 * so join fields resolve table names to the same instances added to the connection. The entity
 * passed in is changed and returned.
 */
package com.elverel.domain.content.recommendations.datasources;

import com.elverel.recommendations.graph.domain.RecommendationsConnectionEntity;
import com.elverel.recommendations.graph.domain.RecommendationsConnectionFieldEntity;
import com.elverel.recommendations.graph.domain.RecommendationsJoinEntity;
import com.elverel.recommendations.graph.domain.RecommendationsJoinExpressionEntity;
import com.elverel.recommendations.graph.domain.RecommendationsTableEntity;

import java.util.Collection;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Builds RecommendationsConnectionEntity from parsed connection objects.
 */
@Component
public final class DatasourceConnectionBuilder {

    /**
     * Applied only to the server value; the raw server is stored unchanged beside the canonical
     * one.
     */
    private final HostnameCanonicalizer m_hostnameCanonicalizer;

    @Autowired
    public DatasourceConnectionBuilder(HostnameCanonicalizer hostnameCanonicalizer) {
        m_hostnameCanonicalizer = hostnameCanonicalizer;
    }

    /**
     * Update a RecommendationsConnectionEntity with the given IParsedConnection.
     */
    public RecommendationsConnectionEntity fromMatch(RecommendationsConnectionEntity dc, IParsedConnection parsedConnection) {
        // A missing parsed connection leaves dc untouched and yields null.
        if (parsedConnection == null) {
            return null;
        }

        // Update connection properties from parsed connection
        dc = updateConnectionProperties(dc, parsedConnection);

        // Build and add tables
        Map<String, RecommendationsTableEntity> tablesMap = buildTablesMap(parsedConnection);
        // The map must exist before buildJoins, which looks tables up in it; Collectors.toMap
        // gives no ordering guarantee, so tables are added in no fixed order.
        tablesMap.values().forEach(dc::addTable);

        // Build and add joins
        buildJoins(parsedConnection.getJoins(), tablesMap).forEach(dc::addJoin);

        // Same instance that came in, now holding the new properties, tables and joins.
        return dc;
    }

    /**
     * Update connection properties from parsed connection.
     */
    private RecommendationsConnectionEntity updateConnectionProperties(RecommendationsConnectionEntity dc, IParsedConnection parsedConnection) {
        // set connection class
        dc.setConnectionClass(parsedConnection.getConnectionClass());

        // set database
        dc.setDatabase(parsedConnection.getDatabase());

        // set raw server as given
        String rawServer = parsedConnection.getServer();
        // Class, database, raw server and server are always overwritten, even with null.
        dc.setRawServer(rawServer);

        // set canonicalized server
        dc.setServer(m_hostnameCanonicalizer.canonicalize(rawServer));

        // set port
        String port = parsedConnection.getPort();
        if (port != null && !port.isEmpty()) {
            // Set only for a non-empty port, so an empty one keeps the entity's previous port;
            // "5432" becomes 5432, and a non-numeric value throws NumberFormatException out of
            // fromMatch.
            dc.setPort(Integer.parseInt(port));
        }

        // set schema
        String schema = parsedConnection.getSchema();
        if (schema != null && !schema.isEmpty()) {
            // Schema and the optional values below it follow one rule: null or empty input keeps
            // whatever dc already held.
            dc.setSchema(schema);
        }

        // set catalog
        String catalog = parsedConnection.getCatalog();
        if (catalog != null && !catalog.isEmpty()) {
            dc.setCatalog(catalog);
        }

        // set exec catalog
        String execCatalog = parsedConnection.getExecCatalog();
        if (execCatalog != null && !execCatalog.isEmpty()) {
            dc.setExecCatalog(execCatalog);
        }

        // set project
        String project = parsedConnection.getProject();
        if (project != null && !project.isEmpty()) {
            dc.setProject(project);
        }

        // set service
        String service = parsedConnection.getService();
        if (service != null && !service.isEmpty()) {
            dc.setService(service);
        }

        // set warehouse
        String warehouse = parsedConnection.getWarehouse();
        if (warehouse != null && !warehouse.isEmpty()) {
            dc.setWarehouse(warehouse);
        }

        return dc;
    }

    /**
     * When two parsed tables share a name, the merge function keeps the first; the later one is
     * dropped and never added to the connection.
     */
    private static Map<String, RecommendationsTableEntity> buildTablesMap(IParsedConnection parsedConnection) {
        return parsedConnection.getTables().stream()
                .map(DatasourceConnectionBuilder::elementToTable)
                .collect(Collectors.toMap(RecommendationsTableEntity::getName, Function.identity(), (name, duplicate) -> name));
    }

    /**
     * Produces one join entity per parsed join, each carrying its expressions in the parsed order.
     */
    private static Collection<RecommendationsJoinEntity> buildJoins(Collection<IParsedJoin> parsedJoins, Map<String, RecommendationsTableEntity> tableMap) {
        return parsedJoins.stream().map((parsedJoin) -> {
            RecommendationsJoinEntity join = new RecommendationsJoinEntity();
            join.setJoinType(parsedJoin.getJoinType());

            // Build join expressions
            parsedJoin.getJoinExpressions().stream().map((parsedJoinExpr) -> {
                RecommendationsJoinExpressionEntity expression = new RecommendationsJoinExpressionEntity();
                expression.setOperation(parsedJoinExpr.getOperation());
                // Either side may end up null when the operand is missing or cannot be parsed.
                expression.setLeftField(joinFieldFromOp(parsedJoinExpr.getLeftField(), tableMap));
                expression.setRightField(joinFieldFromOp(parsedJoinExpr.getRightField(), tableMap));
                return expression;
            }).forEach(join::addJoinExpressionEntity);

            return join;
        }).collect(Collectors.toList());
    }

    /**
     * Turns one join operand into a column reference; returns null for a null operand or one
     * JoinColumnReference cannot parse.
     */
    private static RecommendationsConnectionFieldEntity joinFieldFromOp(String op, Map<String, RecommendationsTableEntity> tableMap) {
        if (op == null) {
            return null;
        }

        JoinColumnReference joinRef = JoinColumnReference.parse(op);
        if (joinRef == null) {
            return null;
        }

        // look up the table by its formatted name so the join field refers to
        // the same table instance that is already in the tables map
        RecommendationsConnectionFieldEntity field = new RecommendationsConnectionFieldEntity();
        String tableName = joinRef.getFormattedTableName();
        // Yields a null table when no built table has that formatted name; the column name is
        // still set.
        field.setTable(tableMap.get(tableName));
        field.setColumnName(joinRef.getColumnName());
        return field;
    }

    private static RecommendationsTableEntity elementToTable(IParsedTable parsedTable) {
        RecommendationsTableEntity table = new RecommendationsTableEntity();
        table.setName(parsedTable.getName());

        // Only "table" and "text" are recognised; any other type, null included, only logs a
        // warning and leaves type, table and SQL unset.
        String type = parsedTable.getType();
        if ("table".equals(type)) {
            table.setTable(parsedTable.getTable());
            table.setType(RecommendationsTableEntity.Type.TABLE);
        } else if ("text".equals(type)) {
            table.setSql(parsedTable.getTextContents());
            table.setType(RecommendationsTableEntity.Type.CUSTOM_SQL);
        } else {
            // The logger is looked up on each call, and only in this warning path.
            LoggerFactory.getLogger(DatasourceConnectionBuilder.class.getName())
                    .warn("Unknown type " + type + " in table " + table.getName());
        }

        return table;
    }
}
