/*
 * Adds an index on schedules.start_at_minute with a concurrent build, which PostgreSQL forbids
 * inside a transaction block, so the transaction flag is false.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20170331161903AddIndexToSchedules extends AbstractDatabaseMigration {

    @Override
    protected void migrate(final Statement st) throws SQLException {
        st.execute("CREATE INDEX CONCURRENTLY index_schedules_on_start_at_minute ON schedules (start_at_minute)");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
