/*
 * Indexes flows.is_deleted concurrently, and IF NOT EXISTS lets a rerun pass without error.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20190508000005AddIndexIsDeletedToFlowsTable extends AbstractDatabaseMigration {
  @Override
  protected void migrate(final Statement st) throws SQLException {
    st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS flows_is_deleted_idx ON flows (is_deleted);");
  }

  @Override
  protected boolean isRunningInTransaction() {
    // Returns false because concurrent index builds cannot run in a transaction block.
    return false;
  }
}
