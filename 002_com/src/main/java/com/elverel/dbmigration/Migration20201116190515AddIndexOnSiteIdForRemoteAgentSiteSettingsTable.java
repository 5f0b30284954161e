/*
 * Builds an index on remote_agent_site_settings.site_id concurrently. PostgreSQL rejects that
 * inside a transaction block, so isRunningInTransaction returns false, and IF NOT EXISTS lets
 * reruns pass.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201116190515AddIndexOnSiteIdForRemoteAgentSiteSettingsTable extends AbstractDatabaseMigration {

  @Override
  protected void migrate(Statement st) throws SQLException {
    final String query = "CREATE INDEX CONCURRENTLY IF NOT EXISTS remote_agent_site_settings_site_id_idx ON remote_agent_site_settings (site_id)";

    st.execute(query);
  }

  @Override
  protected boolean isRunningInTransaction() {
    return false;
  }
}
