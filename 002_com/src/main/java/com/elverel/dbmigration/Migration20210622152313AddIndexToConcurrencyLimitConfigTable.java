/*
 * Adds an index on key_name of allegro.concurrency_limit_config, and skips it if an index of that
 * name already exists.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210622152313AddIndexToConcurrencyLimitConfigTable extends AbstractDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS concurrency_limit_config_key_name_idx ON allegro.concurrency_limit_config (key_name)");
    }

    /**
     * PostgreSQL rejects CREATE INDEX CONCURRENTLY inside a transaction block, so this returns
     * false.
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
