/*
 * Replaces the job_rank index on background_jobs with a partial one that covers only rows whose
 * progress is below 0.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20190822133502DropAndCreateJobRankIndexPartial extends AbstractDatabaseMigration {
    @Override
    protected void migrate(final Statement st) throws SQLException {
        final String createIndex =
            "CREATE INDEX CONCURRENTLY IF NOT EXISTS index_background_jobs_on_job_rank_partial ON public.background_jobs USING btree" +
                "(job_rank) WHERE progress < 0;";

        final String dropIndex = "DROP INDEX CONCURRENTLY IF EXISTS index_background_jobs_on_job_rank;";

        // Creating before dropping keeps an index on job_rank available throughout. The partial
        // index is used only by queries whose conditions imply progress < 0.
        st.execute(createIndex);
        st.execute(dropIndex);
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
