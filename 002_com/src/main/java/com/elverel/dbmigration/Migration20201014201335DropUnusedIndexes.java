/*
 * Drops three indexes concurrently: two on datasources and one named idx_cv_on_repo_url. Each is
 * in its own statement because a concurrent drop takes one index at a time.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Drop unused indexes.
 */
public class Migration20201014201335DropUnusedIndexes extends AbstractDatabaseMigration {

  @Override
  protected void migrate(Statement st) throws SQLException {
    String dropIndex = "DROP INDEX CONCURRENTLY IF EXISTS public.index_datasources_on_remote_query_agent_id;";
    st.execute(dropIndex);
    dropIndex = "DROP INDEX CONCURRENTLY IF EXISTS public.index_datasources_on_upper_name_start;";
    st.execute(dropIndex);
    dropIndex = "DROP INDEX CONCURRENTLY IF EXISTS public.idx_cv_on_repo_url;";
    st.execute(dropIndex);
  }

  /**
   * Answers false; the concurrent drops above cannot run in a transaction block.
   */
  @Override
  protected boolean isRunningInTransaction() {
    return false;
  }
}
