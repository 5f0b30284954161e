/*
 * Builds a btree index on linked_task_jobs.finish_code concurrently, outside a transaction because
 * PostgreSQL requires that for CREATE INDEX CONCURRENTLY.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210706170710AddFinishCodeIndexToLinkedTaskJobs extends AbstractDatabaseMigration {

  @Override
  protected void migrate(Statement st) throws SQLException {
    // NULLS FIRST places rows with a null finish_code at the start of the index order.
    st.execute("CREATE INDEX CONCURRENTLY index_linked_task_jobs_on_finish_code "+
               "ON public.linked_task_jobs USING btree (" +
               "finish_code NULLS FIRST) TABLESPACE pg_default;");
  }

  @Override
  protected boolean isRunningInTransaction() {
    return false;
  }
}
