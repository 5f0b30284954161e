/*
 * Adds the partial index ix_incomplete_jobs on async_jobs.progress, holding only rows below 100. A
 * row at 40 is indexed, and a row at 100 is not.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration201907231129000AddIndexToAsyncJobs extends AbstractDatabaseMigration {
    @Override
    protected void migrate(final Statement st) throws SQLException {
        // There is no IF NOT EXISTS, so a rerun fails once the index exists.
        st.execute("CREATE INDEX CONCURRENTLY ix_incomplete_jobs ON async_jobs(progress) WHERE progress < 100");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
