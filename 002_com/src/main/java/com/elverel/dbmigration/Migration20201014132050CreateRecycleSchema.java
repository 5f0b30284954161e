/*
 * Creates the recycle schema if it is absent and makes the rails role its owner, in one anonymous
 * PL/pgSQL block.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201014132050CreateRecycleSchema extends AbstractDatabaseMigration {

  @Override
  protected void migrate(Statement st) throws SQLException {
    createRecycleSchema(st);
  }
  
  private void createRecycleSchema(Statement st) throws SQLException {
    // The ALTER runs even when the schema already exists, so the owner is reassigned each time.
    st.execute("DO $$"
        + " BEGIN"
        + "    CREATE SCHEMA IF NOT EXISTS recycle;"
        + "    ALTER SCHEMA recycle OWNER TO rails;"
        + " END $$;");
  }
  
  @Override
  public boolean isRunningPrivileged() {
    return true;
  }
}
