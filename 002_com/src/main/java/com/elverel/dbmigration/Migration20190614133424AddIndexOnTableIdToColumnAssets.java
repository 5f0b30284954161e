/*
 * Indexes column_assets.table_id concurrently, and IF NOT EXISTS makes a rerun a no-op.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20190614133424AddIndexOnTableIdToColumnAssets extends AbstractDatabaseMigration {
  @Override
  protected void migrate(final Statement st) throws SQLException {
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS index_column_assets_on_table_id ON column_assets (table_id);");
  }

  @Override
  protected boolean isRunningInTransaction() {
    // Returns false because concurrent index builds cannot run in a transaction block.
    return false;
  }
}
