/*
 * Does nothing when run: migrate has an empty body, so the Statement is never used.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20091208015407BackfillUsernamesWithEmailOnPublic extends AbstractWithConfigDatabaseMigration {
  protected void migrate(Statement stmt) throws SQLException {
  }
}
