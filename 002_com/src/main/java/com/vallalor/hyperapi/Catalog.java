/*
 * Reads schema and column lists from the JDBC metadata of a Connection, and sends DETACH DATABASE
 * through that connection. The look-ups use the driver's DatabaseMetaData, fetched anew on each
 * call, and SQLExceptions from them are rethrown as HyperExceptions carrying their SQLSTATE.
 */
package com.vallalor.hyperapi;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Catalog look-ups and database detaching on an open {@link Connection}.
 */
public final class Catalog {
    private final Connection m_connection;

    Catalog(Connection connection) {
        m_connection = connection;
    }

    public void detachDatabase(Name database) {
        // The Name's text form is quoted, so a database named a"b gives DETACH DATABASE "a""b".
        m_connection.executeCommand("DETACH DATABASE " + database);
    }

    /**
     * The user schemas of the given attached database (system schemas left out).
     */
    public List<SchemaName> getSchemaNames(Name database) {
        List<SchemaName> schemas = new ArrayList<>();
        // A null schema pattern lists every schema of the catalog; names starting with pg_ and
        // information_schema are skipped below.
        try (ResultSet rs = metaData().getSchemas(database.getUnescaped(), null)) {
            while (rs.next()) {
                String schema = rs.getString("TABLE_SCHEM");
                if (schema.startsWith("pg_") || "information_schema".equals(schema)) {
                    continue;
                }
                schemas.add(new SchemaName(new DatabaseName(database), schema));
            }
        } catch (SQLException e) {
            throw Connection.toHyperException(e);
        }
        return schemas;
    }

    public TableDefinition getTableDefinition(TableName table) {
        // A missing schema or database becomes null, which leaves that criterion out of the
        // metadata look-up.
        String schema = table.getSchemaName().map(s -> s.getName().getUnescaped()).orElse(null);
        String catalog = table.getSchemaName().flatMap(SchemaName::getDatabaseName)
                .map(d -> d.getName().getUnescaped()).orElse(null);
        String name = table.getName().getUnescaped();
        List<TableDefinition.Column> columns = new ArrayList<>();
        try (ResultSet rs = metaData().getColumns(catalog, schema, name, null)) {
            while (rs.next()) {
                // The look-up takes patterns; keep only exact matches.
                if (!name.equals(rs.getString("TABLE_NAME"))
                        || (schema != null && !schema.equals(rs.getString("TABLE_SCHEM")))) {
                    continue;
                }
                // A column counts as nullable unless the driver reports columnNoNulls, so unknown
                // nullability is treated as nullable.
                columns.add(new TableDefinition.Column(new Name(rs.getString("COLUMN_NAME")),
                        rs.getString("TYPE_NAME"), rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls));
            }
        } catch (SQLException e) {
            throw Connection.toHyperException(e);
        }
        // No matching column is taken to mean there is no such table, reported as a HyperException
        // with SQLSTATE 42P01.
        if (columns.isEmpty()) {
            throw new HyperException("The table " + table + " does not exist", "42P01", null);
        }
        return new TableDefinition(table, columns);
    }

    private DatabaseMetaData metaData() throws SQLException {
        return m_connection.getJdbcConnection().getMetaData();
    }
}
