/*
 * Drops three indexes concurrently, one per statement because a concurrent drop accepts only one
 * index. IF EXISTS lets a rerun pass over any index already removed.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Drop unused indexes.
 */
public class Migration20201014201338DropUnusedIndexes extends AbstractDatabaseMigration {

  @Override
  protected void migrate(Statement st) throws SQLException {
    String dropIndex = "DROP INDEX CONCURRENTLY IF EXISTS public.materialize_views_job_sos_directory_index;";
    st.execute(dropIndex);
    dropIndex = "DROP INDEX CONCURRENTLY IF EXISTS public.index_comments_on_commentable_type;";
    st.execute(dropIndex);
    dropIndex = "DROP INDEX CONCURRENTLY IF EXISTS public.index_comments_updated_at;";
    st.execute(dropIndex);
  }

  /**
   * Answers false; DROP INDEX CONCURRENTLY is refused inside a transaction block.
   */
  @Override
  protected boolean isRunningInTransaction() {
    return false;
  }
}
