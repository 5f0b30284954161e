/*
 * Builds an index on next_gen_permissions.site_id concurrently, skipping the build if that name
 * already exists. The migration reports false because PostgreSQL forbids concurrent builds in a
 * transaction block.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210114151842SiteIdIndexNextGenPermissions extends AbstractDatabaseMigration {
  @Override
  protected void migrate(Statement st) throws SQLException {
    st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS next_gen_permissions_site_id_index ON next_gen_permissions (site_id)");
  }

  @Override
  protected boolean isRunningInTransaction() {
    return false;
  }
}
