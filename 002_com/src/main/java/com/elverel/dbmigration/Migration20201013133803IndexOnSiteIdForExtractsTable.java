/*
 * Adds a site_id index on extracts concurrently; IF NOT EXISTS makes a rerun skip the build when
 * an index of that name already exists.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201013133803IndexOnSiteIdForExtractsTable extends AbstractDatabaseMigration {

  @Override
  protected void migrate(Statement st) throws SQLException {
    st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS extracts_site_id_idx ON extracts (site_id)");

  }

  @Override
  protected boolean isRunningInTransaction() {
    return false;
  }
}
