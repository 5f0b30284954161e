/*
 * Rebuilds a unique index on container_service.containers.luid. When the schema is absent it does
 * nothing. It first checks for the schema, then drops any old unique_luid and builds the index
 * concurrently.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Adds container LUID uniqueness to containers table.
 */
public class Migration20200625153615AddUniqueConstraintToContainerLuid extends AbstractDatabaseMigration {
  @Override
  protected void migrate(Statement st) throws SQLException {
    if (!containerServiceSchemaExists(st)) {
      return;
    }

    // Dropping first keeps a rerun from failing on the existing index name.
    st.execute("DROP INDEX IF EXISTS container_service.unique_luid");
    // PostgreSQL refuses CREATE INDEX CONCURRENTLY inside a transaction block.
    st.execute("CREATE UNIQUE INDEX CONCURRENTLY unique_luid ON container_service.containers (luid)");
  }

  @Override
  protected boolean isRunningInTransaction() {
    // This returns false because of the concurrent index build.
    return false;
  }

  private boolean containerServiceSchemaExists(Statement st) throws SQLException {
    try (ResultSet rs = st.executeQuery("SELECT schema_name FROM information_schema.schemata WHERE schema_name = 'container_service'")) {
      // A returned row means the schema exists.
      return rs.next();
    }
  }
}
