/*
 * Creates the container_service schema if it is absent, describes it with a comment and grants
 * rights on it: full table rights to tblwgadmin, full schema rights to rails, and usage to PUBLIC
 * and readonly. The migration also reports itself as running privileged.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Create the container_service database schema.
 */
public class Migration20200507000010CreateContainerServiceSchema extends AbstractDatabaseMigration {
  protected void migrate(Statement st) throws SQLException {
    String schemaName = "container_service";

    // IF NOT EXISTS lets a rerun on a database that already has the schema go on to the grants
    // without failing.
    st.execute("CREATE SCHEMA IF NOT EXISTS " + schemaName);
    st.execute("COMMENT ON SCHEMA " + schemaName + " IS 'schema for storing data used by the Container Service'");
    st.execute("GRANT ALL PRIVILEGES ON ALL TABLES IN SCHEMA " + schemaName + " TO tblwgadmin WITH GRANT OPTION");
    // The grant above covers only tables that exist now, so default privileges extend it to tables
    // created later in this schema.
    st.execute("ALTER DEFAULT PRIVILEGES IN SCHEMA " + schemaName + " GRANT ALL PRIVILEGES ON TABLES TO tblwgadmin");
    st.execute("GRANT ALL PRIVILEGES ON SCHEMA " + schemaName + " TO rails");
    st.execute("GRANT USAGE ON SCHEMA " + schemaName + " TO PUBLIC");
    st.execute("GRANT USAGE ON SCHEMA " + schemaName + " TO readonly");
  }

  public boolean isRunningPrivileged() {
    // Always true, whatever the database state.
    return true;
  }
}
