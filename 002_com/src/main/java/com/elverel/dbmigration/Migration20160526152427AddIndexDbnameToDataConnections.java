/*
 * Adds an index on data_connections.dbname, built concurrently so writes continue during the
 * build. The override keeps it out of a transaction, as PostgreSQL requires.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20160526152427AddIndexDbnameToDataConnections extends AbstractWithConfigDatabaseMigration {

    @Override
    protected boolean isRunningInTransaction() { return false; }

    @Override
    protected void migrate(Statement st) throws SQLException {
        st.execute("        CREATE INDEX CONCURRENTLY index_data_connections_on_dbname            ON data_connections(dbname);");
    }
}
