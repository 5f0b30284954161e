/*
 * Replaces the partial unique index on background_jobs that blocks duplicate unfinished jobs,
 * covering only rows whose progress is from 0 up to, but not including, 100.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20180109113937DropAndRecreatePartialIndexOnBackgroundJobsTable extends AbstractDatabaseMigration {

    @Override
    protected void migrate(final Statement st) throws SQLException {

        // add new index (expensive)
        String createIndex = "CREATE UNIQUE INDEX CONCURRENTLY IF NOT EXISTS identical_background_jobs_conflict ON background_jobs" +
            " ((CASE WHEN job_type = E'--- :increment_extracts\\n' THEN E'--- :refresh_extracts\\n' ELSE job_type END), MD5(args)" +
            ") WHERE progress >= 0 AND progress < 100;";

        // drop old index (cheap)
        String dropIndex = "DROP INDEX CONCURRENTLY IF EXISTS identical_job_conflict;";

        // The new index is built before the old one is dropped, so duplicates stay blocked
        // throughout. The CASE folds increment into refresh: an increment and a refresh job with
        // equal args, both at progress 50, share a key, so the second insert is rejected.
        st.execute(createIndex);
        st.execute(dropIndex);

    }

    @Override
    protected boolean isRunningInTransaction() { return false; }

}
