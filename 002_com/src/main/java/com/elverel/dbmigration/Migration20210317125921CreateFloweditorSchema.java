package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210317125921CreateFloweditorSchema extends AbstractDatabaseMigration {

  protected void migrate(final Statement st) throws SQLException {
    final String schemaName = "floweditor";

    // IF NOT EXISTS lets a rerun succeed when the schema already exists.
    st.execute("CREATE SCHEMA IF NOT EXISTS " + schemaName);
    st.execute("COMMENT ON SCHEMA " + schemaName +
      " IS 'schema for storing data used by the floweditor service'");

    // grant adminrights to the tblwgadmin and grant 'for future database tables'
    st.execute("GRANT ALL PRIVILEGES ON ALL TABLES IN SCHEMA " + schemaName + " TO tblwgadmin WITH GRANT OPTION");
    // Default privileges cover only tables later created by the role running this migration;
    // tables another role creates get no automatic grant to tblwgadmin.
    st.execute("ALTER DEFAULT PRIVILEGES IN SCHEMA " + schemaName + " GRANT ALL PRIVILEGES ON TABLES TO tblwgadmin");

    // grant access for the rails user
    st.execute("GRANT ALL PRIVILEGES ON SCHEMA " + schemaName + " TO rails");

    // grants 'for all authenticated users'
    st.execute("GRANT USAGE ON SCHEMA " + schemaName + " TO PUBLIC");
    st.execute("GRANT USAGE ON SCHEMA " + schemaName + " TO readonly");
  }

  @Override
  public boolean isRunningPrivileged() {
    return true;
  }
}
