/*
 * Adds a partial index on background_jobs.progress that holds only rows whose progress is not 100.
 * It is built concurrently, outside a transaction.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20151205223958AddBackgroundJobIndex extends AbstractWithConfigDatabaseMigration {
    @Override
    protected boolean isRunningInTransaction() { return false; }

    @Override
    protected void migrate(Statement st) throws SQLException {
        // The planner uses this index only for queries whose WHERE clause implies progress<>100.
        // Rows that reach 100 drop out of it.
        st.execute("      CREATE INDEX CONCURRENTLY index_background_jobs_on_progress ON background_jobs USING btree (progress) WHERE progress<>100;");
    }
}
