/*
 * Executes only SELECT 1, so running this migration changes no schema or data.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210527155922NamedConnectionsMigration extends AbstractWithConfigDatabaseMigration {

  @Override
  protected void migrate(Statement st) throws SQLException {
    st.execute("SELECT 1");
  }

}
