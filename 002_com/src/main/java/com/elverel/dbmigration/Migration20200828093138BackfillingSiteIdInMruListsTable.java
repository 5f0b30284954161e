/*
 * Registers a migration step that changes no data: migrate is empty and it runs outside a
 * transaction.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20200828093138BackfillingSiteIdInMruListsTable extends AbstractDatabaseMigration {

  @Override
  protected void migrate(Statement st) throws SQLException {
    // Intentionally does nothing.
  }

  @Override
  protected boolean isRunningInTransaction() {
    return false;
  }
}
