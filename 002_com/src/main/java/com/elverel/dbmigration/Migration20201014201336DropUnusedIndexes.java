/*
 * Drops two workbooks indexes concurrently. The statements are separate because a concurrent drop
 * names one index, and IF EXISTS lets a rerun pass over indexes already removed.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Drop unused indexes.
 */
public class Migration20201014201336DropUnusedIndexes extends AbstractDatabaseMigration {

  @Override
  protected void migrate(Statement st) throws SQLException {
    String dropIndex = "DROP INDEX CONCURRENTLY IF EXISTS public.index_workbooks_on_upper_name_start;";
    st.execute(dropIndex);
    dropIndex = "DROP INDEX CONCURRENTLY IF EXISTS public.workbooks_is_deleted_idx;";
    st.execute(dropIndex);
  }

  @Override
  protected boolean isRunningInTransaction() {
    return false;
  }
}
