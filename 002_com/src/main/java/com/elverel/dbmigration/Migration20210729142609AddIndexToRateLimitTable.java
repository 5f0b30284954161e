/*
 * Adds an index on key_name of allegro.rate_limit, named rate_limit_conf_key_name_idx, and builds
 * it without blocking writes.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210729142609AddIndexToRateLimitTable extends AbstractDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS rate_limit_conf_key_name_idx ON allegro.rate_limit (key_name);");
    }

    /**
     * Keeps the migration out of a transaction, which CREATE INDEX CONCURRENTLY requires.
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
