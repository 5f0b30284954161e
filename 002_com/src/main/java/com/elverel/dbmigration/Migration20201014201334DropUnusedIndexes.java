/*
 * Drops three more indexes on views concurrently. IF EXISTS turns each drop into a no-op when the
 * index is already gone, so the migration can be rerun after a partial pass.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Drop unused indexes.
 */
public class Migration20201014201334DropUnusedIndexes extends AbstractDatabaseMigration {

  @Override
  protected void migrate(Statement st) throws SQLException {
    String dropIndex = "DROP INDEX CONCURRENTLY IF EXISTS public.index_views_on_upper_name_start;";
    st.execute(dropIndex);
    dropIndex = "DROP INDEX CONCURRENTLY IF EXISTS public.index_views_on_upper_title_start;";
    st.execute(dropIndex);
    dropIndex = "DROP INDEX CONCURRENTLY IF EXISTS public.views_is_deleted_idx;";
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
