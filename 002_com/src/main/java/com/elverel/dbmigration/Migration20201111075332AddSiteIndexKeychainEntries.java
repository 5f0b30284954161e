/*
 * Builds an index on keychain_entries.site_id concurrently. PostgreSQL rejects that inside a
 * transaction block, so isRunningInTransaction returns false, and IF NOT EXISTS lets reruns pass.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201111075332AddSiteIndexKeychainEntries extends AbstractDatabaseMigration {

  @Override
  protected void migrate(Statement st) throws SQLException {
    final String query = "CREATE INDEX CONCURRENTLY IF NOT EXISTS keychain_entries_site_id_idx ON keychain_entries (site_id)";
    st.execute(query);
  }

  @Override
  protected boolean isRunningInTransaction() {
    return false;
  }
}
