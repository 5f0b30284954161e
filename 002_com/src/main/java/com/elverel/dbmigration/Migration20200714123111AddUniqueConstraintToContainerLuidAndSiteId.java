/*
 * Replaces the luid-only unique index on container_service.containers with a unique constraint
 * over the pair (luid, site_luid). When the schema is missing it does nothing. The schema check
 * runs first, then the drop, then the constraint.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Adds container LUID and site ID uniqueness to containers table, replacing the LUID-only unique index.
 */
public class Migration20200714123111AddUniqueConstraintToContainerLuidAndSiteId extends AbstractDatabaseMigration {
  @Override
  protected void migrate(Statement st) throws SQLException {
    if (!containerServiceSchemaExists(st)) {
      // Returning here skips all DDL on databases without the container_service schema.
      return;
    }

    final String tableName = "container_service.containers";
    final String constraint = "containers_unique_luid_site_luid";
    // With the old index gone, one luid may repeat across sites. For example, rows (luid 'a', site
    // 1) and ('a', site 2) are both accepted, while a second ('a', 1) is rejected.
    st.execute("DROP INDEX IF EXISTS container_service.unique_luid");
    st.execute("ALTER TABLE " + tableName + " ADD CONSTRAINT " + constraint + " UNIQUE (luid, site_luid)");
  }

  @Override
  protected boolean isRunningInTransaction() {
    // Returns false, the same as the luid-only migration.
    return false;
  }

  private boolean containerServiceSchemaExists(Statement st) throws SQLException {
    try (ResultSet rs = st.executeQuery("SELECT schema_name FROM information_schema.schemata WHERE schema_name = 'container_service'")) {
      return rs.next();
    }
  }
}
