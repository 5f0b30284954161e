/*
 * Adds an index on key_name of allegro.rate_limit_config; IF NOT EXISTS makes a rerun a no-op.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210714152300AddIndexToRateLimitConfigTable extends AbstractDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS rate_limit_config_key_name_idx ON allegro.rate_limit_config (key_name)");
    }

    /**
     * Returns false because CREATE INDEX CONCURRENTLY cannot run within a transaction block.
     */
    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }

    @Override
    public boolean isGlobalMigration() {
        return true;
    }
}
