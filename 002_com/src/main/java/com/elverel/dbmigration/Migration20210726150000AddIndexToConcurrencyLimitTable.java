/*
 * Adds indexes on config_key_name and lease_key_name of allegro.concurrency_limit, and builds each
 * one concurrently.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210726150000AddIndexToConcurrencyLimitTable extends AbstractDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS concurrency_limit_conf_key_name_idx ON allegro.concurrency_limit (config_key_name);");
        // No transaction wraps the two statements, so a failure here leaves the first index in
        // place; IF NOT EXISTS lets a rerun skip it.
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS concurrency_limit_lease_key_name_idx ON allegro.concurrency_limit (lease_key_name);");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }

    @Override
    public boolean isGlobalMigration() {
        return true;
    }
}
