/*
 * Drops three indexes on views, one statement each, because PostgreSQL's DROP INDEX CONCURRENTLY
 * accepts a single index per statement and refuses to run inside a transaction block.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Drop unused indexes.
 */
public class Migration20201014201333DropUnusedIndexes extends AbstractDatabaseMigration {

  @Override
  protected void migrate(Statement st) throws SQLException {
    String dropIndex = "DROP INDEX CONCURRENTLY IF EXISTS public.index_views_on_created_at;";
    st.execute(dropIndex);
    dropIndex = "DROP INDEX CONCURRENTLY IF EXISTS public.index_views_on_datasource_id;";
    st.execute(dropIndex);
    dropIndex = "DROP INDEX CONCURRENTLY IF EXISTS public.index_views_on_name;";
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
