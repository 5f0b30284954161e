/*
 * Drops keychain_entry_usage_site_id_idx concurrently, which PostgreSQL forbids in a transaction
 * block, hence false from isRunningInTransaction. IF EXISTS makes it a no-op when the index is
 * absent.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201111165224DropExtraSiteIdIndexOnKeychainEntryUsageTable extends AbstractDatabaseMigration {
  @Override
  protected void migrate(Statement st) throws SQLException {
    final String query = "DROP INDEX CONCURRENTLY IF EXISTS keychain_entry_usage_site_id_idx";
    st.execute(query);
  }

  @Override
  protected boolean isRunningInTransaction() {
    return false;
  }

}
