/*
 * Drops the index on datasources.modified_by_user_id concurrently if it exists. IF EXISTS makes a
 * rerun harmless, and CONCURRENTLY requires the non-transactional setting.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201207153807DeleteIndexDatasourcesOnModifiedByUserId extends AbstractWithConfigDatabaseMigration {
  @Override
  protected boolean isRunningInTransaction() {
    return false;
  }

  @Override
  protected void migrate(final Statement st) throws SQLException {
    st.execute(
      "      DROP INDEX CONCURRENTLY IF EXISTS index_datasources_on_modified_by_user_id;");
  }
}
