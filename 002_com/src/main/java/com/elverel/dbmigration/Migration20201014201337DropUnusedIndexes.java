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
public class Migration20201014201337DropUnusedIndexes extends AbstractDatabaseMigration {

  @Override
  protected void migrate(Statement st) throws SQLException {
    String dropIndex = "DROP INDEX CONCURRENTLY IF EXISTS public.index_projects_on_upper_name_start;";
    st.execute(dropIndex);
    dropIndex = "DROP INDEX CONCURRENTLY IF EXISTS public.partial_index_on_extract_refresh_subscriptions;";
    st.execute(dropIndex);
    dropIndex = "DROP INDEX CONCURRENTLY IF EXISTS public.index_groups_on_owner_id;";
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
