/*
 * Runs SELECT 1 as its only step, so it changes no schema or data. isRunningInTransaction reports
 * false.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201111165124AddSiteIndexKeychainEntryUsage extends AbstractDatabaseMigration {

  @Override
  protected void migrate(Statement st) throws SQLException {
    // This statement does nothing.
    final String query = "SELECT 1";
    st.execute(query);
  }

  @Override
  protected boolean isRunningInTransaction() {
    return false;
  }
}
