/*
 * Builds a btree index on linked_task_child_jobs.background_job_id concurrently, outside a
 * transaction because PostgreSQL rejects CREATE INDEX CONCURRENTLY inside one.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210706162935AddBgJobIdIndexToLinkedTaskChildJobs extends AbstractDatabaseMigration {

  @Override
  protected void migrate(Statement st) throws SQLException {
    // Without IF NOT EXISTS, a rerun errors if the index exists.
    st.execute("CREATE INDEX CONCURRENTLY index_linked_task_child_jobs_on_background_job_id "+
               "ON public.linked_task_child_jobs USING btree (" +
               "background_job_id) TABLESPACE pg_default;");
  }

  @Override
  protected boolean isRunningInTransaction() {
    return false;
  }
}
