/*
 * When the recommendations schema exists, indexes connection_tables(rec_connections_id)
 * concurrently, skipping the build if the name is taken.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20180206131700CreateIndexConnectionsTablesConnectionsId extends
    AbstractRecommendationsMigrationBase {

    @Override
    protected void doMigrate(Statement st) throws SQLException {
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS ix_connections_tables_connections_id " +
            "ON recommendations.connection_tables (rec_connections_id)");
    }

    /**
     * False because PostgreSQL forbids concurrent index builds inside a transaction block.
     */
    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
